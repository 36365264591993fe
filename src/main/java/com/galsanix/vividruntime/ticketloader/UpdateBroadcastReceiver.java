/*
 * Receives the loader-update broadcast and posts a JacketRefreshRunnable to the loader's handler,
 * so the refresh runs on that handler's thread rather than inside onReceive.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//ローダー更新のブロードキャストを受け取る。
final class UpdateBroadcastReceiver extends BroadcastReceiver {

    final TicketLoader loader;

    UpdateBroadcastReceiver(TicketLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // This action string matches the one UpdateCheckAndExitRunnable broadcasts.
        if (intent.getAction().equals("android.intent.action.ggee.ticketloader.update.1331")) {

            loader.handler.post(new JacketRefreshRunnable(this));

        }
    }
}
