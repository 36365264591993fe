/*
 * Wraps a blocking DeviceTokenSource call between two posts to the given handler, one showing a
 * progress dialog and one dismissing it, and returns the token on the caller's thread.
 */
package com.galsanix.vividruntime.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.paypal.android.DeviceTokenSource;

/**
 * Fetches PayPal's device token for a web page's script, showing a wait message meanwhile.
 */
public final class DeviceTokenFetcher {

	/**
	 * @param handler     the UI thread's handler, which shows and closes the wait message
	 * @param context     the context the token is kept in
	 * @param waitMessage the text shown while the token is fetched
	 * @return the device token
	 */
	public String getDeviceToken(Handler handler, final Context context, final String waitMessage) {
		// A one-element array lets both runnables share the dialog, since captured locals must be
		// final.
		final ProgressDialog[] dialog = new ProgressDialog[1];
		handler.post(new Runnable() {
			@Override
			public void run() {
				dialog[0] = new ProgressDialog(context);
				dialog[0].setMessage(waitMessage);
				dialog[0].show();
			}
		});
		// This runs on the calling thread while the handler's thread shows the dialog.
		String token = DeviceTokenSource.getToken(context);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog[0] != null) {
					dialog[0].dismiss();
				}
			}
		});
		return token;
	}
}
