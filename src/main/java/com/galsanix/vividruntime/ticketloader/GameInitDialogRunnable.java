/*
 * Builds and shows a yes/no alert on the host loader's context, titled with the game name. No has
 * no listener; Yes hands off to GameInitConfirmListener. It shows a dialog, so it must run on the
 * UI thread.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.AlertDialog;

import com.ggee.vividruntime.gg_1331.R;

final class GameInitDialogRunnable implements Runnable {

	/**
	 * Package-visible so GameInitConfirmListener can reach the loader's handler.
	 */
	final GameInitHost host;

	GameInitDialogRunnable(final GameInitHost host) {
		this.host = host;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(host.loader.context);
		com.galsanix.vividruntime.util.NetworkUtil.initDialogBuilder(builder);
		builder.setTitle(R.string.application_game_name);
		builder.setMessage(host.loader.getString(R.string.jacket_webview_game_init_message2));
		builder.setNegativeButton(host.loader.getString(R.string.Main_No), null);
		builder.setPositiveButton(host.loader.getString(R.string.Main_Yes), new GameInitConfirmListener(this));
		builder.show();
	}
}
