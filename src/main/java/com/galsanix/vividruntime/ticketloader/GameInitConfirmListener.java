/*
 * Yes-button listener for the game-init dialog; it posts message 51 to the loader's handler,
 * reached through the dialog runnable's host.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

final class GameInitConfirmListener implements DialogInterface.OnClickListener {

	private GameInitDialogRunnable runnable;

	GameInitConfirmListener(GameInitDialogRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		runnable.host.loader.handler.sendMessage(runnable.host.loader.handler.obtainMessage(
				51, null));
	}
}
