package com.galsanix.vividruntime.purchase;

import android.webkit.JavascriptInterface;

import com.galsanix.vividruntime.launcher.DebugLog;
import com.galsanix.vividruntime.util.DeviceTokenFetcher;
import com.ggee.vividruntime.gg_1331.R;

/** for JavaScript Interface */
class WebPurchaseActivity$JsObj {

		/** アクティビティインスタンス */
		final WebPurchaseActivity activity;

		WebPurchaseActivity$JsObj(WebPurchaseActivity activity) {
			this.activity = activity;
		}

		/**
		 * 購入画面を閉じるメソッド
		 */
		@JavascriptInterface
		public void close() {
			DebugLog.log("JsObj:close()");
			// A close request from the page is ignored once a successful result has arrived, so
			// the success flow is not cut short.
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
			// Any exception yields an empty string instead of reaching the page.
			try {
				DeviceTokenFetcher fetcher = new DeviceTokenFetcher();
				return fetcher.getDeviceToken(activity.handler, activity.getApplicationContext(), activity.getString(R.string.main_wait_message));
			} catch (Exception e) {
				String error = "getDeviceTokenForPayPal error:" + e.toString();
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
			// "1" starts WebJsPostRunnable on a new thread. "2" finishes without setting a result.
			// Anything else, including null, reports FAILED and finishes with 201.
			if ("1".equals(result)) {
				activity.purchaseSucceeded = true;
				DebugLog.log("mIsPurchaseSucceeded=" + activity.purchaseSucceeded);
				Thread thread = new Thread(new WebJsPostRunnable(this));
				thread.start();
			} else if ("2".equals(result)) {
				activity.purchaseSucceeded = false;
				DebugLog.log("mIsPurchaseSucceeded=" + activity.purchaseSucceeded);
				activity.finish();
			} else {
				activity.purchaseSucceeded = false;
				DebugLog.log("mIsPurchaseSucceeded=" + activity.purchaseSucceeded);
				PurchaseErrors.setErrorCode(PurchaseErrors.fromErrorType(PurchaseErrorType.FAILED));
				activity.finishWithResult(201);
			}
		}
}
