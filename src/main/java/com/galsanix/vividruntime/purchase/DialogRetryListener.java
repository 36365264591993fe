/*
 * Dialog button handler that finishes the purchase activity with Activity.RESULT_FIRST_USER (1), a
 * value distinct from the cancel listener's 0.
 */
package com.galsanix.vividruntime.purchase;

import android.app.Activity;
import android.content.DialogInterface;

final class DialogRetryListener implements DialogInterface.OnClickListener {
	private PurchaseActivityBase activity;
	
	DialogRetryListener(PurchaseActivityBase a) {
		this.activity = a;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finishWithResult(Activity.RESULT_FIRST_USER);
	}
}
