/*
 * Fetches the item list in the background, then on the UI thread either shows the list or stores
 * an error code and opens a dialog. doInBackground saves the response and HTTP status in fields
 * and returns PurchaseApi's last result. onPostExecute then reads all three, relying on AsyncTask
 * to hand them from the worker thread to the UI thread.
 */
package com.galsanix.vividruntime.purchase;

import android.os.AsyncTask;

import com.galsanix.vividruntime.launcher.DebugLog;

import org.json.JSONException;

final class ItemListTask extends AsyncTask {
	private ItemListResponse response;
	private ItemListActivity activity;
	private int httpStatus;
	
	ItemListTask(ItemListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object[] v) {
		this.response = PurchaseApi.getItemList(
				this.activity.getApplicationContext(),
				PurchaseActivityBase.getAccessToken(),
				PurchaseActivityBase.getServiceId()
		);
		this.httpStatus = PurchaseApi.getLastHttpCode();
		return PurchaseApi.getLastResult();
	}

	@Override
	protected final void onPostExecute(Object v) {
		PurchaseResult result = (PurchaseResult) v;
		// Once the activity is finishing, the result is dropped, so no list or dialog is shown on
		// it.
		if (!this.activity.isFinishing()) {
			DebugLog.log("GetItemListTask: result=" + result);
			switch (result) {
			case RESULT_OK:// Item index retrieved
				this.activity.items = response.getItems();
				this.activity.balance = response.getCoinBalance();
				// A RESULT_OK response still counts as a failure when the items are null or empty
				// or the balance is null or blank; in that case 0x7FE00004 is stored.
				if ((this.activity.items == null)
				||  this.activity.items.isEmpty()
				||  (this.activity.balance == null)
				||  (this.activity.balance.length() == 0)) {
					DebugLog.log("GetItemListTask: Some JSON elements are empty. ");
					PurchaseErrors.setErrorCode(PurchaseErrors.fromWebApiError(PurchaseResult.JSON_ERROR_OTHERS));
					this.activity.showDialog(1014);
				} else {
					this.activity.showItemList();
				}
				break;
			case HTTP_CLIENT_ERROR:// Client-side error
			case HTTP_SERVER_ERROR:// Server error
			case HTTP_OTHER_RESPONSE_CODE:// Other HTTP response code
				// For example, HTTP 404 gives 0x7FE10194.
				PurchaseErrors.setErrorCode(PurchaseErrors.fromRemoteCode(httpStatus));
				this.activity.showDialog(1000);
				break;
			case JSON_RESULT_ERROR:// Error result in the JSON response
				try {
					// An item code such as "S1" becomes 0x7FE20101. If reading the code throws
					// JSONException, 0x7FE00004 is stored instead.
					PurchaseErrors.setErrorCode(PurchaseErrors.fromWebApiResultCode(response.getCode()));
				} catch (JSONException e) {
					PurchaseErrors.setErrorCode(PurchaseErrors.fromWebApiError(PurchaseResult.JSON_ERROR_OTHERS));
				}
				this.activity.showDialog(1014);
				break;
			default:
				activity.showErrorDialog(result);
			}
		}
	}
}
