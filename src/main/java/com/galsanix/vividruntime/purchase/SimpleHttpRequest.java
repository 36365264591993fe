package com.galsanix.vividruntime.purchase;

import android.content.Context;

/**
 * 共通パラメータとHNIのみを送るHttpリクエスト
 */
public final class SimpleHttpRequest extends HttpPurchaseRequest {
	/**
	 * コンストラクタ
	 *
	 * @param context         呼び出し元のコンテキスト
	 * @param url             API URL
	 * @param accessToken     ACCESS_TOKEN
	 * @param serviceId       SERVICE_ID
	 */
	public SimpleHttpRequest (Context context, String url, String accessToken, int serviceId) {
		super(context, url, accessToken, serviceId);
	}

	/**
	 * JSON取得のみのパターン
	 * @return 処理結果
	 */
	public final ResultCode fetch () {
		ResultCode result = prepare();
		if (ResultCode.RESULT_OK == result) {
			// HNI is added after the common parameters, and only when prepare() succeeded, because
			// addPostParam needs the http object that prepare() creates.
			addHniParam();
			result = execute();
		}
		return result;
	}

}
