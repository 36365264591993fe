/*
 * Starts a coin purchase for one item. runPurchase checks the item code, runs the base request's
 * prepare step, adds the hni and itemCode post parameters and executes. It returns the first
 * result that is not RESULT_OK, or the result of execute().
 */
package com.galsanix.vividruntime.purchase;

import android.content.Context;

/**
 * アイテム指定付きリクエスト
 * 
 * 
 */
public final class CoinPurchaseStartRequest extends HttpPurchaseRequest {

	/**
	 * 課金対象のアイテムコード
	 */
	private final String itemCode;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param url
	 *            API URL
	 * @param accessToken
	 *            アクセストークン
	 * @param serviceId
	 *            サービスID
	 * @param itemCode
	 *            購入アイテムコード
	 */
	public CoinPurchaseStartRequest(Context context, String url,
			String accessToken, int serviceId, String itemCode) {
		super(context, url, accessToken, serviceId);
		this.itemCode = itemCode;
	}

	public final ResultCode runPurchase() {
		ResultCode result;
		// itemCode must be non-empty; otherwise PARAMETER_ERROR is returned without calling
		// prepare().
		if (this.itemCode == null || this.itemCode.length() == 0) {
			result = ResultCode.PARAMETER_ERROR;
		} else {
			result = this.prepare();
			if (ResultCode.RESULT_OK != result) {
				return result;
			}

			// Parameters are added only after prepare() succeeds: hni first, then itemCode.
			this.addHniParam();

			this.addPostParam("itemCode", this.itemCode);
			// The caller gets the result of execute() as it is; no retry is made here.
			result = this.execute();
		}
		return result;
	}
}
