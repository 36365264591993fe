/*
 * Runs a web payment. After checking the network and the coinId, settlementType and itemCode
 * extras, it POSTs a form to the purchase page in a WebView and waits for the page to call back
 * through JsObj under the name "vividruntime". A result of "1" marks the purchase as succeeded and
 * starts a WebJsPostRunnable on a new thread; "2" just finishes, and any other value finishes with
 * result 201 and a FAILED error code. The back key never closes the screen directly; it can only
 * open the exit confirmation dialog.
 */
package com.galsanix.vividruntime.purchase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galsanix.vividruntime.launcher.DebugLog;
import com.galsanix.vividruntime.util.DeviceTokenFetcher;
import com.galsanix.vividruntime.util.NetworkUtil;
import com.ggee.vividruntime.gg_1331.R;

/**
 * ウェブ課金アクティビティクラス<br/>
 * 
 * WebにPOST送信して決済を実行させる
 * 
 */
public class WebPurchaseActivity extends PurchaseActivityBase {

	/**
	 * Created along with the activity on the main thread, so it posts to the UI thread; JsObj
	 * hands it to DeviceTokenFetcher.
	 */
	Handler handler = new Handler(); // 待機表示用

	String itemCode = null;

	private int coinId;

	private String settlementType;

	boolean requesting = false;

	/**
	 * Set by JsObj when the page reports a successful purchase.
	 */
	boolean purchaseSucceeded = false;

	WebView webView;

	/**
	 * 購入成功後に実行するタスク
	 */
	PurchaseTask purchaseTask;

	int lastHttpCode;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (KeyEvent.ACTION_UP == event.getAction()) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Releasing back always returns true, so it never reaches the default finish. The
				// exit dialog 0 opens only while requesting is set or while a purchase task exists
				// that is not running, that is, pending or finished.
				if (this.requesting || (null != this.purchaseTask && AsyncTask.Status.RUNNING != this.purchaseTask.getStatus())) {
					this.showDialog(0);
				}
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.purchase_web);

		ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (NetworkUtil.isConnected(cm)) {

			Intent intent = getIntent();

			coinId = intent.getIntExtra("coinId", -1);
			settlementType = intent.getStringExtra("settlementType");
			itemCode = intent.getStringExtra("itemCode");
			// -1 is the getIntExtra default, so a missing coinId fails this check just like a null
			// or empty string extra; the screen then finishes with result 2 without loading
			// anything.
			boolean isExtraOk = !(-1 == coinId || settlementType == null || settlementType.length() == 0 || itemCode == null || itemCode.length() == 0);
			if (!isExtraOk) {
				PurchaseErrors.setErrorCode(PurchaseErrors
						.fromNetworkError(ErrorType.EXTRA_INVALD));
				this.finishWithResult(2);
			} else {

				// リクエストヘッダ設定
				String localeStr = getResources().getConfiguration().locale
						.toString();
				String lang = localeStr.substring(0, 2);
				TelephonyManager tm = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				String hni = NetworkUtil.getHni(tm);
				// getLine1Number may return null, which becomes an empty ctn value.
				String number = tm.getLine1Number(); // 電話番号取得
				if (number == null) {
					number = "";
				}

				hni = hni.substring(0, 6); // HNIのMCCとMNCで全体ひとまとまりなので

				String postData = "accessToken=" + getAccessToken();
				postData += "&lang=" + lang;
				postData += "&hni=" + hni;
				postData += "&coinProductId=" + coinId;
				postData += "&payment=" + settlementType;
				// Only settlement type "4" sends the phone number as ctn; other types leave it
				// out.
				if ("4".equals(settlementType)) {
					postData += "&ctn=" + number;
				}
				webView = (WebView) this.findViewById(R.id.web_view);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.addJavascriptInterface(new JsObj(this), "vividruntime");
				webView.setWebViewClient(new PurchaseWebViewClient(this));
				webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

				DebugLog.log("REQUEST_URL=https://store.example/game/1.0.0/view/coin/purchaseTop.html");

				// The form goes out as the request body; getBytes encodes it with the platform
				// default charset.
				webView.postUrl("https://store.example/game/1.0.0/view/coin/purchaseTop.html",
						postData.getBytes());
			}
		} else {
			PurchaseErrors.setErrorCode(PurchaseErrors.fromErrorType(PurchaseErrorType.NETWORK_CONNECTION));
			// 接続エラーダイアログ
			showDialog(1001);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		if (this.isFinishing()) {
			return null;
		}
		// Base dialogs are built first so the 1000-series ids still work; id 0 then replaces that
		// result with the exit confirmation, whose Yes goes to FinishOnClickListener and whose No
		// only dismisses.
		dlg = super.onCreateDialog(id);
		if (id == 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.billing_finish_message);
			builder.setCancelable(false);

			builder.setOnKeyListener(new ExitDialogKeyListener(this));
			builder.setPositiveButton(getString(R.string.Main_Yes),
					new FinishOnClickListener(this));
			builder.setNegativeButton(getString(R.string.Main_No), null);
			dlg = builder.create();
		}

		return dlg;
	}

	/** for JavaScript Interface */
	static class JsObj {

		/** アクティビティインスタンス */
		final WebPurchaseActivity activity;

		JsObj(WebPurchaseActivity activity) {
			this.activity = activity;
		}

		/**
		 * 購入画面を閉じるメソッド
		 */
		@JavascriptInterface
		public void close() {
			DebugLog.log("JsObj:close()");
			// Once result("1") has set purchaseSucceeded, the page can no longer close the screen
			// through this call.
			if(!activity.purchaseSucceeded){
				activity.finish();
			}
		}

		/**
		 * PayPalのDeviceTokenを返す
		 */
		@JavascriptInterface
		public String getDeviceTokenForPayPal() {
			DebugLog.log("JsObj:getDeviceTokenForPayPal()");
			// Any exception from the fetch is swallowed, and the page receives an empty string.
			try {
				DeviceTokenFetcher fetcher = new DeviceTokenFetcher();
				return fetcher.getDeviceToken(activity.handler, activity.getApplicationContext(), activity.getString(R.string.main_wait_message));
			} catch (Exception e) {
			}
			return "";
		}

		/**
		 * 購入画面から戻ってきたときの処理
		 * @param result 処理結果、1:成功,2:終了,それ以外:失敗
		 */
		@JavascriptInterface
		public void result(String result) {
			DebugLog.log("JsObj:result()=" + result);
			if ("1".equals(result)) {
				activity.purchaseSucceeded = true;
				DebugLog.log("mIsPurchaseSucceeded=" + activity.purchaseSucceeded);
				// The flag is set before the thread starts, so a close() arriving afterwards is
				// ignored.
				new Thread(new WebJsPostRunnable(this)).start();
			} else if ("2".equals(result)) {
				activity.purchaseSucceeded = false;
				DebugLog.log("mIsPurchaseSucceeded=" + activity.purchaseSucceeded);
				activity.finish();
			} else {
				activity.purchaseSucceeded = false;
				DebugLog.log("mIsPurchaseSucceeded=" + activity.purchaseSucceeded);
				PurchaseErrors.setErrorCode(PurchaseErrors.fromErrorType(PurchaseErrorType.FAILED));
				// Any value other than "1" or "2", including null, ends with result 201 after a
				// FAILED error code is stored.
				activity.finishWithResult(201);
			}
		}
	}
}
