/*
 * Progress dialog tied to an UpdateHost whose onSearchRequested returns false, so the search key
 * does nothing.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.ProgressDialog;
import android.content.Context;

final class UpdateProgressDialog extends ProgressDialog {

	private UpdateHost host;

	UpdateProgressDialog(UpdateHost host, Context context) {
		super(context);
		this.host = host;
	}

	@Override
	public final boolean onSearchRequested() {
		// キー検索を許可しない
		return false;
	}
}
