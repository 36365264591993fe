package com.galsanix.vividruntime.purchase;

import org.json.JSONException;

/**
 * 共通レスポンス<br>
 * 共通構造はJsonResponseクラスで処理するので、独自の項目はない。<br>
 */
public final class GenericJsonResponse extends JsonResponse {

	/**
	 * コンストラクタ
	 * @param json 解析する文字列
	 * @throws JSONException JSON形式異常
	 */
	public GenericJsonResponse(String json) throws JSONException {
		// Adds no fields of its own; only the common stat and code fields are read, through the
		// base class.
		super(json);
	}
}
