/*
 * Background thread that, once started, ends an in-app billing activity: it unbinds the billing
 * service, stores an error code, then finishes the activity with result 112.
 */
package com.galsanix.vividruntime.purchase;

import com.galsanix.vividruntime.launcher.DebugLog;

final class ActivityTimeoutTask extends Thread {
    private InAppBillingActivity activity;

    ActivityTimeoutTask(InAppBillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DebugLog.log("ActivityFinishTask: Time out. ");
        //Unbind the service.
        activity.unbindBillingService();
        //Set error cause & finish this activity
        PurchaseErrors.setErrorCode(2143289359);
        activity.finishWithResult(112);
    }
}
