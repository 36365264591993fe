/*
 * Groups one row's icon image and two text views in package-visible fields.
 */
package com.galsanix.vividruntime.purchase;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * <p>リスト項目のViewHolderです。</p>
 */
final class ItemViewHolder
{
	ImageView icon;
	TextView title;
	TextView subtitle;
}
