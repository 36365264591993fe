/*
 * Dialog button handler that finishes the purchase activity with Activity.RESULT_CANCELED (0),
 * whichever button was pressed.
 */
package com.galsanix.vividruntime.purchase;

import android.app.Activity;
import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	private PurchaseActivityBase activity;
	
	DialogCancelListener(PurchaseActivityBase a) {
		this.activity = a;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finishWithResult(Activity.RESULT_CANCELED);
	}
}
