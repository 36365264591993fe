/*
 * Handles a choice in the payment-method dialog. It stores the chosen method's key and index on
 * ChargeCoinActivity, puts the method's label on the payment button, rebuilds the coin options and
 * discards the kept coin dialog.
 */
package com.galsanix.vividruntime.purchase;

import android.content.DialogInterface;

final class PaymentSelectListener implements DialogInterface.OnClickListener {
	private ChargeCoinActivity activity;

	PaymentSelectListener(ChargeCoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int position) {
		// position indexes both coinOptions and paymentAdapter, so the two lists must be in the
		// same order.
		activity.settlementType = ((StringPair) activity.coinOptions
				.get(position)).getKey();
		// selectedIndex must change before populateCoinOptions() so the coin list is rebuilt for
		// the new payment method.
		activity.selectedIndex = position;
		String text = (String) activity.paymentAdapter.getItem(position);
		activity.paymentButton.setText(text);
		activity.populateCoinOptions();
		// The kept coin dialog lists the old method's coins: drop it so that it is built again.
		activity.removeDialog(1);
		dialog.dismiss();
	}
}
