package com.galsanix.vividruntime.purchase;

import android.content.Context;

public final class SettlementRequest extends HttpPurchaseRequest {

	private final String itemCode;

	private final int coinId;

	private final String paymentId;

	private final String type;

	private final String settlementNo;

	private boolean hashEnabled;

	private String settlementResult;

	/**
	 * @param context
	 * @param url
	 * @param accessToken
	 * @param serviceId
	 * @param itemCode
	 * @param coinId
	 * @param paymentId
	 * @param type
	 * @param settlementNo
	 */
	public SettlementRequest(Context context, String url, String accessToken,
			int serviceId, String itemCode, int coinId, String paymentId,
			String type, String settlementNo) {
		super(context, url, accessToken, serviceId);
		this.itemCode = itemCode;
		this.coinId = coinId;
		this.paymentId = paymentId;
		this.type = type;
		this.settlementNo = settlementNo;
	}

	/**
	 * Send a hash value if needed.
	 */
	public final void enableHash() {
		hashEnabled = true;
	}

	/**
	 * Set a settlement result if needed.
	 *
	 * @param settlementResult
	 *            the settlement result value.
	 */
	public final void setSettlementResult(String settlementResult) {
		this.settlementResult = settlementResult;
	}

	/**
	 * Build network request.
	 *
	 * @return run result of request.
	 */
	public final ResultCode submit() {
		// coinId may be zero and only negatives are rejected. Every string argument must be
		// non-empty.
		if (itemCode == null || itemCode.length() == 0 || coinId < 0
				|| paymentId == null || paymentId.length() == 0 || type == null
				|| type.length() == 0 || settlementNo == null
				|| settlementNo.length() == 0) {
			return ResultCode.PARAMETER_ERROR;
		}

		ResultCode result = prepare();
		if (ResultCode.RESULT_OK != result) {
			return result;
		}

		// Settlement type "8" requires a settlement result.
		if ("8".endsWith(type)) {
			if (settlementResult != null && settlementResult.length() != 0) {
				addPostParam("settlementResult",
						settlementResult);
			} else {
				// For type "8", a missing settlementResult fails after prepare() has run, and
				// execute() is never reached.
				return ResultCode.PARAMETER_ERROR;
			}
		}

		addHniParam();

		addPostParam("itemCode", itemCode);
		addPostParam("coinId", coinId);
		addPostParam("paymentId", paymentId);
		if (hashEnabled) {
			// Sent as the literal "true", only when enableHash() was called first.
			addPostParam("hash", Boolean.toString(true));
		}
		addPostParam("type", type);
		addPostParam("settlementNo", settlementNo);

		result = execute();
		return result;
	}
}
