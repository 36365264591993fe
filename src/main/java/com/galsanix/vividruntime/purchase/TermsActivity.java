/*
 * Shows the terms page in a WebView when the network is up, passing service ID, language and HNI
 * as query parameters, and lets the page close the screen through a JavaScript close call. With no
 * network, it sets a connection error code and shows dialog 1001.
 */
package com.galsanix.vividruntime.purchase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galsanix.vividruntime.launcher.DebugLog;
import com.galsanix.vividruntime.util.NetworkUtil;
import com.ggee.vividruntime.gg_1331.R;

/**
 * 利用規約のactivyティクラス
 *
 */
public class TermsActivity extends PurchaseActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.purchase_web);

		ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (NetworkUtil.isConnected(cm)) {
			WebView webView = (WebView)this.findViewById(R.id.web_view);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			// The page script reaches JsObj under the name "vividruntime".
			webView.addJavascriptInterface(new JsObj(this), "vividruntime");
			webView.setWebViewClient(new TermsWebViewClient(this));
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

			String localeStr = getResources().getConfiguration().locale.toString();
			// The language is the first two characters of the locale string, for example "ja" from
			// "ja_JP".
			String lang = localeStr.substring(0, 2);
			TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			// The HNI string needs at least six characters for the substring below, or the
			// substring call throws.
			String hni = NetworkUtil.getHni(tm);
			hni = hni.substring(0, 6);	//HNIのMCCとMNCで全体ひとまとまりなので
			
			String postData = "serviceId=" + getServiceId();
			postData += "&lang=" + lang;
			postData += "&hni=" + hni;

			// The parameters travel in the query string of a GET request, unlike the POST body
			// used by the purchase screen.
			String url = "https://store.example/game/1.0.0/view/coin/redirectToTos.html?" + postData;
			DebugLog.log("url=" + url);
			webView.loadUrl(url);

		} else {
			PurchaseErrors.setErrorCode(PurchaseErrors.fromNetworkError(ErrorType.NETWORK_CONNECTION));
			// 接続エラーダイアログ
			showDialog(1001);
		}
	}

	/** for JavaScript Interface */
	static class JsObj {

		/** アクティビティインスタンス */
		final TermsActivity activity;

		JsObj(TermsActivity activity) {
			this.activity = activity;
		}

		/**
		 * 利用規約を閉じるメソッド
		 */
		@JavascriptInterface
		public void close() {
			// JavaScript interface methods are called on a WebView background thread; finish ends
			// the terms screen and returns to the activity that opened it.
			activity.finish();
		}
	}
}
