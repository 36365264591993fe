/*
 * Parses a JSON response whose "item" object carries twelve fields and stores them as one
 * ItemData, which getItem returns once parseBody has run.
 */
package com.galsanix.vividruntime.purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アイテム情報に関するJSONレスポンス処理。
 * 
 * 
 */
public final class ItemInfoResponse extends JsonResponse {

	/** アイテムデータ */
	private ItemData item;

	/**
	 * コンストラクタ
	 * 
	 * @throws JSONException
	 *             Json例外
	 */
	public ItemInfoResponse(String jsonString) throws JSONException {
		super(jsonString);
	}

	/**
	 * ＠override {@inheritDoc} {@link JsonResponse#parseBody()}
	 * 
	 * @throws JSONException
	 *             {@inheritDoc} {@link JsonResponse#parseBody()}
	 */
	@Override
	protected final void parseBody() throws JSONException {
		// Every get call throws JSONException when its key is missing or has the wrong type, so
		// all twelve keys are required; on any failure the exception propagates and item is not
		// assigned.
		JSONObject itemObj = this.json.getJSONObject("item");

		int itemId = itemObj.getInt("itemId");

		int appId = itemObj.getInt("appId");

		String code = itemObj.getString("code");

		String name = itemObj.getString("name");

		String summary = itemObj.getString("summary");

		String detail = itemObj.getString("detail");

		// coinQuantity and the five option values are read as strings, not numbers.
		String coinQuantity = itemObj.getString("coinQuantity");

		String option1 = itemObj.getString("option1");

		String option2 = itemObj.getString("option2");

		String option3 = itemObj.getString("option3");

		String option4 = itemObj.getString("option4");

		String option5 = itemObj.getString("option5");

		this.item = new ItemData(itemId, appId, code, name, summary, detail,
				coinQuantity, option1, option2, option3, option4, option5);
	}

	/**
	 * アイテムデータの取得。
	 * 
	 * @return アイテムデータ{@link ItemData}
	 */
	public final ItemData getItem() {
		return this.item;
	}
}
