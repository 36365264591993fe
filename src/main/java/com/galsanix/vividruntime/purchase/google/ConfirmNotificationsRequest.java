/*
 * Confirms one notification ID with the billing service. execute sends a CONFIRM_NOTIFICATIONS
 * bundle; when an item code was given it then messages the shared Messengers, with 0x2040 on a
 * non-OK result or 0x2004 with item code, payment ID and coin balance on OK. In every case the
 * response's request ID is registered with ResponseRouter.
 */
package com.galsanix.vividruntime.purchase.google;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;

public final class ConfirmNotificationsRequest extends BillingRequest {

	private final String notifyId;
	private String itemCode;
	private String paymentId;
	private String coinBalance;

	public ConfirmNotificationsRequest(final Context context, final ArrayList arraylist, final String notifyId) {
		// Request code is fixed at -1; this constructor leaves the item code null, so execute
		// sends no Messenger message.
		super(context, -1, arraylist);
		this.notifyId = notifyId;
	}

	public ConfirmNotificationsRequest(Context context, ArrayList arraylist, String notifyId, String itemCode, String paymentId, String coinBalance) {
		super(context, -1, arraylist);
		this.notifyId = notifyId;
		this.itemCode = itemCode;
		this.paymentId = paymentId;
		this.coinBalance = coinBalance;

	}
	// Parameterでもらった通知IDを確認済みにする。Bindによる通信。
	@Override
	protected final void execute(final IMarketBillingService billingService) throws RemoteException {
		Bundle request = this.createRequestBundle("CONFIRM_NOTIFICATIONS");
		// Only the single ID held by this request is confirmed.
		request.putStringArray("NOTIFY_IDS", new String[]{ this.notifyId });
		Bundle response = billingService.sendBillingRequest(request);
		BillingResult result = parseResponseCode(response);
		
		// A null or empty item code skips both messages.
		if (null != itemCode && 0!=itemCode.length()) {
			if (BillingResult.RESULT_OK != result) {
				Message msg = Message.obtain(null, 0x2040);
				msg.setData(response);
				sendToMessengers(msg);
			} else {
				Message msg = Message.obtain(null, 0x2004);
				msg.setData(response);
				
				Bundle data = new Bundle();
				data.putString("itemCode", itemCode);
				data.putString("paymentId", paymentId);
				data.putString("coinBalance", coinBalance);
			
				msg.setData(data);
				
				sendToMessengers(msg);
			}
		}
		// Registered even when no message was sent, and with -1 if the response lacked a
		// REQUEST_ID.
		ResponseRouter.registerCallback(getRequestId(response), this);
	}
}
