package com.galsanix.vividruntime.purchase;

import android.content.Context;

/**
 * アイテムコードを送信するリクエストクラス
 * <p>
 *
 */
public final class ItemRequest2 extends HttpPurchaseRequest {

	/** アイテムコード */
	private final String itemCode;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param clientId
	 * @param url
	 * @param timeout
	 * @param itemCode
	 */
    public ItemRequest2(Context context, String clientId, String url,
                        int timeout, String itemCode) {
        super(context, clientId, url, timeout);
        this.itemCode = itemCode;
    }

	/**
	 * パラメータを確認し、リクエストを実行します。
	 * @return 実行結果
	 */
	protected final ResultCode execute3() {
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
		return result;
	}
}
