package com.galsanix.vividruntime.purchase;

import android.content.DialogInterface;

import java.util.ArrayList;

final class CoinSelectListener implements DialogInterface.OnClickListener {
	private ChargeCoinActivity activity;

	CoinSelectListener(ChargeCoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int position) {
		// coinLists holds one list per payment method. selectedIndex, set by PaymentSelectListener,
		// picks the list, and position picks the coin option.
		activity.coinId = ((CoinItem) ((ArrayList) activity.coinLists
				.get(activity.selectedIndex)).get(position)).getId();
		String value = ((CoinItem) ((ArrayList) activity.coinLists
				.get(activity.selectedIndex)).get(position)).getQuantity();
		activity.coinButton.setText(value);

		dialog.dismiss();
	}
}
