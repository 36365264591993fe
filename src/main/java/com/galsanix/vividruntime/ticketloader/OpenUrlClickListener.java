/*
 * Dialog button listener that opens its stored URL with an ACTION_VIEW intent started from the
 * loader; any exception, such as no activity able to handle the URL, is ignored.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

//押下時に、指定のURLをブラウザで開く。
final class OpenUrlClickListener implements DialogInterface.OnClickListener {

	private TicketLoader loader;
	private String url;

	OpenUrlClickListener(TicketLoader loader, String url) {
		this.loader = loader;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		try {
			// MEMO: URLのオープンをブラウザに
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			loader.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
