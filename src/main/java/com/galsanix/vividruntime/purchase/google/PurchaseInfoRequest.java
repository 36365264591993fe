/*
 * Fetches signed purchase information for notification ids. execute registers a fresh nonce with
 * Security and sends GET_PURCHASE_INFORMATION with the nonce and ids. It forwards the reply to all
 * messengers as 8198 on RESULT_OK or as 8256 otherwise. It then registers itself with
 * ResponseRouter under the reply's request id, so the later RESPONSE_CODE broadcast reaches it.
 */
package com.galsanix.vividruntime.purchase.google;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;

/**
 * Google課金の支払い情報の取得リクエスト.
 */
public final class PurchaseInfoRequest extends BillingRequest
{
	private final String[] notifyIds;

	public PurchaseInfoRequest(Context context, int startId, ArrayList messengers,
			String[] ids)
	{
		super(context, startId, messengers);
		notifyIds = ids;
	}

	@Override
	protected final void execute(IMarketBillingService billingService) throws RemoteException
	{
		//nonceを生成してリクエストに付加
		long nonce = Security.generateNonce();
		Bundle request = createRequestBundle("GET_PURCHASE_INFORMATION");
		request.putLong("NONCE", nonce);
		request.putStringArray("NOTIFY_IDS", notifyIds);

		//リクエストを送信し、結果を受け取り、コールバックを設定
		Bundle result = billingService.sendBillingRequest(request);
		BillingResult code = parseResponseCode(result);
		if (BillingResult.RESULT_OK == code)
		{
			// 取得が成功した場合
			Message msg = Message.obtain(null, 8198);
			msg.setData(result);
			sendToMessengers(msg);
		}
		else
		{
			// 取得が失敗した場合
			Message msg = Message.obtain(null, 8256);
			msg.setData(result);
			sendToMessengers(msg);
		}
		long transactionId = getRequestId(result);
		ResponseRouter.registerCallback(transactionId, this);
	}
}
