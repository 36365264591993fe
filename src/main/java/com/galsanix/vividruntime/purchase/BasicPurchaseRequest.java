package com.galsanix.vividruntime.purchase;

import android.content.Context;

/**
 * 追加パラメータなしの課金リクエスト
 * 
 * 
 */
public final class BasicPurchaseRequest extends HttpPurchaseRequest {

	/**
	 * コンストラクタ
	 * 
	 * @param appContext
	 *            コンテキスト
	 * @param token
	 *            トークン
	 * @param paymentId
	 *            ペイメントID
	 * @param billingType
	 *            課金タイプ
	 */
	public BasicPurchaseRequest(Context appContext, String token,
			String paymentId, int billingType) {
		super(appContext, token, paymentId, billingType);
	}

	protected final ResultCode runPurchase() {
		// execute() runs only if prepare() returned RESULT_OK; otherwise prepare's code is
		// returned. Unlike the item requests, no hni parameter is added.
		ResultCode result = this.prepare();
		if (ResultCode.RESULT_OK == result) {
			result = this.execute();
		}
		return result;
	}
}
