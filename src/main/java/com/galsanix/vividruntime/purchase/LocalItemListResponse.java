/*
 * Parses an item list kept on the device, taking only code, name, summary and coinQuantity from
 * each item; each ItemEntry gets id -1 and null options, and coinBalance is never set.
 */
package com.galsanix.vividruntime.purchase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 端末内に保持しているアイテムリストのJSONをパースするためのクラスです。
 * ゲーム内通貨の残量、アイテムIDおよびオプションは読み込みません。
 * 
 */
public final class LocalItemListResponse extends ItemListResponse {

	public LocalItemListResponse(String downloadedString) throws JSONException {
		super(downloadedString);
	}

	@Override
	protected final void parseBody() throws JSONException {
		JSONArray array = json.getJSONArray("items");
		int itemCount = array.length();
		// As in the parent, an empty array leaves items null.
		if (itemCount > 0) {
			items = new ArrayList();
		} else {
			return;
		}

		ItemEntry entry;
		JSONObject element;
		for (int i = 0; i < itemCount; i++) {
			element = array.getJSONObject(i);
			String code = element.getString("code");
			String name = element.getString("name");
			String summary = element.getString("summary");
			String coinQuantity = element
					.getString("coinQuantity");
			entry = new ItemEntry(-1, code, name, summary, coinQuantity, null,
					null, null, null, null);
			items.add(entry);
		}
	}

}
