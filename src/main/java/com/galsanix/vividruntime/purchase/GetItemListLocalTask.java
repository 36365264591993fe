/*
 * Loads a device-held item list JSON and then fetches the coin balance, off the UI thread.
 * doInBackground parses the JSON into the activity's items and calls the balance API only if that
 * parse succeeds. onPostExecute then reads the fields that step left behind (hasError, response,
 * httpStatus) and either shows the list or stores an error code and opens a dialog. The response
 * field is reused: it first holds the local item list, then the balance reply.
 */
package com.galsanix.vividruntime.purchase;

import android.os.AsyncTask;

import com.galsanix.vividruntime.launcher.DebugLog;

import org.json.JSONException;

final class GetItemListLocalTask extends AsyncTask<String, Integer, PurchaseResult> {
    private ItemListActivity activity;

    private int httpStatus;

    private JsonResponse response;

    private boolean hasError;

    GetItemListLocalTask(ItemListActivity activity) {
        this.activity = activity;
        hasError = false;
    }

    @Override
    protected PurchaseResult doInBackground(String... params) {
        return loadItems(params);
    }

    @Override
    protected void onPostExecute(PurchaseResult result) {
        // A finishing activity gets no dialog or list, so the result is simply dropped.
        if (activity.isFinishing()) {
            return;
        }
        // hasError is checked before the switch because loadItems returns null in that case, and
        // switching on a null enum would throw NullPointerException.
        if (hasError) {
            PurchaseErrors.setErrorCode(PurchaseErrors
                    .fromArgumentError(ArgumentErrorKind.ARGUMENT_JSON_ERROR));
            activity.showDialog(1014);
            return;
        }
        DebugLog.log("GetItemListLocalTask: result=" + result);
        switch (result) {
        case RESULT_OK:
            // Here response is the balance reply, since a result reaches this switch only after
            // loadItems made the API call.
            activity.balance = ((CoinBalanceResponse) response).getCoinBalance();
            if (activity.balance != null && activity.balance.length() != 0) {
                activity.showItemList();
            } else {
                DebugLog.log("GetItemListLocalTask:The coin balance of JSON elements is empty.");
                PurchaseErrors.setErrorCode(PurchaseErrors
                        .fromWebApiError(PurchaseResult.JSON_ERROR_OTHERS));
                activity.showDialog(1014);
            }
            break;

        case HTTP_CLIENT_ERROR:
        case HTTP_SERVER_ERROR:
        case HTTP_OTHER_RESPONSE_CODE:
            // httpStatus was captured in loadItems right after the balance call.
            PurchaseErrors.setErrorCode(PurchaseErrors.fromRemoteCode(httpStatus));
            activity.showDialog(1000);
            break;
        case JSON_RESULT_ERROR:
            try {
                // getCode can throw JSONException, in which case the generic JSON error code is
                // stored instead.
                PurchaseErrors.setErrorCode(PurchaseErrors
                        .fromWebApiResultCode(response.getCode()));
            } catch (JSONException e) {
                PurchaseErrors.setErrorCode(PurchaseErrors
                        .fromWebApiError(PurchaseResult.JSON_ERROR_OTHERS));
            }
            activity.showDialog(1014);
            break;

        default:
            activity.showErrorDialog(result);
        }
    }

    /**
     * Parses the given item list JSON and then requests the coin balance.
     *
     * @param params
     *            the item list JSON at index 0.
     * @return the result of the coin balance request, or null if the item
     *         list is invalid.
     */
    private PurchaseResult loadItems(String... params) {
        PurchaseResult result;
        String itemLists = params[0];
        try {
            response = new LocalItemListResponse(itemLists);
            response.parseBody();
            activity.items = ((LocalItemListResponse) response).getItems();
            // An empty list is an error too; ItemListResponse leaves items null when the array has
            // no entries, so both null and empty are checked.
            if (activity.items == null || activity.items.isEmpty()) {
                hasError = true;
            }
        } catch (JSONException e) {
            hasError = true;
        }
        // Returning null here is safe only because onPostExecute tests hasError before switching
        // on the result.
        if (hasError) {
            result = null;
        } else {
            response = PurchaseApi.getCoinBalance(activity.getApplicationContext(),
                    PurchaseActivityBase.getAccessToken(),
                    PurchaseActivityBase.getServiceId());
            httpStatus = PurchaseApi.getLastHttpCode();
            result = PurchaseApi.getLastResult();

        }
        return result;
    }
}
