/*
 * Test helpers that pump Robolectric's main looper while the app's worker threads run, and that
 * search the broadcasts an application has sent.
 */
package com.galsanix.vividruntime;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, half a second of its clock a pass, while the app's threads work. */
public final class Loops {
	private Loops() {}

	/**
	 * 400 passes of 500 ms give 200 s of looper time, plus at least 2 s of real sleep, before the
	 * test fails.
	 */
	public static void runUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(5);
		}
		fail("timed out");
	}

	/** @return whether the app sent a broadcast of that action */
	public static boolean broadcast(Application app, String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}
}
