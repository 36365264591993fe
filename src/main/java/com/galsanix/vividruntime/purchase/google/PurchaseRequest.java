/*
 * Starts a purchase of one item. execute sends REQUEST_PURCHASE with the item id, plus the
 * developer payload when it is not empty. It then registers itself with ResponseRouter under the
 * reply's request id. Finally it sends the reply bundle to every messenger as message 8194,
 * dropping any messenger whose send fails.
 */
package com.galsanix.vividruntime.purchase.google;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;

/**
 * 購入処理のためのリクエスト.
 */
public final class PurchaseRequest extends BillingRequest
{
	private final String itemId;
	private String developerPayload;

	public PurchaseRequest(Context context, ArrayList messengers, String itemId,
			String payload)
	{
		super(context, -1, messengers);
		this.itemId = itemId;
		this.developerPayload = payload;
	}

	@Override
	protected final void execute(IMarketBillingService billingService) throws RemoteException
	{
		//購入リクエストの作成
		Bundle request = createRequestBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", itemId);
		// A null or empty payload is left out of the request bundle entirely.
		if (developerPayload != null && developerPayload.length() != 0)
		{
			request.putString("DEVELOPER_PAYLOAD", developerPayload);
		}
		Bundle result = billingService.sendBillingRequest(request);
		//リクエストとコールバックを結び付ける
		long transId = getRequestId(result);
		// Registering before clients are told lets the RESPONSE_CODE broadcast for this id be
		// routed back to this request.
		ResponseRouter.registerCallback(transId, this);

		//結果をクライアントに送信
		Message msg = Message.obtain(null, 8194);
		msg.setData(result);
		// Iterating from the end lets a failed messenger be removed without skipping the next one.
		for (int i = messengers.size() - 1; i >= 0; --i)
		{
			try
			{
				((Messenger)messengers.get(i)).send(msg);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
				messengers.remove(i);
			}
		}
	}
}
