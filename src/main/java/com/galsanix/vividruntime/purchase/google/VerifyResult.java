/*
 * Outcomes of verifyPurchase; InAppBillingService sends the ordinal of a failure to clients in
 * arg1 of message 8208, so the order of the constants is part of that message.
 */
package com.galsanix.vividruntime.purchase.google;

/**
 * 電子署名付き購入処理の結果.
 */
public enum VerifyResult
{
	/* 購入結果を検証できた場合 */
	RESULT_OK,

	/* JSON文字列が指定されていない場合 */
	JSON_EMPTY_ERROR,

	/* 電子署名が含まれていない場合 */
	SIGNATURE_EMPTY_ERROR,

	/* Nonceが一致しない場合 */
	NONCE_VERIFY_ERROR,

	/* 検証データとの不一致の場合 */
	SIGNATURE_VERIFY_ERROR,

	/* JSON解析に失敗した場合. */
	JSON_PARSE_ERROR,

	/* その他のエラー */
	OTHER_ERROR,
	;

	public static VerifyResult fromCode(int errorCode)
	{
		VerifyResult[] results = VerifyResult.values();
		// Codes outside 0..6 map to OTHER_ERROR; e.g. 3 gives NONCE_VERIFY_ERROR and 9 gives
		// OTHER_ERROR.
		VerifyResult result = errorCode >= 0 && errorCode < results.length ? results[errorCode]
				: OTHER_ERROR;
		return result;
	}
}
