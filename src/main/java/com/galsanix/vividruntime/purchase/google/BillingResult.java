/*
 * Names the billing service's integer response codes by position: fromCode returns the constant
 * whose ordinal equals the code, so the order of the constants is the code table.
 */
package com.galsanix.vividruntime.purchase.google;

/**
 * 課金サービスの場合の成功/失敗コードです.
 */
public enum BillingResult
{
	/* 成功の場合 */
	RESULT_OK,

	/* ユーザーが購入をキャンセルした場合 */
	RESULT_USER_CANCELED,

	/* サービスが利用できない場合 */
	RESULT_SERVICE_UNAVAILABLE,

	/* 課金が利用できない場合 */
	RESULT_BILLING_UNAVAILABLE,

	/* アイテムが利用できない場合 */
	RESULT_ITEM_UNAVAILABLE,

	/* アイテムを請求するリクエスト内容に誤りのある場合 */
	RESULT_DEVELOPER_ERROR,

	/* その他のエラーの場合 */
	RESULT_ERROR;

	public static BillingResult fromCode(int resultCode)
	{
		BillingResult[] results = BillingResult.values();
		// Codes outside 0..6 fall back to RESULT_ERROR; e.g. 1 gives RESULT_USER_CANCELED, while
		// -1 and 7 both give RESULT_ERROR.
		BillingResult code = 
			resultCode >= 0 && resultCode < results.length ? results[resultCode]
					: RESULT_ERROR;
		return code;
	}
}
