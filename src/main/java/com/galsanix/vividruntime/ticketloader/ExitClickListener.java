/*
 * Dialog button listener that calls finish on the TicketLoader it was built with when the button
 * is pressed.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {

	private TicketLoader loader;

	ExitClickListener(TicketLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		loader.finish();
	}
}
