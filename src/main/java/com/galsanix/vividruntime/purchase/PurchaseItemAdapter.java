/*
 * Feeds a list view with purchasable items. Each row shows the ItemEntry at a position with its
 * name, a price formatted by the item_price string, and an icon decoded from the file path at the
 * same position in a second list. Rows are recycled through an ItemViewHolder stored as the view's
 * tag. The icon file is decoded again every time a row is bound.
 */
package com.galsanix.vividruntime.purchase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ggee.vividruntime.gg_1331.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 購入可能アイテムの一覧を構成するためのアダプタ
 * 
 * 
 */
public final class PurchaseItemAdapter extends BaseAdapter {

	/** アプリケーションのコンテキスト */
	private final Context context;

	/** レイアウトインフレーター */
	private final LayoutInflater inflater;

	/** 一覧を構成するアイテムデータ */
	private final ArrayList items;

	/** 画像のパスリスト */
	private final ArrayList imagePaths;

	/**
	 * {@link PurchaseItemAdapter}のコンストラクタ。
	 * 
	 * @param context
	 *            アプリケーションのコンテキスト
	 * @param items
	 *            一覧を構成するアイテムデータ
	 * @param imagePaths
	 *            イメージのパス
	 */
	public PurchaseItemAdapter(Context context, ArrayList items,
			ArrayList imagePaths) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		// items and imagePaths are read by the same index, so imagePaths needs at least as many
		// entries as items; both lists are kept by reference.
		this.imagePaths = imagePaths;
	}

	/**
	 * 画像ファイルを読み込む。
	 * 
	 * @return 画像ファイルから生成されたBitmap。読み込みに失敗した場合はnull。
	 */
	private Bitmap loadBitmap(int position) {
		Bitmap bitmap = null;
		File imageFile = new File((String) imagePaths.get(position));
		// A missing file or a decode that throws gives null instead of an exception.
		if (imageFile.exists()) {
			try {
				bitmap = BitmapFactory.decodeFile((String) imagePaths.get(position));
			} catch (Exception e) {
				bitmap = null;
			}
		}

		return bitmap;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getCount() {
		return this.items.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Object getItem(int position) {
		return this.items.get(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ItemViewHolder holder;

		// A row is inflated only when no recycled view is offered; otherwise the holder saved with
		// setTag avoids repeated findViewById lookups.
		if (convertView == null) {
			view = this.inflater.inflate(R.layout.purchase_item_list_item, null);

			ImageView imageView = (ImageView) view.findViewById(R.id.icon);
			TextView titleView = (TextView) view.findViewById(R.id.item_name);
			TextView subTitleView = (TextView) view.findViewById(R.id.item_coin_quantity);

			holder = new ItemViewHolder();
			holder.icon = imageView;
			holder.title = titleView;
			holder.subtitle = subTitleView;

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ItemViewHolder) view.getTag();
		}
		// 情報のセット
		ItemEntry item = (ItemEntry) this.items.get(position);
		// The icon is always set, even to null, so a recycled row never keeps the previous item's
		// icon.
		holder.icon.setImageBitmap(this.loadBitmap(position));
		holder.title.setText(item.getName());
		holder.subtitle.setText(String.format(this.context
				.getString(R.string.item_price), item.getPrice()));

		return view;
	}
}
