/*
 * Dialog button listener that posts message 51 to the loader's handler, the same message the
 * game-init Yes button sends.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {

	private TicketLoader loader;

	RetryClickListener(TicketLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		loader.handler.sendMessage(loader.handler.obtainMessage(51, null));
	}
}
