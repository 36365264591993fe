/*
 * Runs when the splash timer fires; it does nothing for a splash that is already finishing,
 * otherwise it opens the game activity and finishes the splash.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Intent;

import example.runtime.GameRuntimeActivity;

/**
 * Runs on the splash's thread: starts the game in the runtime, handing on the splash's extras,
 * and closes the splash.
 */
final class SplashRunnable implements Runnable {
	private final SplashTimerTask task;

	SplashRunnable(SplashTimerTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		GameMenuSplash splash = task.splash;
		// This skips the launch for a splash that is already closing, so the game never starts
		// behind a splash that has been left.
		if (splash.isFinishing()) {
			return;
		}
		Intent game = new Intent(splash, GameRuntimeActivity.class);
		// Extras are copied only when present, such as the appId and trial args that
		// TicketLoader.launchGame put there.
		if (splash.getIntent().getExtras() != null) {
			game.putExtras(splash.getIntent().getExtras());
		}
		splash.startActivity(game);
		splash.finish();
	}
}
