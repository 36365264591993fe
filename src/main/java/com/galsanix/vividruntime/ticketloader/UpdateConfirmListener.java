/*
 * Dialog button listener that sets the loader's download mode to update and starts the update, the
 * same steps LaunchCheckRunnable takes.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

//クリック時に更新を開始する。
final class UpdateConfirmListener implements DialogInterface.OnClickListener {
	
	private TicketLoader loader;

	UpdateConfirmListener(TicketLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		loader.downloadMode = "update";
		loader.startUpdate();
	}
}
