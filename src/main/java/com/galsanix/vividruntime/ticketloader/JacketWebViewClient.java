/*
 * WebViewClient for the jacket screen. At each page start it sizes the menu bar and banner views
 * by whether the URL ends in /menu.html, toggles the jacket and adSense banners to match, then
 * saves a value built from the page's cookies. Load errors show a localized error page once, then
 * plain text. Links that are neither http nor file go to an external ACTION_VIEW intent.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galsanix.vividruntime.util.CookieUrlBuilder;
import com.galsanix.vividruntime.util.NetworkUtil;
import com.galsanix.vividruntime.launcher.AdSense;
import com.galsanix.vividruntime.launcher.Jacket;

/**
 * Webview の中をロードする
 */
final class JacketWebViewClient extends WebViewClient {

    private TextView menuBar;
    private Context context;
    private Jacket jacket;
    private TextView bannerView; //banner表示用
    private AdSense adSense;
    /**
     * Set on the first load error and never cleared, so a later error, including one from the
     * error page itself, shows plain text instead of reloading that page.
     */
    private boolean errorShown = false;

    public boolean isErrorShown() {
        return errorShown;
    }

    public JacketWebViewClient(Context context, TextView textView, Jacket jacket,
    	TextView bannerView,AdSense adSense) {
        this.context = context;
        this.menuBar = textView;
        this.jacket = jacket;
        this.bannerView = bannerView;
        this.adSense = adSense;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // 再送信する
        resend.sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        // Clearing history here means Back cannot return to pages visited before a local file
        // page.
        if(url.startsWith("file")) {
            view.clearHistory();
        }
        
        if(this.adSense != null ) {
            this.bannerView.setBackgroundColor(Color.BLACK);//bkの色を変える
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        if (this.menuBar != null) {

            // Example: a URL ending in /menu.html gives a 60-pixel menu bar and turns the jacket
            // banner on; any other URL collapses the bar to 0 and turns it off.
            if (url.endsWith("/menu.html")) {
                this.menuBar.setHeight(60);

                if (this.jacket != null && !this.jacket.isDrawBanner()) {
                    this.jacket.drawBanner(true);
                }

            } else {
                this.menuBar.setHeight(0);

                if (this.jacket != null && this.jacket.isDrawBanner()) {
                    this.jacket.drawBanner(false);
                }
            }
        }

        if (this.bannerView != null) {

            if (url.endsWith("/menu.html")) {
                // Reset to 0 first, so without adSense the banner view stays collapsed even on the
                // menu page.
                this.bannerView.setHeight(0);

                if (this.adSense != null) {
                    this.bannerView.setHeight(this.adSense.getBannerHeight()); //相当距離をとっておく。
                    this.adSense.showBanner();
                }

            } else {
                this.bannerView.setHeight(0);

                if (this.adSense != null) {
                    this.adSense.hideBanner();
                }
            }
        }

        String gameServerUrl = "https://service.example/app/gs/1.0.0/";
        // Cookies are looked up for the page URL, while the saved value is built from the fixed
        // game server URL and that page URL.
        String cookie = CookieManager.getInstance().getCookie(url);

        if (cookie != null) {
            String ret = CookieUrlBuilder.build(gameServerUrl, url);
            CookieSyncManager.getInstance().sync();

            try {
                // An empty result is not saved; any exception here, including one from a null
                // result, is swallowed.
                if (ret.length() != 0) {

                    NetworkUtil.savePreference(
                    		this.context,
                            "local_lsik",
                            ret,
                            "nvme0oda4tyu3gjs"
                    );
                }
            } catch (Exception e) {
            }
        }
    }
    	
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (!errorShown) {
            view.loadUrl(LocaleUrlResolver.resolve(
                    this.context,
                    "file:///android_asset/webview/%locale%/view/error.html"
            ));
        } else {
            view.loadData("ERROR: Please back key", "text/plain", "utf8");
        }
        this.errorShown = true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // http, https and file URLs keep the default handling and load in the WebView; other
        // schemes go to an external app.
        if (url.startsWith("http") || url.startsWith("file")) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            this.context.startActivity(intent);
        } catch (Exception e) {
        }
        // True even when no app could take the intent, so the WebView never loads such a URL
        // itself.
        return true;
    }

}
