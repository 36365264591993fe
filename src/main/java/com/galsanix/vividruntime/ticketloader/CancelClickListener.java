/*
 * Dialog button listener whose click handler is empty, so pressing the button triggers nothing
 * beyond the dialog's own handling.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

//何もしないOnClickListener
final class CancelClickListener implements DialogInterface.OnClickListener {

	private TicketLoader loader;

	CancelClickListener(TicketLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
	}
}
