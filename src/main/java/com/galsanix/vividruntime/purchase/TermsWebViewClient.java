package com.galsanix.vividruntime.purchase;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsanix.vividruntime.launcher.DebugLog;
import com.ggee.vividruntime.gg_1331.R;

final class TermsWebViewClient extends WebViewClient {
	private TermsActivity activity;
	/**
	 * Any received error sets this false and nothing sets it back, so every later onPageFinished
	 * takes the error path.
	 */
	private boolean loadSucceeded = true;
	
	TermsWebViewClient(TermsActivity activity) {
		this.activity = activity;
	}
	
	
	/**
	 * Hides the progress bar and shows the page, or shows an error dialog
	 * if loading failed.
	 */
	@Override
	public void onPageFinished(WebView webview, String url) {
		if (this.loadSucceeded) {
			this.activity.findViewById(R.id.progressbar_area).setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			webview.requestFocus(View.FOCUS_DOWN);
		} else {
			// The progress area is hidden either way. On failure the WebView stays hidden and
			// dialog 1000 is shown.
			this.activity.findViewById(R.id.progressbar_area).setVisibility(View.GONE);
			PurchaseErrors.setErrorCode(PurchaseErrors.fromNetworkError(ErrorType.NETWORK_COMMUNICATION));
			this.activity.showDialog(1000);
		}
	}

	/**
	 * Records error.
	 */
	@Override
	public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
		this.loadSucceeded = false;
	}
	
	/**
	 * Intercepts external web links.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		DebugLog.log("shouldOverrideUrlLoading:" + url);
	    // http, https and file links are left to the WebView's default handling. Any other scheme
	    // goes to an external activity.
	    if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {// Web or file link
	    	return super.shouldOverrideUrlLoading(webView, url);
	    } else {// Launch external viewer
	    	try {
				this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				// Ignored when the link cannot be opened
			}
	    }
	    // True stops the WebView from loading the URL, even if no activity could open it.
	    return true;
	}
}
