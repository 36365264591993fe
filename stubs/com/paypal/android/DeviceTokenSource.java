package com.paypal.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for PayPal's device library (outside code, not to be had here): it hands out the
 * device token PayPal's checkout pages ask for. The token is made once per install and kept.
 */
public final class DeviceTokenSource {
	private DeviceTokenSource() {}

	public static synchronized String getToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("paypal_device", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
		}
		return token;
	}
}
