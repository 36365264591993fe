/*
 * Runs on the Timer's thread and only posts a SplashRunnable to the splash's handler, which moves
 * the work onto that handler's thread.
 */
package com.galsanix.vividruntime.launcher;

import java.util.TimerTask;

// SplashTimerTask クラス
final class SplashTimerTask extends TimerTask {
	final GameMenuSplash splash;

	SplashTimerTask(GameMenuSplash splash) {
		this.splash = splash;
	}

	@Override
	public final void run() {
		splash.handler.post(new SplashRunnable(this));
	}
}
