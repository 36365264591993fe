/*
 * Turns BillingCallback events into messages for the service's clients and confirms handled
 * notifications. Result events become message 16385 with the PurchaseResult ordinal in arg1.
 * onPurchaseError and onPurchaseData send a ConfirmNotificationsRequest through the service's
 * processRequest. Calls come either from the service's thread via verifyPurchase or from
 * VerificationThread workers via processPurchase.
 */
package com.galsanix.vividruntime.purchase.google;

import android.os.Bundle;
import android.os.Message;

import com.galsanix.vividruntime.purchase.PurchaseResult;

/**
 * Google課金を処理するためのコールバックです.
 */
final class ServiceCallback implements BillingCallback
{

	private InAppBillingService service;

	ServiceCallback(InAppBillingService service)
	{
		super();
		this.service = service;
	}

	@Override
	public final void onPurchaseResult(PurchaseResult result)
	{
		Message msg = Message.obtain(null, 16385,
				result.ordinal(), 0);
		service.sendToClients(msg);
	}

	@Override
	public final void onPurchaseFailed(PurchaseResult result, int responseCode)
	{
		// arg2 carries the HTTP status, e.g. 503; the other result messages leave it at 0.
		Message msg = Message.obtain(null, 16385,
				result.ordinal(), responseCode);
		service.sendToClients(msg);
	}

	@Override
	public final void onPurchaseFailedWithMessage(PurchaseResult result, String ggeeWebApiJsonError)
	{
		Message msg = Message.obtain(null, 16385,
				result.ordinal(), 0);
		// エラーメッセージを設定
		Bundle bundle = new Bundle();
		bundle.putString("ggeeWebApiJsonError", ggeeWebApiJsonError);
		msg.setData(bundle);
		service.sendToClients(msg);
	}

	@Override
	public final void onPurchaseError(String notificationId)
	{
		ConfirmNotificationsRequest confirmNotificationsRequest =
			new ConfirmNotificationsRequest(service.getApplicationContext(),
					service.clients, notificationId);
		// processRequest returns false when binding could not start or the request threw; another
		// bind is then started.
		if (!service.processRequest(confirmNotificationsRequest))
		{
			// 通知確認処理が失敗した場合はリコネクト
			service.bindBillingService();
		}
	}

	@Override
	public final void onPurchaseData(String notificationId, String itemCode, String paymentId, String coinBalance)
	{
		// Same confirmation as onPurchaseError, but the request also carries the item code,
		// payment id and coin balance.
		ConfirmNotificationsRequest confirmNotificationsRequest = new ConfirmNotificationsRequest(service.getApplicationContext(),
				service.clients, notificationId, itemCode, paymentId, coinBalance);
		if (!service.processRequest(confirmNotificationsRequest))
		{
			// 通知確認処理が失敗した場合はリコネクト
			service.bindBillingService();
		}
	}
}
