package com.galsanix.vividruntime.purchase;

import org.json.JSONException;

/**
 * サーバーからのJSONレスポンスを表わすクラスです。
 *
 */
public final class PurchaseCompleteResponse extends JsonResponse {

	/**
	 * コンストラクタ
	 * @param body 	レスポンスのテキスト文字列を入力します。
	 * @throws JSONException　パース失敗時
	 */
	public PurchaseCompleteResponse(String body) throws JSONException {
		// Declares no fields or parsing of its own beyond JsonResponse.
		super(body);
    }


}
