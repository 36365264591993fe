/*
 * Completes a purchase by posting the item code and payment id, plus a hash flag when enableHash
 * was called. submit rejects empty arguments, runs prepare, then adds hni and the parameters in
 * that order and executes.
 */
package com.galsanix.vividruntime.purchase;

import android.content.Context;

public final class PurchaseCompleteRequest extends HttpPurchaseRequest {

	private final String itemCode;

	private final String paymentId;

	/**
	 * This is false until enableHash() sets it. Nothing resets it, so every later submit on the
	 * same object also sends the flag.
	 */
	private boolean hashEnabled;

	public PurchaseCompleteRequest(Context context, String url, String accessToken,
			int serviceId, String itemCode, String paymentId) {
		super(context, url, accessToken, serviceId);
		this.itemCode = itemCode;
		this.paymentId = paymentId;
	}

	/**
	 * Send a hash value if needed.
	 */
	public final void enableHash() {
		hashEnabled = true;
	}

	/**
	 * Build network request.
	 * 
	 * @return run result of request.
	 */
	public final ResultCode submit() {
		// Null or empty arguments are rejected before prepare(), so no request is built.
		if (itemCode == null || itemCode.length() == 0 || paymentId == null
				|| paymentId.length() == 0) {
			return ResultCode.PARAMETER_ERROR;
		}

		ResultCode result = prepare();
		if (ResultCode.RESULT_OK != result) {
			return result;
		}

		addHniParam();

		addPostParam("itemCode", itemCode);
		addPostParam("paymentId", paymentId);
		// Sends the literal string "true", and only when enableHash() was called before
		// submit().
		if (hashEnabled) {
			addPostParam("hash", Boolean.toString(true));
		}

		result = execute();
		return result;
	}
}
