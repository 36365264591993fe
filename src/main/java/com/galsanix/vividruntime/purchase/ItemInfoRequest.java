/*
 * Asks the purchase server for one item's information by posting its code. submit validates the
 * code, runs the base class's prepare step, adds the hni parameter and itemCode, then executes. It
 * returns the first ResultCode that is not RESULT_OK.
 */
package com.galsanix.vividruntime.purchase;

import android.content.Context;

/**
 * アイテムコードを送信するリクエストクラス
 * <p>
 *
 */
public final class ItemInfoRequest extends HttpPurchaseRequest {

	/** アイテムコード */
	private final String itemCode;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param url
	 * @param accessToken
	 * @param serviceId
	 * @param itemCode
	 */
    public ItemInfoRequest(Context context, String url, String accessToken,
                        int serviceId, String itemCode) {
        super(context, url, accessToken, serviceId);
        this.itemCode = itemCode;
    }

	/**
	 * パラメータを確認し、リクエストを実行します。
	 * @return 実行結果
	 */
	protected final ResultCode submit() {
		// Check parameters.
		// アイテムのチェック
		if (itemCode == null || itemCode.length() == 0) {
			// Rejected before prepare(), so nothing is prepared or sent for a missing item code.
			return ResultCode.PARAMETER_ERROR;
		}

		// 通信の前処理
		ResultCode result = prepare();
		//
		if (ResultCode.RESULT_OK != result)
			return result;

		// Setup requests.
		addHniParam();
		// Post parameters are added only after prepare() succeeded and after addHniParam().
		addPostParam("itemCode", itemCode);

		// 実行
		result = execute();
		// Whatever execute() reports is passed straight back; the response body is not read here.
		return result;
	}
}
