/*
 * Relays the three billing broadcasts (notify, purchase state changed, response code) to
 * InAppBillingService by starting it with the same action and all of the broadcast's extras, so
 * the service's onStart decides per action; any other action is ignored.
 */
package com.galsanix.vividruntime.purchase.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Google課金のBroadcastReceiver.
 */
public class InAppBillingReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)
				|| "com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)
				|| "com.android.vending.billing.RESPONSE_CODE".equals(action))
		{
			Intent startIntent = new Intent(context.getApplicationContext(),
					InAppBillingService.class);
			startIntent.setAction(action);
			startIntent.putExtras(intent);
			context.startService(startIntent);
		}
	}
}
