package com.galsanix.vividruntime.purchase;

import org.json.JSONException;

/**
 * コイン残高取得APIの実行結果を表す。「coinBalance」を読み取る。
 */
public final class CoinBalanceResponse extends JsonResponse {
	/**
	 * Null until parseBody() runs. The balance is kept as a string, exactly as the server sends
	 * it.
	 */
	private String coinBalance;

    /**
     * コンストラクタ
     *
     * @param json
     *          解析する文字列
     *
     * @throws JSONException
     *          JSON形式異常
     */
	public CoinBalanceResponse(String json) throws JSONException {
		super(json);
	}

    /**
     * JSONデータをパースする。
     *
     * @throws JSONException
     *          JSON形式異常
     */
	@Override
	protected final void parseBody() throws JSONException {
		// A missing coinBalance key throws JSONException rather than leaving the balance null.
		coinBalance = json.getString("coinBalance");
	}

    /**
     * @return コイン残高
     */
	public final String getCoinBalance() {
		return coinBalance;
	}
}
