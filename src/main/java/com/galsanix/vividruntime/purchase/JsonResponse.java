package com.galsanix.vividruntime.purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jsonによるレスポンス処理基底
 */
public abstract class JsonResponse {
	/** JSONオブジェクト */
	protected final JSONObject json;

	/**
	 * コンストラクタ
	 * @param jsonString 読み取るJSON文字列
	 * @throws JSONException JSON形式異常
	 */
	public JsonResponse(String jsonString) throws JSONException {
		// JSON文字列をパース
		json = new JSONObject(jsonString);
	}

	/**
	 * Jsonデータをパースする。<br>
	 * サブクラスで固有の項目を読み取る場合にオーバーライドして使う。
	 * @throws JSONException JSON形式異常
	 */
	protected void parseBody() throws JSONException {
	}

	/**
	 * @return 処理結果がOKの時true
	 * @throws JSONException JSON形式異常
	 */
	public final boolean isOk() throws JSONException {
		// Only a stat value of exactly "ok" counts as success. A missing stat throws
		// JSONException.
		return "ok".equals(json.getString("stat"));
	}

	/**
	 * エラーコードを取得する。
	 * @return 処理結果コード
	 * @throws JSONException JSON形式異常
	 */
	public final String getCode() throws JSONException {
		// A missing code field throws JSONException. The purchase tasks then fall back to a
		// generic error code.
		return json.getString("code");
	}
}
