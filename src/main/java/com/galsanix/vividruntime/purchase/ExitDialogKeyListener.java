/*
 * Key listener built with a WebPurchaseActivity; onKey looks only at the key code. It reports
 * camera and search keys as handled, so the dialog does nothing with them, and leaves every other
 * key to the dialog.
 */
package com.galsanix.vividruntime.purchase;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Swallows camera and search keys while the dialog is open.
 */
final class ExitDialogKeyListener implements DialogInterface.OnKeyListener
{
	private WebPurchaseActivity activity;

	ExitDialogKeyListener(WebPurchaseActivity webPurchase)
	{
		this.activity = webPurchase;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// ダイアログ表示中はカメラキーと検索キーを無効にする
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		}

		// Other keys, back included, keep the dialog's default handling.
		return false;
	}
}
