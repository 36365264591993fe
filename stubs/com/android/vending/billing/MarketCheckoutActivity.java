package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Market's checkout screen (part of the billing stand-in): it ends the checkout
 * at once, paid only when a test marked it so, and closes.
 */
public class MarketCheckoutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MarketBillingService.checkout(this, getIntent().getLongExtra("request_id", -1L));
		finish();
	}
}
