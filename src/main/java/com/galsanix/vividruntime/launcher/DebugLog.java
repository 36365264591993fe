/*
 * Writes debug messages to the Android log at debug level, every one under the same fixed tag,
 * through a single static method.
 */
package com.galsanix.vividruntime.launcher;

import android.util.Log;

/**
 * The app's debug log: every line goes to android.util.Log under one tag.
 */
public final class DebugLog {
	private static final String TAG = "VIVIDRuntime";

	private DebugLog() {}

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
