/*
 * Shows the splash image, centred without cropping, and schedules one SplashTimerTask to fire
 * after SPLASH_MS. The Timer runs on its own thread, so the task reaches the UI through the
 * handler, which is created on the activity's thread.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.ggee.vividruntime.gg_1331.R;

import java.util.Timer;

/**
 * The game's splash: shows the splash art, then a Timer runs SplashTimerTask, whose
 * SplashRunnable starts the game in the runtime with this screen's extras and closes it.
 */
public class GameMenuSplash extends Activity {
	/** How long the splash shows, in ms. */
	static final long SPLASH_MS = 1500;

	/** The splash's UI thread handler, which SplashTimerTask posts to. */
	final Handler handler = new Handler();
	private final Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView splash = new ImageView(this);
		splash.setImageResource(R.drawable.splash);
		splash.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		setContentView(splash);
		timer.schedule(new SplashTimerTask(this), SPLASH_MS);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the Timer drops a task that has not yet fired when the screen closes early,
		// and ends the Timer's thread.
		timer.cancel();
		super.onDestroy();
	}
}
