/*
 * Outcomes of purchase API calls, used by callers to choose an error dialog.
 */
package com.galsanix.vividruntime.purchase;

public enum PurchaseResult {
	RESULT_OK,

	HTTP_CLIENT_ERROR,

	HTTP_SERVER_ERROR,

	HTTP_OTHER_RESPONSE_CODE,

	PARAMETER_ERROR,

	ACCESS_TOKEN_ERROR,

	JSON_RESULT_ERROR,

	JSON_ERROR_OTHERS,

	/** ネットワークに接続されていない */
	NETWORK_NOT_CONNECTED,

	/** その他のエラー */
	OTHER_ERROR;

	/**
	 * Maps an ordinal to its constant, so codes follow declaration order: 0 gives RESULT_OK, while
	 * -1 or 10 gives OTHER_ERROR.
	 */
	public static PurchaseResult fromCode(int code) {
		PurchaseResult[] values = PurchaseResult.values();
		if (code < 0 || code >= values.length) {
			return OTHER_ERROR;
		}
		return values[code];
	}
}
