/*
 * Drives a purchase from ChargeCoinActivity through InAppBillingActivity, InAppBillingService, and
 * the Market's billing service and checkout screen, all running in the test process. Binding to
 * both services is redirected to their in-process binders, and started-service intents are
 * replayed into the service in place of Market broadcasts. Handler messages are sent directly to
 * check how Market response codes, verification failures and web API errors turn into activity
 * result codes and PurchaseErrors codes. Static Market state is reset after each test.
 */
package com.galsanix.vividruntime.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.android.vending.billing.MarketBillingService;
import com.android.vending.billing.MarketCheckoutActivity;
import com.galsanix.vividruntime.purchase.google.BillingResult;
import com.galsanix.vividruntime.purchase.google.InAppBillingService;
import com.galsanix.vividruntime.purchase.google.ResponseRouter;
import com.galsanix.vividruntime.purchase.google.VerifyResult;
import com.ggee.vividruntime.gg_1331.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * In-app billing from ChargeCoinActivity's buy button to the Market stand-in and back. Where
 * Android would start InAppBillingService for a broadcast, the test hands the intent to it.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest extends ShopTestBase {
	private InAppBillingService billing;
	private int startId;

	@Before
	public void bindServices() {
		billing = Robolectric.buildService(InAppBillingService.class).create().get();
		billing.onServiceDisconnected(null); // no Market binder left from another test
		// Binding to InAppBillingService returns this test's instance, so the activities and the
		// test share one service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, InAppBillingService.class),
				new ComponentName(app, InAppBillingService.class), billing.onBind(null));
		MarketBillingService market = Robolectric.buildService(MarketBillingService.class).create().get();
		// The Market's bind intent, addressed to its package, is answered by the in-process
		// MarketBillingService.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName(app, MarketBillingService.class), market.onBind(null));
	}

	@After
	public void resetMarket() {
		// billingSupported is static and billingUnsupportedFinishesWith102 turns it off, so it is
		// restored for later tests.
		MarketBillingService.setBillingSupported(true);
	}

	/** Delivers the Market's broadcasts: the receiver starts the service, and the test starts it. */
	private void deliverBroadcasts() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// Each start is replayed with an increasing startId and the looper is idled after it.
		// Because the loop re-reads the queue, starts made while one is being handled are
		// delivered too.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			billing.onStart(started, ++startId);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** @return the next service start that InAppBillingReceiver made for a Market broadcast */
	private Intent nextBroadcastStart() {
		Intent started;
		// Started services whose action does not match the pattern are skipped, and a null action
		// becomes "null", which never matches.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!String.valueOf(started.getAction()).matches("com.android.vending.billing.[A-Z_]+"));
		return started;
	}

	/** Closes the activity as onDestroy does, so that the service stops answering it. */
	private static void close(InAppBillingActivity activity) {
		shadowOf(activity).getNextStartedActivityForResult(); // the checkout it launched
		activity.unbindBillingService();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private InAppBillingActivity buyWithInAppBilling(ChargeCoinActivity charge) throws InterruptedException {
		charge.findViewById(R.id.button_purchase_options).performClick();
		// Item 1 of the purchase-options dialog is the choice that leads to InAppBillingActivity,
		// as startNext below expects.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		charge.findViewById(R.id.button_buy).performClick();
		InAppBillingActivity activity = startNext(charge, InAppBillingActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Runs the Market's checkout screen that the activity launched. */
	private void checkout(InAppBillingActivity activity) {
		// The activity must have launched the Market's checkout for a result.
		Intent checkout = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MarketCheckoutActivity.class.getName(), checkout.getComponent().getClassName());
		Robolectric.buildActivity(MarketCheckoutActivity.class, checkout).setup();
		deliverBroadcasts();
	}

	@Test
	public void anUnpaidCheckoutComesBackAsUserCanceled() throws Exception {
		ChargeCoinActivity charge = openCharge();
		InAppBillingActivity activity = buyWithInAppBilling(charge);
		checkout(activity);

		// Without markNextCheckoutPaid the checkout ends unpaid, and the activity finishes with
		// result 0.
		assertTrue(activity.isFinishing());
		assertEquals(0, shadowOf(activity).getResultCode());
		returnResult(charge, activity);
		// A result of 0 leaves the charge screen open.
		assertFalse(charge.isFinishing());
	}

	@Test
	public void aPaidCheckoutStopsAtTheSignatureCheck() throws Exception {
		InAppBillingActivity activity = buyWithInAppBilling(openCharge());
		// This is set before the checkout screen is built, so this checkout is the paid one.
		MarketBillingService.markNextCheckoutPaid();
		Intent checkout = shadowOf(activity).getNextStartedActivityForResult().intent;
		Robolectric.buildActivity(MarketCheckoutActivity.class, checkout).setup();
		// Unlike checkout(), the broadcasts are handed over one at a time so the state between
		// them can be checked.
		shadowOf(Looper.getMainLooper()).idle();

		// RESPONSE_CODE OK leaves the activity open; IN_APP_NOTIFY asks for the purchase with a nonce
		billing.onStart(nextBroadcastStart(), ++startId);
		billing.onStart(nextBroadcastStart(), ++startId);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.scheduler); // 8198 started the 60 s timer
		assertFalse(activity.isFinishing());

		Intent stateChanged = nextBroadcastStart();
		assertEquals("com.android.vending.billing.PURCHASE_STATE_CHANGED", stateChanged.getAction());
		assertTrue(stateChanged.getStringExtra("inapp_signed_data").contains("token-1,1331,A1,8"));
		// the licence key is the publisher's, and this project has none: the check refuses
		assertThrows(IllegalArgumentException.class, () -> billing.onStart(stateChanged, ++startId));
		assertFalse(activity.isFinishing());

		// Running the timeout task directly gives its result, 112, without waiting out the timer.
		new ActivityTimeoutTask(activity).run();
		assertEquals(112, shadowOf(activity).getResultCode());
	}

	@Test
	public void emptySignedDataAndSignatureComeBackAsVerifyErrors() throws Exception {
		InAppBillingActivity activity = buyWithInAppBilling(openCharge());
		Intent stateChanged = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
		// Signed data with no signature yields result 107 and the empty-signature error.
		billing.onStart(stateChanged.putExtra("inapp_signed_data", "{}"), ++startId);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(107, shadowOf(activity).getResultCode());
		assertEquals(PurchaseErrors.fromVerifyError(VerifyResult.SIGNATURE_EMPTY_ERROR), PurchaseErrors.getErrorCode());

		close(activity);
		activity = buyWithInAppBilling(openCharge());
		// With neither extra the empty-JSON error is reported, so the data is checked before the
		// signature.
		billing.onStart(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED"), ++startId);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PurchaseErrors.fromVerifyError(VerifyResult.JSON_EMPTY_ERROR), PurchaseErrors.getErrorCode());
	}

	@Test
	public void billingUnsupportedFinishesWith102() throws Exception {
		MarketBillingService.setBillingSupported(false);
		ChargeCoinActivity charge = openCharge();
		InAppBillingActivity activity = buyWithInAppBilling(charge);
		assertEquals(102, shadowOf(activity).getResultCode());
		returnResult(charge, activity);
		// The charge screen then shows the other-error message with that code.
		assertErrorDialog(charge, R.string.error_dialog_msg_other_error, 0x7FC00003);
	}

	@Test
	public void responseCodesMapToResults() throws Exception {
		// Each pair holds a Market response code and the expected activity result; code 1 gives 0,
		// the same result as an unpaid checkout.
		int[][] cases = {{2, 101}, {3, 102}, {4, 103}, {1, 0}, {6, 104}, {5, 105}};
		for (int[] c : cases) {
			InAppBillingActivity activity = buyWithInAppBilling(openCharge());
			// Message 8200 carries the BillingResult ordinal in arg1.
			new BillingResponseHandler(activity).handleMessage(Message.obtain(null, 8200, BillingResult.fromCode(c[0]).ordinal(), 0));
			assertEquals("code " + c[0], c[1], shadowOf(activity).getResultCode());
			// Each activity is closed before the next one so the service no longer answers it.
			close(activity);
		}
	}

	@Test
	public void webApiErrorsMapToResults() throws Exception {
		InAppBillingActivity activity = buyWithInAppBilling(openCharge());
		// Message 16385 carries a PurchaseResult ordinal in arg1 and, for an HTTP error, the
		// status in arg2.
		new BillingResponseHandler(activity).handleMessage(Message.obtain(null, 16385, PurchaseResult.HTTP_SERVER_ERROR.ordinal(), 404));
		assertEquals(108, shadowOf(activity).getResultCode());
		assertEquals(0x7FC10194, PurchaseErrors.getErrorCode());

		close(activity);
		activity = buyWithInAppBilling(openCharge());
		Message json = Message.obtain(null, 16385, PurchaseResult.JSON_RESULT_ERROR.ordinal(), 0);
		Bundle data = new Bundle();
		// A JSON error passes its code under ggeeWebApiJsonError in the message's data bundle.
		data.putString("ggeeWebApiJsonError", "P70");
		json.setData(data);
		new BillingResponseHandler(activity).handleMessage(json);
		assertEquals(109, shadowOf(activity).getResultCode());
		assertEquals(0x7FC20046, PurchaseErrors.getErrorCode());
	}

	@Test
	public void theRouterAnswersEachRequestOnce() throws Exception {
		InAppBillingActivity activity = buyWithInAppBilling(openCharge());
		// the purchase request registered itself under the Market's request id; an unknown id is dropped
		ResponseRouter.dispatchResult(-5L, BillingResult.RESULT_ERROR.ordinal());
		// The looper is idled so that any answer to the unknown id would have reached the activity
		// by now.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		checkout(activity);
		// The real request is still answered after the dropped one and ends with result 0.
		assertEquals(0, shadowOf(activity).getResultCode());
	}
}
