/*
 * Asks the billing service whether billing is supported: execute sends a CHECK_BILLING_SUPPORTED
 * bundle and forwards the raw reply bundle to every messenger as message 8193, the same code
 * ServiceHandler takes to start this request.
 */
package com.galsanix.vividruntime.purchase.google;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;

/**
 * サポート確認リクエスト.
 */
public final class BillingSupportedRequest extends BillingRequest
{
	public BillingSupportedRequest(Context context, ArrayList messengers)
	{
		super(context, -1, messengers);
	}

	@Override
	protected final void execute(IMarketBillingService billingService) throws RemoteException
	{
		Bundle request = createRequestBundle("CHECK_BILLING_SUPPORTED");
		Bundle result = billingService.sendBillingRequest(request);
		Message msg = Message.obtain(null, 8193);
		msg.setData(result);
		sendToMessengers(msg);
	}
}
