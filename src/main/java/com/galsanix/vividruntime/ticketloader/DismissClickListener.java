/*
 * Dialog button listener with an empty click handler; pressing it causes no action apart from what
 * the dialog itself does.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

//何もしないOnClickListener
final class DismissClickListener implements DialogInterface.OnClickListener {

	private TicketLoader loader;

	DismissClickListener(TicketLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
	}
}
