/*
 * Parses an item list API reply: the coinBalance string plus an items array whose objects become
 * ItemEntry values with id, code, name, summary, coin quantity and five option strings. parseBody
 * reads the json object that JsonResponse holds; GetItemListLocalTask calls parseBody itself after
 * constructing a subclass.
 */
package com.galsanix.vividruntime.purchase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アイテムリスト閲覧APIのレスポンスクラスです。
 */
public class ItemListResponse extends JsonResponse {

	/**
	 * 購入可能なアイテムの配列が代入されます。 一つも購入可能なアイテムが存在しない場合はnullが代入されます。
	 */
	protected ArrayList items;

	/**
	 * ゲーム内通貨の残量が代入されます。
	 */
	private String coinBalance;

	/**
	 * コンストラクタです。
	 * 
	 * @param body
	 *            レスポンスボディのテキスト文字列を入力します。
	 * @throws JSONException
	 *             パースに失敗した場合
	 */
	public ItemListResponse(String body) throws JSONException {
		super(body);
	}

	@Override
	protected void parseBody() throws JSONException {
		// coinBalance is read first, so a reply without it throws JSONException before any item is
		// parsed.
		coinBalance = json.getString("coinBalance");

		// アイテムの一覧を取得
		JSONArray jsonArray = json.getJSONArray("items");
		int length = jsonArray.length();
		// 配列が0以上の場合、アイテムリストを作成
		if (length > 0) {
			items = new ArrayList();
		} else {
			// For an empty array items stays null rather than an empty list, so getItems returns
			// null and callers check for both.
			return;
		}

		ItemEntry entry;
		JSONObject itemObject;
		// A missing field in any object throws JSONException, leaving items with only the entries
		// added before it.
		for (int i = 0; i < length; i++) {
			itemObject = jsonArray.getJSONObject(i);
			int id = itemObject.getInt("id");
			String code = itemObject.getString("code");
			String name = itemObject.getString("name");
			String summary = itemObject.getString("summary");
			String coinQuantity = itemObject
					.getString("coinQuantity");
			String option1 = itemObject.getString("option1");
			String option2 = itemObject.getString("option2");
			String option3 = itemObject.getString("option3");
			String option4 = itemObject.getString("option4");
			String option5 = itemObject.getString("option5");
			entry = new ItemEntry(id, code, name, summary, coinQuantity,
					option1, option2, option3, option4, option5);
			items.add(entry);
		}
	}

	/**
	 * ゲーム内通貨の残量を返します。
	 * 
	 * @return ゲーム内通貨の残量
	 */
	public final String getCoinBalance() {
		return coinBalance;
	}

	/**
	 * 商品アイテムの一覧を取得できます。
	 * 
	 * @return 全ての商品アイテムの配列を返します。取得できるアイテムが一つもない場合はnullが返ります。
	 */
	public final ArrayList getItems() {
		return items;
	}

}
