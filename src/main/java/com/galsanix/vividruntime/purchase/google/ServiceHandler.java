/*
 * Handles messages that clients send through the service's Messenger. 4097 adds and 33282 removes
 * the sender's replyTo messenger in the client list. 8193 starts a billing-supported check, and
 * 8194 starts a purchase using the itemId and developerPayload from the message data. Other codes
 * are ignored.
 */
package com.galsanix.vividruntime.purchase.google;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Google課金のサービスハンドラです.
 */
final class ServiceHandler extends Handler
{
	private InAppBillingService service;

	ServiceHandler(InAppBillingService service)
	{
		super();
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 4097:
			{
				//このクライアントを通知先に登録
				service.clients.add(msg.replyTo);
				break;
			}
			case 33282:
			{
				//このクライアントを通知先から解除
				service.clients.remove(msg.replyTo);
				break;
			}
			case 8193:
			{
				service.processRequest(new BillingSupportedRequest(service.getApplicationContext(),
						service.clients));
				break;
			}
			case 8194:
			{
				Bundle data = msg.getData();
				String itemId = data.getString("itemId");
				String developerPayload = data.getString("developerPayload");
				service.processRequest(new PurchaseRequest(service.getApplicationContext(),
						service.clients, itemId, developerPayload));
			}
		}
	}
}
