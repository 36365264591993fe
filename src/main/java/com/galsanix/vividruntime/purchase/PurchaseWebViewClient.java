/*
 * Drives the purchase page WebView of WebPurchaseActivity. Web and file URLs load in the WebView,
 * and any other scheme is handed to an ACTION_VIEW intent. When a page finishes, the client either
 * reveals the WebView by hiding the progress area or, after an error reported during the load,
 * stores a network error code and opens a dialog. It also toggles the activity's requesting flag:
 * false when a page starts, true when it finishes.
 */
package com.galsanix.vividruntime.purchase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsanix.vividruntime.launcher.DebugLog;
import com.ggee.vividruntime.gg_1331.R;

/**
 * WebView client of the purchase page.
 *
 */
final class PurchaseWebViewClient extends WebViewClient {
    private WebPurchaseActivity activity;

    private boolean pageLoadSucceeded;

    PurchaseWebViewClient(WebPurchaseActivity activity) {
        this.activity = activity;
        pageLoadSucceeded = true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        // onPageFinished reads this flag to choose between showing the page and the error dialog.
        pageLoadSucceeded = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        DebugLog.log("shouldOverrideUrlLoading:" + url);

        if (url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("file://")) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        try {
            activity.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // Ignore if no activity can handle the URL.
        }
        // Returning true tells the WebView not to load the URL itself, even when no app handled
        // the intent.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        DebugLog.log("MyWebViewClient:onPageFinished():url=" + url);
        if (pageLoadSucceeded) {
            // While purchaseTask is set, the progress area stays visible and the WebView stays
            // hidden.
            if (activity.purchaseTask == null) {
                activity.findViewById(R.id.progressbar_area).setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                view.requestFocus(View.FOCUS_DOWN);
            }
        } else {
            PurchaseErrors.setErrorCode(PurchaseErrors.fromNetworkError(ErrorType.NETWORK_COMMUNICATION));
            activity.showDialog(1000);
        }
        activity.requesting = true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.requesting = false;
    }

}
