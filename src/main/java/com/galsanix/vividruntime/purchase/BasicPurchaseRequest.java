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
	 * @param url
	 *            API URL
	 * @param accessToken
	 *            アクセストークン
	 * @param serviceId
	 *            サービスID
	 */
	public BasicPurchaseRequest(Context appContext, String url,
			String accessToken, int serviceId) {
		super(appContext, url, accessToken, serviceId);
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
