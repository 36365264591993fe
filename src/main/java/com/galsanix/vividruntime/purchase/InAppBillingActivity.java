/*
 * Runs a coin purchase through a bound InAppBillingService using Messenger messages. onCreate
 * validates coinId, itemCode and settlementType from the intent and then binds. onServiceConnected
 * sends message 4097 carrying replyMessenger, followed by message 8193, and replies arrive in
 * BillingResponseHandler. requestPurchase and launchBuyIntent are static entry points that act on
 * a given activity, and every send failure records SERVICE_ERROR and ends the activity with result
 * 111. onDestroy sends 33282 and unbinds, and both finish methods shut down the scheduler first.
 */
package com.galsanix.vividruntime.purchase;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.galsanix.vividruntime.launcher.DebugLog;
import com.galsanix.vividruntime.purchase.google.BillingResult;
import com.galsanix.vividruntime.purchase.google.InAppBillingService;
import com.ggee.vividruntime.gg_1331.R;

import java.util.concurrent.ScheduledExecutorService;

public class InAppBillingActivity extends PurchaseActivityBase implements ServiceConnection {

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; unbindBillingService
	 * checks it before sending.
	 */
	Messenger serviceMessenger;
	private Messenger replyMessenger;
	/**
	 * True only between a successful bindService and unbindBillingService, so unbinding happens at
	 * most once.
	 */
	private boolean bound;
	
	private Handler handler = new BillingResponseHandler(this);
	
	int coinId;
	String settlementType;
	String itemCode;
	ScheduledExecutorService scheduler;
	
	// 応答BundleのRESPONSE_CODEを変換する
	static BillingResult getResponseCode(Bundle bundle) {
		// A bundle without RESPONSE_CODE yields -1, which is passed to BillingResult.fromCode like
		// any other code.
		return BillingResult.fromCode(bundle.getInt("RESPONSE_CODE", -1));
	}
	
	final void unbindBillingService() {
		// The null check skips the message when the service has already disconnected, but the
		// binding itself is still released.
		if( bound ) {
			if( null != serviceMessenger ) {
				Message msg = Message.obtain(null, 33282);
				msg.replyTo = replyMessenger;
				try {
				    serviceMessenger.send(msg);
				} catch (RemoteException e) {
					PurchaseErrors.setErrorCode(PurchaseErrors.fromNetworkError(ErrorType.SERVICE_ERROR));
					finishWithResult(111);		
				}
			}
			unbindService(this);
			bound = false;
		}
	}
	
	// BillingServiceへ購入要求を送る
	static void requestPurchase(InAppBillingActivity activity) {
		// For coinId 12 this gives "gcoin_12".
		String itemId = "gcoin_" + Integer.toString(activity.coinId);
		Bundle bundle = new Bundle();
		bundle.putString("itemId", itemId);
		// The fields are joined with commas in this order: access token, service id, item code,
		// settlement type. For example, token "t", service 3, item "A1" and type "8" give
		// "t,3,A1,8".
		bundle.putString("developerPayload", getAccessToken() + "," + getServiceId() + "," + activity.itemCode + "," + activity.settlementType);
		Message msg = Message.obtain(null, 8194);
		msg.setData(bundle);
		try {
			activity.serviceMessenger.send(msg);
		} catch (RemoteException e) {
			PurchaseErrors.setErrorCode(PurchaseErrors.fromNetworkError(ErrorType.SERVICE_ERROR));
			activity.finishWithResult(111);
		}
	}
	
	/**
	 * Starts the purchase flow with an empty fill-in Intent and no flag changes. On failure the
	 * activity ends with result 111 and false is returned.
	 */
	private boolean startBuyIntent(PendingIntent purchaseIntent) {
		try {
			startIntentSender(
					purchaseIntent.getIntentSender(), 
					new Intent(),
					0,
					0,
					0
					);
		} catch (IntentSender.SendIntentException e) {
			PurchaseErrors.setErrorCode(PurchaseErrors.fromNetworkError(ErrorType.SERVICE_ERROR));
			finishWithResult(111);
			return false;
		}
		return true;
	}
	
	static boolean launchBuyIntent(InAppBillingActivity activity, PendingIntent purchaseIntent) {
		return activity.startBuyIntent(purchaseIntent);
	}
	
	@Override
	public final void finishWithResult(int resultCode) {
		// The scheduler is shut down before finishing so it accepts no new tasks afterwards; the
		// isShutdown check makes repeated calls harmless.
		if( null != scheduler && !scheduler.isShutdown() ) {
			scheduler.shutdown();
			DebugLog.log("mScheduler.shutdown()");
		}
		super.finishWithResult(resultCode);
	}
	
	@Override
	public final void finishWithResultIntent(int resultCode, Intent intent) {
		if( null != scheduler && !scheduler.isShutdown() ) {
			scheduler.shutdown();
			DebugLog.log("mScheduler.shutdown()");
		}
		super.finishWithResultIntent(resultCode, intent);
	}
	
	@Override
	/** 戻るボタン押下時の処理を行わないようにする */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event, back included, is consumed, so the user cannot leave by key while
		// billing runs.
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.log("onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_wait);
		
		Intent intent = getIntent();
		
		// -1 is the default when the extra is absent, so a coin id of -1 also counts as missing.
		int coinId = intent.getIntExtra("coinId", -1);
		boolean valid_coinId = false;
		if( -1 != coinId ) {
			this.coinId = coinId;
			valid_coinId = true;
		}
	
		String itemCode = intent.getStringExtra("itemCode");
		boolean valid_itemCode = false;
		if( null != itemCode && 0 != itemCode.length() ){
			this.itemCode = itemCode;
			valid_itemCode = true;
		}

		String settlementType = intent.getStringExtra("settlementType");
		boolean valid_settlementType = false;
		if( null != settlementType && 0 != settlementType.length() ){
			this.settlementType = settlementType;
			valid_settlementType = true;
		}

		// BillingServiceセットアップ
		if( valid_coinId && valid_itemCode && valid_settlementType ) {
			// BillingService用Messenger
			replyMessenger = new Messenger(handler);
			// replyMessenger must exist before binding, because onServiceConnected attaches it to
			// message 4097. bound is set on binding, so onDestroy unbinds even before the service
			// connects.
			bound = bindService(
					new Intent(getApplicationContext(), InAppBillingService.class),
					this,
					BIND_AUTO_CREATE);
		} else {
			// Result 111 makes ChargeCoinActivity fade back in and show dialog 1014.
			PurchaseErrors.setErrorCode(PurchaseErrors.fromNetworkError(ErrorType.EXTRA_INVALD));
			finishWithResult(111);
		}
	}
	
	@Override
	public void onDestroy() {
		DebugLog.log("onDestroy()");
		super.onDestroy();
		// Unbinding after super.onDestroy still sends 33282 if the service is connected.
		unbindBillingService();
	}
	
	@Override
	public void onResume() {
		DebugLog.log("onResume()");
		super.onResume();
    }
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		DebugLog.log("onServiceConnected()");
		serviceMessenger = new Messenger(service);
		// replyTo lets the service answer into BillingResponseHandler through replyMessenger.
		Message msg = Message.obtain(null, 4097);
		msg.replyTo = replyMessenger;
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			PurchaseErrors.setErrorCode(PurchaseErrors.fromNetworkError(ErrorType.SERVICE_ERROR));
			finishWithResult(111);
			return;
		}
		// Sent only if 4097 went out; a failure here also ends with result 111.
		msg = Message.obtain(null, 8193);
		try {
		    serviceMessenger.send(msg);
		} catch (RemoteException e) {
			PurchaseErrors.setErrorCode(PurchaseErrors.fromNetworkError(ErrorType.SERVICE_ERROR));
			finishWithResult(111);		
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		DebugLog.log("onServiceDisconnected()");
		// bound stays true, so onDestroy still calls unbindService.
		serviceMessenger = null;
	}
}
