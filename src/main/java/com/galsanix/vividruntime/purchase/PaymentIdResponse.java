package com.galsanix.vividruntime.purchase;

import org.json.JSONException;

/**
 * paymentIdのJSONレスポンス
 * 
 * 
 */
public final class PaymentIdResponse extends JsonResponse {

	/** paymentId */
	private String paymentId;

	/**
	 * コンストラクタ
	 * 
	 * @throws JSONException
	 *             Json例外
	 */
	public PaymentIdResponse(String jsonString) throws JSONException {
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
		// A missing paymentId throws JSONException; a numeric value comes back in its string form.
		this.paymentId = json.getString("paymentId");
	}

	/**
	 * @return paymentIdを返す。
	 */
	public final String getPaymentId() {
		return this.paymentId;
	}
}
