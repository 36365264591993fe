/*
 * Loads the purchase options and then, with one request per option, the coin list for each option,
 * off the UI thread, and writes the results straight into the activity's coinOptions and coinLists
 * fields. The response and httpStatus fields carry the last call's values from doInBackground to
 * onPostExecute. onPostExecute then either builds the screen through setupViews, or sets a
 * PurchaseErrors code and shows one of the base class's numbered error dialogs.
 */
package com.galsanix.vividruntime.purchase;

import android.os.AsyncTask;

import com.galsanix.vividruntime.launcher.DebugLog;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 購入オプションと、オプションごとのコイン一覧を取得するタスククラス<br/>
 * 
 * 
 */
final class GetPurchaseOptionsTask extends AsyncTask {

	/**
	 * {@link ChargeCoinActivity}への参照
	 */
	private ChargeCoinActivity activity;

	/** 通信結果 */
	private JsonResponse response;

	/** HTTPステータス */
	private int httpStatus;

	GetPurchaseOptionsTask(ChargeCoinActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... args) {

		response = PurchaseApi.getPurchaseOptions(activity
				.getApplicationContext(), PurchaseActivityBase.getAccessToken(),
				PurchaseActivityBase.getServiceId());
		httpStatus = PurchaseApi.getLastHttpCode();
		PurchaseResult result = PurchaseApi.getLastResult();

		if (PurchaseResult.RESULT_OK == result) {
			activity.coinOptions = ((PurchaseOptionsResponse) response).getOptions();
			activity.coinLists = new ArrayList();
			// coinLists is filled in option order, so coinLists.get(i) holds the coins for
			// coinOptions.get(i); the loop stops at the first failing option and leaves a shorter
			// list behind.
			for (StringPair opt : (ArrayList<StringPair>) activity.coinOptions) {
				response = PurchaseApi.getCoinList(activity
						.getApplicationContext(), PurchaseActivityBase
						.getAccessToken(), PurchaseActivityBase.getServiceId(),
						activity.itemCode, opt.getKey());
				httpStatus = PurchaseApi.getLastHttpCode();
				result = PurchaseApi.getLastResult();
				if (PurchaseResult.RESULT_OK == result) {
					activity.coinLists.add(((CoinsResponse) response)
							.getCoins());
				} else {
					// Returning here keeps the response and httpStatus of the failed coin-list
					// call, so onPostExecute reports that call's error rather than the options
					// call's.
					return result;
				}
			}
		}

		return result;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		PurchaseResult result = (PurchaseResult)obj;

		// 当アクティビティがすでにfinishしていたら処理をしない。
		if (activity.isFinishing()) {
			return;
		}

		DebugLog.log("GetPurchaseOptionsTask: result=" + result);

		switch (result) {
		case RESULT_OK:
			// A successful result with no options, or with options but no coin lists, is still
			// treated as bad data: it is reported as JSON_ERROR_OTHERS with the retry-style dialog
			// 1014.
			if (null == activity.coinOptions || activity.coinOptions.isEmpty()
					|| null == activity.coinLists || activity.coinLists.isEmpty()) {
				DebugLog
						.log("GetPurchaseOptionsTask:Some element of JSON are empty.");
				PurchaseErrors.setErrorCode(PurchaseErrors.fromWebApiError(PurchaseResult.JSON_ERROR_OTHERS));
				activity.showDialog(1014);
			} else {
				activity.setupViews();
			}
			break;

		case HTTP_CLIENT_ERROR:
		case HTTP_SERVER_ERROR:
		case HTTP_OTHER_RESPONSE_CODE:
			// HTTP failures are coded from the raw status of the last call made, for example the
			// coin-list call that failed.
			PurchaseErrors.setErrorCode(PurchaseErrors.fromRemoteCode(httpStatus));
			activity.showDialog(1000);
			break;

		case JSON_RESULT_ERROR:
			try {
				// If the result code itself cannot be read from the stored response, the error
				// falls back to JSON_ERROR_OTHERS.
				PurchaseErrors.setErrorCode(PurchaseErrors.fromWebApiResultCode(response.getCode()));
			} catch (JSONException e) {
				PurchaseErrors.setErrorCode(PurchaseErrors.fromWebApiError(PurchaseResult.JSON_ERROR_OTHERS));
			}
			activity.showDialog(1014);
			break;
		default:
			activity.showErrorDialog(result);
		}
	}
}
