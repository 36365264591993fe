/*
 * Turns billing and web API messages posted to this handler into purchase outcomes. Each
 * recognised msg.what value either moves the flow on (requesting the purchase, launching the buy
 * intent, starting a timer) or stores an error code through PurchaseErrors and then finishes the
 * activity with a numeric result. Error cases always set the code before calling finishWithResult,
 * so the stored code is in place when the activity returns. Message values missing from the switch
 * are only logged.
 */
package com.galsanix.vividruntime.purchase;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galsanix.vividruntime.launcher.DebugLog;
import com.galsanix.vividruntime.purchase.google.BillingResult;
import com.galsanix.vividruntime.purchase.google.VerifyResult;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Built with the no-argument Handler constructor, so it delivers messages on the Looper of the
 * thread that created it.
 */
final class BillingResponseHandler extends Handler {
	private InAppBillingActivity activity;
	/**
	 * Holds the BillingResult decoded from the latest check, purchase-request or response-code
	 * message; each of those messages overwrites it.
	 */
	private BillingResult lastResult;

	BillingResponseHandler(InAppBillingActivity a) {
		activity = a;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		Bundle data;
		PendingIntent pending;
		
		DebugLog.log("InAppBillingResponseHandler: message.what=" + msg.what);
		switch (msg.what) {
		case 16385:// MSG_GGEE_WEB_API_ERROR
			DebugLog.log("MSG_GGEE_WEB_API_ERROR");
			PurchaseResult webApiResult = PurchaseResult.fromCode(msg.arg1);
			DebugLog.log("WebApiImplResultCode=" + webApiResult);
			switch (webApiResult) {
			case HTTP_CLIENT_ERROR:// Client-side error
			case HTTP_SERVER_ERROR:// Server error
			case HTTP_OTHER_RESPONSE_CODE:// Other HTTP response code
				// arg2 is ORed into the low bits of 0x7FC10000; for example, arg2 0x194 gives
				// 0x7FC10194.
				PurchaseErrors.setErrorCode(PurchaseErrors.fromGeneralCode(msg.arg2));
				activity.finishWithResult(108);
				break;
			case JSON_RESULT_ERROR:
				// The JSON error string is matched against the known item codes: "P63" gives
				// 0x7FC2003F, while an unknown or missing string gives 0x7FC20000.
				PurchaseErrors.setErrorCode(PurchaseErrors.fromLocalItemCode(
						msg.getData().getString("ggeeWebApiJsonError")));
				activity.finishWithResult(109);
				break;
			default:
				// No BillingResult ordinal reaches 16385, so fromBillingResponse returns
				// 0x7FC0000E for every other web API result.
				PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(16385));
				activity.finishWithResult(110);
				break;
			}
			break;
		case 8208:// MSG_BILLING_VERIFY_ERROR
			DebugLog.log("MSG_BILLING_VERIFY_ERROR");
			// arg1 is decoded as a VerifyResult; any result not listed in fromVerifyError maps to
			// 0x7FC0000D.
			PurchaseErrors.setErrorCode(PurchaseErrors.fromVerifyError(
					VerifyResult.fromCode(msg.arg1)));
			activity.finishWithResult(107);
			break;
		case 8224:// MSG_REMOTE_EXCEPTION
			DebugLog.log("MSG_REMOTE_EXCEPTION");
			// Both 8224 and 8256 map to 0x7FC00007 and finish with 111, so these two cases differ
			// only in their log line.
			PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(8224));
			activity.finishWithResult(111);
			break;
		case 8256:// MSG_BILLING_REQUEST_ERROR
			DebugLog.log("MSG_BILLING_REQUEST_ERROR");
			PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(8256));
			activity.finishWithResult(111);
			break;
		case 8193:// MSG_CHECK_BILLING_SUPPOTED
			DebugLog.log("MSG_CHECK_BILLING_SUPPOTED");
			// The response code comes from the message bundle. Only RESULT_OK moves on, by asking
			// the activity to request the purchase; every other result finishes it.
			lastResult = InAppBillingActivity.getResponseCode(msg.getData());
			DebugLog.log("isSupported=" + (BillingResult.RESULT_OK == lastResult));
			switch (lastResult) {
			case RESULT_OK:
				DebugLog.log("responseCode=RESULT_OK");
				InAppBillingActivity.requestPurchase(activity);
				break;// Billable environment
			case RESULT_BILLING_UNAVAILABLE:
				DebugLog.log("responseCode=RESULT_BILLING_UNAVAILABLE");
				PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(
						BillingResult.RESULT_BILLING_UNAVAILABLE.ordinal()));
				activity.finishWithResult(102);
				break;// Unbillable environment
			case RESULT_ERROR:
				DebugLog.log("responseCode=RESULT_ERROR");
				PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(
						BillingResult.RESULT_ERROR.ordinal()));
				activity.finishWithResult(104);
				break;
			case RESULT_DEVELOPER_ERROR:
				DebugLog.log("responseCode=RESULT_DEVELOPER_ERROR");
				PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(
						BillingResult.RESULT_DEVELOPER_ERROR.ordinal()));
				activity.finishWithResult(105);
				break;// Developer error
			// Results not listed here, such as RESULT_SERVICE_UNAVAILABLE, land in this branch. -1
			// matches no ordinal or message code, so the fallback 0x7FC00001 is stored.
			default:
				DebugLog.log("responseCode=default");
				PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(-1));
				activity.finishWithResult(113);
			}
			break;
		case 8194:// MSG_REQUEST_PURCHASE
			DebugLog.log("MSG_REQUEST_PURCHASE");
			data = msg.getData();
			lastResult = InAppBillingActivity.getResponseCode(data);
			switch (lastResult) {
			case RESULT_OK:// Purchase confirmation dialog
				DebugLog.log("responseCode=RESULT_OK");
				// The PURCHASE_INTENT parcelable from the same bundle is handed to
				// launchBuyIntent; this branch makes no finish call.
				pending = (PendingIntent) data.getParcelable("PURCHASE_INTENT");
				InAppBillingActivity.launchBuyIntent(activity, pending);
				break;
			case RESULT_ERROR:
				DebugLog.log("responseCode=RESULT_ERROR");
				PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(
						BillingResult.RESULT_ERROR.ordinal()));
				activity.finishWithResult(104);
				break;// Error
			case RESULT_DEVELOPER_ERROR:
				DebugLog.log("responseCode=RESULT_DEVELOPER_ERROR");
				PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(
						BillingResult.RESULT_DEVELOPER_ERROR.ordinal()));
				activity.finishWithResult(105);
				break;// Developer error
			default:
				DebugLog.log("responseCode=default");
				PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(-1));
				activity.finishWithResult(113);
			}
			break;
		case 8198:// MSG_IN_APP_NOTIFY
			DebugLog.log("MSG_IN_APP_NOTIFY");
			DebugLog.log("Start request timer.");
			// A new single-thread scheduler is stored on the activity, and ActivityTimeoutTask
			// runs on it once, 60 seconds after this notification.
			activity.scheduler = Executors.newSingleThreadScheduledExecutor();
			activity.scheduler.schedule(new ActivityTimeoutTask(activity), 60, TimeUnit.SECONDS);
			break;// Received notification
		case 8196:// MSG_BILLING_SUCCEED
			DebugLog.log("MSG_BILLING_SUCCEED");
			String verifiedItemCode = msg.getData().getString("itemCode");
			// equals is called on the activity's item code, so that code must be non-null. A null
			// or different code in the message only logs and leaves the activity open.
			if (activity.itemCode.equals(verifiedItemCode)) {// IDs are matched
				String paymentId = msg.getData().getString("paymentId");
				String coinBalance = msg.getData().getString("coinBalance");
				// The coin balance goes back in the result intent, while the payment ID goes to
				// finishWithOkAndReport as its own argument.
				Intent intent = new Intent();
				intent.putExtra("coinBalance", coinBalance);
				activity.finishWithOkAndReport(intent, paymentId);
			} else {
				DebugLog.log("The item code is not matched. ");
			}
			break;
		case 8200:// MSG_RESPONSE_CODE_RECEIVED
			DebugLog.log("MSG_RESPONSE_CODE_RECEIVED");
			lastResult = BillingResult.fromCode(msg.arg1);
			DebugLog.log("responseCode" + lastResult);
			switch (lastResult) {
			// RESULT_OK does not finish the activity here; finishing is left to other messages
			// such as MSG_BILLING_SUCCEED.
			case RESULT_OK:
				DebugLog.log("responseCode=RESULT_OK");
				// do nothing
				break;// Successful completion
			case RESULT_BILLING_UNAVAILABLE:
				DebugLog.log("responseCode=RESULT_BILLING_UNAVAILABLE");
				PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(
						BillingResult.RESULT_BILLING_UNAVAILABLE.ordinal()));
				activity.finishWithResult(102);
				break;
			case RESULT_SERVICE_UNAVAILABLE:
				DebugLog.log("responseCode=RESULT_SERVICE_UNAVAILABLE");
				PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(
						BillingResult.RESULT_SERVICE_UNAVAILABLE.ordinal()));
				activity.finishWithResult(101);
				break;// Billing service unreachable
			case RESULT_ITEM_UNAVAILABLE:
				DebugLog.log("responseCode=RESULT_ITEM_UNAVAILABLE");
				PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(
						BillingResult.RESULT_ITEM_UNAVAILABLE.ordinal()));
				activity.finishWithResult(103);
				break;// Requested product is not available
			case RESULT_USER_CANCELED:
				DebugLog.log("responseCode=RESULT_USER_CANCELED");
				// Cancellation finishes with 0 (Activity.RESULT_CANCELED) and sets no error code,
				// so PurchaseErrors keeps whatever code it held before.
				activity.finishWithResult(0);
				break;// User cancelled payment
			case RESULT_ERROR:
				DebugLog.log("responseCode=RESULT_ERROR");
				PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(
						BillingResult.RESULT_ERROR.ordinal()));
				activity.finishWithResult(104);
				break;
			case RESULT_DEVELOPER_ERROR:
				DebugLog.log("responseCode=RESULT_DEVELOPER_ERROR");
				PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(
						BillingResult.RESULT_DEVELOPER_ERROR.ordinal()));
				activity.finishWithResult(105);
				break;// Developer error
			default:
				DebugLog.log("responseCode=default");
				PurchaseErrors.setErrorCode(PurchaseErrors.fromBillingResponse(-1));
				activity.finishWithResult(113);
			}
			break;
		}
	}
}
