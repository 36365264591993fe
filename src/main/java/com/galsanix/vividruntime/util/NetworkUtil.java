/*
 * Static helpers over platform services: connectivity state, the subscriber id, a shared dialog
 * icon, and string settings stored per named SharedPreferences file in private mode.
 */
package com.galsanix.vividruntime.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state, the subscriber's home network id, dialog set-up and the app's saved settings.
 */
public final class NetworkUtil {
	private NetworkUtil() {}

	/** @return true when the active network is connected */
	public static boolean isConnected(ConnectivityManager cm) {
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which reads as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * @return the subscriber id (IMSI), whose head is the HNI: the MCC and MNC of the home network
	 */
	public static String getHni(TelephonyManager tm) {
		return tm.getSubscriberId();
	}

	/** Gives a dialog of the app its common look. */
	public static void initDialogBuilder(AlertDialog.Builder builder) {
		builder.setIcon(android.R.drawable.ic_dialog_info);
	}

	/** Saves one setting in the named preferences file. */
	public static void savePreference(Context context, String key, String value, String prefsName) {
		// commit writes synchronously, and its success flag is not passed back to the caller.
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** @return the setting savePreference saved under key, or null when there is none */
	public static String getSecurePreference(Context context, String key, String prefsName) {
		// The null default lets callers tell an unset key apart, as the update service does with
		// its check date.
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
	}
}
