/*
 * Object exposed to page JavaScript. Most methods only post a handler message with a fixed what
 * code, so the work runs on the handler's thread rather than the WebView's JavaScript bridge
 * thread. Two return values directly instead: the last download error code read from the context,
 * and a device token from DeviceTokenFetcher.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.galsanix.vividruntime.util.DeviceTokenFetcher;
import com.ggee.vividruntime.gg_1331.R;

class VIVIDRuntimeJsObj {
    private Handler mHandler;
    private Context mContext;

    public VIVIDRuntimeJsObj(Handler handler, Context context) {
        mHandler = handler;
        mContext = context;
    }

    @JavascriptInterface
    public void ticket_launchGame() {
        mHandler.sendMessage(mHandler.obtainMessage(10, null));
    }

    @JavascriptInterface
    public void ticket_launchBrowser(String str) {
        // The string argument travels as the message obj.
        mHandler.sendMessage(mHandler.obtainMessage(24, str));
    }

    @JavascriptInterface
    public void ticket_showGameMenu() {
        mHandler.sendMessage(mHandler.obtainMessage(23, null));
    }

    @JavascriptInterface
    public void ticket_showGamecenterWeb() {
        mHandler.sendMessage(mHandler.obtainMessage(22, null));
    }

    @JavascriptInterface
    public void ticket_accountSetting() {
        mHandler.sendMessage(mHandler.obtainMessage(21, null));
    }

    @JavascriptInterface
    public void ticket_downloadRpk() {
        mHandler.sendMessage(mHandler.obtainMessage(30, null));
    }

    @JavascriptInterface
    public int ticket_getDownloadApplicationGetLastErrorCode() {
        // Casts the context, so it must be a TicketLoader or a ClassCastException is thrown here.
        return ((TicketLoader)mContext).getDownloadApplicationLastErrorCode();
    }

    @JavascriptInterface
    public String ticket_getDeviceTokenForPayPal() {
        // Stays empty when fetching throws.
        String token = "";
        try {
            DeviceTokenFetcher fetcher = new DeviceTokenFetcher();
            // Runs synchronously on the bridge thread, handing the fetcher the handler, context
            // and wait-message text.
            token = fetcher.getDeviceToken(mHandler, mContext, mContext.getString(R.string.main_wait_message));
        } catch (Exception e) {
        }
        return token;
    }
    
    @JavascriptInterface
    public void ticket_finish() {
        mHandler.sendMessage(mHandler.obtainMessage(90, null));
    }
    
    @JavascriptInterface
    public void ticket_updateUserInfo(String type, String userId) {
        // A non-numeric type leaves 0, which like any value other than 1, 2 or 3 sends nothing;
        // example: type "2" sends message 61 with userId as obj.
        int deviceType = 0;
        try {
            deviceType = Integer.parseInt(type);
        } catch (Exception ex) {}
        switch(deviceType) {
        case 1:
            mHandler.sendMessage(mHandler.obtainMessage(60, userId));
            break;
        case 2:
            mHandler.sendMessage(mHandler.obtainMessage(61, userId));
            break;
        case 3:
            mHandler.sendMessage(mHandler.obtainMessage(62, userId));
            break;
        default:
            break;
        }
    }
    
    @JavascriptInterface
    public void ticket_deleteGame() {
        mHandler.sendMessage(mHandler.obtainMessage(54, null));
    }
    
    @JavascriptInterface
    public void ticket_versionCheck() {
        mHandler.sendMessage(mHandler.obtainMessage(52, null));
    }
    
    @JavascriptInterface
    public void ticket_playTrialApp(int appId, int trialEndUnusable) {
        // appId and trialEndUnusable travel in arg1 and arg2.
        mHandler.sendMessage(mHandler.obtainMessage(70, appId, trialEndUnusable, null));
    }
    
    @JavascriptInterface
    public void ticket_reTrialApp() {
        // Reuses message 70 with -1 in both args where an app ID and flag would go.
        mHandler.sendMessage(mHandler.obtainMessage(70, -1, -1, null));
    }
}
