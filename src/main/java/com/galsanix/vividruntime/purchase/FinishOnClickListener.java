/*
 * Closes the given purchase activity when any button of the dialog is clicked, whichever button
 * index is passed.
 */
package com.galsanix.vividruntime.purchase;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener
{
	private WebPurchaseActivity activity;

	FinishOnClickListener(WebPurchaseActivity webPurchase)
	{
		this.activity = webPurchase;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
