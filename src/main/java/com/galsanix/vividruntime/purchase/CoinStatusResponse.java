package com.galsanix.vividruntime.purchase;

import org.json.JSONException;

/**
 * コイン付与状況のJSONレスポンス
 * 
 * 
 */
public final class CoinStatusResponse extends JsonResponse {

	/**
	 * コイン付与状況
	 */
	private int coinStatus;

	/**
	 * コンストラクタ
	 * 
	 * @throws JSONException
	 *             Json例外
	 */
	public CoinStatusResponse(String jsonString) throws JSONException {
		super(jsonString);
	}

	/**
	 * ＠override {@inheritDoc} {@link JsonResponse#parseBody()}
	 * 
	 * @throws JSONException
	 *             {@inheritDoc} {@link JsonResponse#parseBody()}
	 */
	@Override
	protected final void parseBody() throws JSONException {
		// coinStatus is required. A missing key, or a value that is not numeric, throws
		// JSONException; org.json accepts a numeric string such as "3".
		this.coinStatus = json.getInt("coinStatus");
	}

	/**
	 * getCoinStatus
	 * 
	 * @return 「Status」コインの付与状況
	 */
	public final int getCoinStatus() {
		return this.coinStatus;
	}
}
