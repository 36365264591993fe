/*
 * Keeps a static map from billing request ids to the request that sent them: registerCallback
 * stores an entry once a request has been sent, and dispatchResult hands the later response code
 * to that request once.
 */
package com.galsanix.vividruntime.purchase.google;

import java.util.HashMap;

/**
 * Google課金のリクエストとコールバックを管理します.
 */
public final class ResponseRouter
{
	private static HashMap pendingCallbacks = new HashMap();

	/**
	 * 登録された処理主体に結果を通知する.
	 */
	public static void dispatchResult(long transactionId, int resultCode)
	{
		BillingRequest request = (BillingRequest)pendingCallbacks.get(transactionId);
		if (request != null)
		{
			request.sendResponseCode(BillingResult.fromCode(resultCode));
		}
		// The entry is removed whether or not it was found, so each id is answered at most once;
		// e.g. code 1 reaches the request as RESULT_USER_CANCELED.
		pendingCallbacks.remove(transactionId);
	}

	/**
	 * リクエストとコールバックを結び付ける.
	 */
	public static void registerCallback(long transactionId, BillingRequest request)
	{
		pendingCallbacks.put(transactionId, request);
	}
}
