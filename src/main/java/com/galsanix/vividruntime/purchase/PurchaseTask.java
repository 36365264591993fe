/*
 * Runs an item purchase as a background chain: get a payment id, report the purchase complete,
 * then read the coin balance, stopping at the first step whose PurchaseApi result is not
 * RESULT_OK. The progress area is shown and the web view hidden before the work starts.
 * onPostExecute turns the returned PurchaseResult into an error code set on PurchaseErrors and a
 * numeric result passed to finishWithResult, or, on success, finishes with the coin balance and
 * payment id.
 */
package com.galsanix.vividruntime.purchase;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.galsanix.vividruntime.launcher.MyGgee;
import com.ggee.vividruntime.gg_1331.R;

import org.json.JSONException;

final class PurchaseTask extends AsyncTask
{
	private JsonResponse result;
	private WebPurchaseActivity activity;
	private String paymentId;
	private String coinBalance;

	PurchaseTask(WebPurchaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected void onPreExecute()
	{
		// Runs on the UI thread before doInBackground, so the progress area shows while the
		// network calls block.
		activity.findViewById(R.id.progressbar_area).setVisibility(View.VISIBLE);
		activity.webView.setVisibility(View.GONE);
	}

	@Override
	protected PurchaseResult doInBackground(Object[] params)
	{
		MyGgee.setPurchaseStart();

		result = PurchaseApi.getPaymentId(activity.getApplicationContext(),
				PurchaseActivityBase.getAccessToken(), PurchaseActivityBase.getServiceId(),
				activity.itemCode);
		// Copied after each step so onPostExecute can use the HTTP code of the step that failed.
		activity.lastHttpCode = PurchaseApi.getLastHttpCode();
		PurchaseResult ret = PurchaseApi.getLastResult();
		if (PurchaseResult.RESULT_OK != ret)
			return ret;
		paymentId = ((PaymentIdResponse)result).getPaymentId();
		MyGgee.setPaymentId(paymentId);

		result = PurchaseApi.completePurchase(activity.getApplicationContext(),
				PurchaseActivityBase.getAccessToken(), PurchaseActivityBase.getServiceId(),
				activity.itemCode, paymentId);
		activity.lastHttpCode = PurchaseApi.getLastHttpCode();
		ret = PurchaseApi.getLastResult();
		if (PurchaseResult.RESULT_OK != ret)
			return ret;

		result = PurchaseApi.getCoinBalance(activity.getApplicationContext(),
				PurchaseActivityBase.getAccessToken(), PurchaseActivityBase.getServiceId());
		// A failed balance read does not change ret, which is still RESULT_OK from
		// completePurchase; coinBalance then stays null.
		if (PurchaseResult.RESULT_OK == PurchaseApi.getLastResult())
			coinBalance = ((CoinBalanceResponse)result).getCoinBalance();

		return ret;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		PurchaseResult purchaseResult = (PurchaseResult)result;

		switch(purchaseResult){
		case RESULT_OK:					// すべてCoin Purchaseが正常に完了
			Intent dataIntent = new Intent();
			dataIntent.putExtra("coinBalance", coinBalance);
			activity.finishWithOkAndReport(dataIntent, paymentId);
			break;
		case JSON_RESULT_ERROR:
			try
			{
				// this.result holds the response from the failing step, which PurchaseApi returns
				// even when its result field is not ok; a JSONException from getCode falls back to
				// the generic web API error.
				PurchaseErrors.setErrorCode(PurchaseErrors.fromRemoteResultCode(this.result.getCode()));
				activity.finishWithResult(204);
			} catch (JSONException e) {
				PurchaseErrors.setErrorCode(PurchaseErrors.fromErrorType(PurchaseErrorType.GGEE_WEB_API_OTHER_ERROR));
				activity.finishWithResult(205);
			}
			break;
		case HTTP_CLIENT_ERROR:
		case HTTP_SERVER_ERROR:
		case HTTP_OTHER_RESPONSE_CODE:
			PurchaseErrors.setErrorCode(PurchaseErrors.fromGeneralCode(activity.lastHttpCode));
			activity.finishWithResult(203);
			break;
		case PARAMETER_ERROR:			// applications level error
		case ACCESS_TOKEN_ERROR:
		case JSON_ERROR_OTHERS:
			PurchaseErrors.setErrorCode(PurchaseErrors.fromErrorType(PurchaseErrorType.GGEE_WEB_API_OTHER_ERROR));
			activity.finishWithResult(205);
			break;
		case NETWORK_NOT_CONNECTED:		// network error
			PurchaseErrors.setErrorCode(PurchaseErrors.fromErrorType(PurchaseErrorType.NETWORK_CONNECTION));
			activity.finishWithResult(202);
			break;
		default:
			PurchaseErrors.setErrorCode(PurchaseErrors.fromErrorType(PurchaseErrorType.UNKNOWN_ERROR));
			activity.finishWithResult(205);
			break;
		}
	}
}
