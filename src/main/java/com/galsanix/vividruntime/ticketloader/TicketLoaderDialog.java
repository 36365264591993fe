/*
 * Progress dialog that returns false from onSearchRequested, so the search key starts no search
 * while it is shown.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.ProgressDialog;
import android.content.Context;

final class TicketLoaderDialog extends ProgressDialog {

    private LoaderCallback callback;

    TicketLoaderDialog(LoaderCallback callback, Context context) {
        super(context);
        this.callback = callback;
    }

    @Override
    public final boolean onSearchRequested() {
        return false;
    }
}
