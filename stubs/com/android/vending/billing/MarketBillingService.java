package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Market's billing service (a billing service, not to be had here): bound with
 * "com.android.vending.billing.MarketBillingService.BIND", its binder is an IMarketBillingService.Stub that answers the
 * four BILLING_REQUESTs from the request bundle, and it reports back with the Market's broadcasts.
 *
 * It answers unpaid: a checkout ({@link MarketCheckoutActivity}) ends in RESULT_USER_CANCELED
 * unless a test's own call to {@link #markNextCheckoutPaid()} marks it paid. It holds no
 * publisher key, so what it signs never verifies.
 */
public class MarketBillingService extends Service {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_DEVELOPER_ERROR = 5;

	private static long nextRequestId = 1;
	private static int nextOrder = 1;
	private static boolean billingSupported = true;
	private static boolean nextCheckoutPaid;
	/** Checkouts under way by request id: item id, developer payload, package. */
	private static final Map<Long, String[]> checkouts = new HashMap<>();
	/** Purchases not yet confirmed, by notification id: the order JSON. */
	private static final Map<String, JSONObject> notifications = new HashMap<>();

	/** A test's own call: the next checkout is paid. */
	public static synchronized void markNextCheckoutPaid() {
		nextCheckoutPaid = true;
	}

	/** A test's own call: whether CHECK_BILLING_SUPPORTED answers supported. */
	public static synchronized void setBillingSupported(boolean supported) {
		billingSupported = supported;
	}

	private final IMarketBillingService.Stub binder = new IMarketBillingService.Stub() {
		@Override
		public Bundle sendBillingRequest(Bundle request) {
			return answer(MarketBillingService.this, request);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	static synchronized Bundle answer(Context context, Bundle request) {
		Bundle response = new Bundle();
		long requestId = nextRequestId++;
		response.putLong("REQUEST_ID", requestId);
		String packageName = request.getString("PACKAGE_NAME");
		String type = String.valueOf(request.getString("BILLING_REQUEST"));
		switch (type) {
		case "CHECK_BILLING_SUPPORTED":
			response.putInt("RESPONSE_CODE", billingSupported ? RESULT_OK : RESULT_BILLING_UNAVAILABLE);
			return response;
		case "REQUEST_PURCHASE": {
			checkouts.put(requestId, new String[] {request.getString("ITEM_ID"),
					request.getString("DEVELOPER_PAYLOAD", ""), packageName});
			Intent checkout = new Intent(context, MarketCheckoutActivity.class).putExtra("request_id", requestId);
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, (int) requestId,
					checkout, PendingIntent.FLAG_IMMUTABLE));
			response.putInt("RESPONSE_CODE", RESULT_OK);
			return response;
		}
		case "GET_PURCHASE_INFORMATION": {
			response.putInt("RESPONSE_CODE", RESULT_OK);
			JSONArray orders = new JSONArray();
			for (String id : request.getStringArray("NOTIFY_IDS")) {
				if (notifications.containsKey(id)) {
					orders.put(notifications.get(id));
				}
			}
			String signedData;
			try {
				signedData = new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", orders).toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			broadcast(context, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
					.putExtra("inapp_signed_data", signedData)
					.putExtra("inapp_signature", Base64.encodeToString("unsigned".getBytes(), Base64.NO_WRAP)), packageName);
			respond(context, requestId, RESULT_OK, packageName);
			return response;
		}
		case "CONFIRM_NOTIFICATIONS":
			for (String id : request.getStringArray("NOTIFY_IDS")) {
				notifications.remove(id);
			}
			response.putInt("RESPONSE_CODE", RESULT_OK);
			respond(context, requestId, RESULT_OK, packageName);
			return response;
		default:
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}
	}

	/** Ends the checkout of requestId: paid when a test marked it so, else cancelled. */
	static synchronized void checkout(Context context, long requestId) {
		String[] purchase = checkouts.remove(requestId);
		if (purchase == null) {
			return;
		}
		boolean paid = nextCheckoutPaid;
		nextCheckoutPaid = false;
		respond(context, requestId, paid ? RESULT_OK : RESULT_USER_CANCELED, purchase[2]);
		if (!paid) {
			return;
		}
		String notifyId = "notify-" + requestId;
		try {
			notifications.put(notifyId, new JSONObject()
					.put("notificationId", notifyId)
					.put("orderId", "order-" + nextOrder++)
					.put("packageName", purchase[2])
					.put("productId", purchase[0])
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("developerPayload", purchase[1]));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		broadcast(context, new Intent("com.android.vending.billing.IN_APP_NOTIFY")
				.putExtra("notification_id", notifyId), purchase[2]);
	}

	private static void respond(Context context, long requestId, int code, String packageName) {
		broadcast(context, new Intent("com.android.vending.billing.RESPONSE_CODE")
				.putExtra("request_id", requestId).putExtra("response_code", code), packageName);
	}

	private static void broadcast(Context context, Intent intent, String packageName) {
		context.sendBroadcast(intent.setPackage(packageName));
	}
}
