/*
 * Key listener built with a purchase activity; onKey decides from the key code alone. It reports
 * camera and search keys as handled so the dialog ignores them, and returns false for every other
 * key.
 */
package com.galsanix.vividruntime.purchase;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ErrorDialogKeyListener implements DialogInterface.OnKeyListener {
	private PurchaseActivityBase activity;
	
	ErrorDialogKeyListener(PurchaseActivityBase a) {
		activity = a;
	}
	
	/**
	 * Consumes the camera and search key events.
	 */
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true swallows camera and search keys while the dialog shows. Back and all
		// other keys pass through.
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		}
		return false;
	}
}
