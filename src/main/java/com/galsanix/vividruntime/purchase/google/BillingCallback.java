/*
 * Contract for reporting purchase outcomes: a result, a failure with a numeric code or a JSON
 * error text, an error for a notification ID, or the purchase data tied to a notification ID.
 */
package com.galsanix.vividruntime.purchase.google;

import com.galsanix.vividruntime.purchase.PurchaseResult;

public interface BillingCallback {
	
	void onPurchaseResult(final PurchaseResult result);

	void onPurchaseFailed(final PurchaseResult result, final int errorCode);
	
	void onPurchaseFailedWithMessage(final PurchaseResult result, final String ggeeWebApiJsonError);
	
	void onPurchaseError(final String notificationId);
	
	void onPurchaseData(final String notificationId, final String itemCode,
			final String paymentId, final String coinBalance);
}
