/*
 * Parses a coin API response: the constructor hands the string to JsonResponse, and parseBody
 * turns each element of the "coins" array into a CoinItem. The base constructor shown does not
 * call parseBody, so coins stays null until parseBody runs.
 */
package com.galsanix.vividruntime.purchase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * コインAPIの実行結果を表す。<br>
 * 「coins」配列の各要素から「id」と「quantity」を読み取る。
 */
public final class CoinsResponse extends JsonResponse {
	/** コイン設定値 */
	private ArrayList coins;

	/**
	 * @param json 解析する文字列
	 * @throws JSONException JSON形式異常
	 */
	public CoinsResponse(String json) throws JSONException {
		super(json);
	}

	/**
	 * JSONデータをパースする。
	 * @throws JSONException JSON形式異常
	 */
	@Override
	protected final void parseBody() throws JSONException {
		JSONArray coins_ = json.getJSONArray("coins");
		int coinSize = coins_.length();
		// With an empty array coins stays null rather than an empty list, so callers of getCoins
		// must handle null.
		if (coinSize > 0) {
			coins = new ArrayList();
			for (int index = 0; index < coinSize; ++index) {
				JSONObject jsonCoin = coins_.getJSONObject(index);
				// A missing or mistyped "id" or "quantity" throws JSONException midway, leaving
				// coins with only the items added before it.
				int         id       = jsonCoin.getInt   ("id");
				String      quantity = jsonCoin.getString("quantity");
				coins.add(new CoinItem(id, quantity));
			}
		}
	}

	/**
	 * @return コイン設定値
	 */
	public final ArrayList getCoins() {
		return coins;
	}
}
