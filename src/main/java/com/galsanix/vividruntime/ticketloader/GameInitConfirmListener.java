package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

final class GameInitConfirmListener implements DialogInterface.OnClickListener {

	private GameInitDialogRunnable host;

	GameInitConfirmListener(GameInitDialogRunnable runnable) {
		host = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// Reaches the loader through the runnable and its host; which button was pressed is
		// ignored.
		host.host.loader.handler.sendMessage(host.host.loader.handler.obtainMessage(
				51, null));
	}
}
