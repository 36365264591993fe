/*
 * Runs a coin purchase of the activity's item off the UI thread. onPreExecute shows the
 * in-progress screen, doInBackground chains the start, payment-id, completion and balance API
 * calls, and onPostExecute picks a screen or error dialog from the returned result and item
 * status. The task shares state with the activity: it reads activity.itemCode and writes
 * activity.balance from the background thread. It keeps the last response, HTTP code and item
 * status in its own fields for onPostExecute. PurchaseApi's getLastResult and getLastHttpCode are
 * read right after each call, so they describe that call.
 */
package com.galsanix.vividruntime.purchase;

import android.os.AsyncTask;

import com.galsanix.vividruntime.launcher.DebugLog;
import com.galsanix.vividruntime.launcher.MyGgee;

import org.json.JSONException;

/**
 * アイテム購入非同期処理
 */
final class ItemPurchaseTask extends AsyncTask {

	/** 呼び出し元アクティビティ */
	private ItemInfoActivity activity;

	/** APIの実行結果 */
	private JsonResponse response;

	/** サーバから返された状態 */
	private int itemStatus;

	/** エラー詳細コード */
	private int errorDetail;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し元アクティビティ
	 */
	ItemPurchaseTask(ItemInfoActivity activity) {
		// The activity's itemCode and balance fields are read and written from the background
		// thread.
		this.activity = activity;
	}

	/**
	 * 非同期タスク
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// 購入開始
		response = PurchaseApi.startCoinPurchase(
				activity.getApplicationContext(),
				PurchaseActivityBase.getAccessToken(),
				PurchaseActivityBase.getServiceId(),
				activity.itemCode);

		// HTTPレスポンスコードを保持
		errorDetail = PurchaseApi.getLastHttpCode();

		// 実行結果 現在のアイテムステータス取得処理
		PurchaseResult result = PurchaseApi.getLastResult();
		// The steps run in this order: coin status, payment id, complete purchase, balance. Each
		// step runs only if the previous one returned RESULT_OK, and the first failing result is
		// returned.
		if( PurchaseResult.RESULT_OK == result){
			// Only status 1 continues the purchase. Statuses 2 and 3 return RESULT_OK and are
			// handled in onPostExecute.
			itemStatus = ((CoinStatusResponse) response).getCoinStatus();

			// 1の場合のみ続行
			if(1 == itemStatus){
				// 購入開始通知
				MyGgee.setPurchaseStart();
				// 決済ID取得
				response = PurchaseApi.getPaymentId(
						activity.getApplicationContext(),
						PurchaseActivityBase.getAccessToken(),
						PurchaseActivityBase.getServiceId(),
						activity.itemCode);
				// HTTPレスポンスコードを保持
				errorDetail = PurchaseApi.getLastHttpCode();

				// errorDetail is overwritten after every call, so it holds the HTTP code of the
				// last step attempted.
				result = PurchaseApi.getLastResult();
				// A failure here ends the chain with this result; MyGgee has already been told the
				// purchase started.
				if( PurchaseResult.RESULT_OK == result){
					// The same payment id is reported to MyGgee and posted with the completion
					// call, so both refer to one payment.
					String paymentId = ((PaymentIdResponse) response).getPaymentId();
					// 決済IDを通知
					MyGgee.setPaymentId(paymentId);
					// アイテム購入
					response = PurchaseApi.completePurchase(
								activity.getApplicationContext(),
								PurchaseActivityBase.getAccessToken(),
								PurchaseActivityBase.getServiceId(),
								activity.itemCode,
								paymentId);
					// HTTPレスポンスコードを保持
					errorDetail = PurchaseApi.getLastHttpCode();

					// This is read before the balance call, which replaces PurchaseApi's last
					// result with its own.
					result = PurchaseApi.getLastResult();
					if( PurchaseResult.RESULT_OK == result){
						// Completion is reported before the balance lookup. A failed lookup does
						// not change the returned result.
						ItemInfoActivity.setPurchaseResultOk(paymentId);
						// 取得コイン残高
						response = PurchaseApi.getCoinBalance(
								activity.getApplicationContext(),
								PurchaseActivityBase.getAccessToken(),
								PurchaseActivityBase.getServiceId());
						// The balance lookup result is checked here and never stored in result.
						if( PurchaseResult.RESULT_OK == PurchaseApi.getLastResult()){
							// The balance text is left on the activity; an empty string marks a
							// failed lookup.
							activity.balance = ((CoinBalanceResponse) response).getCoinBalance();
						}else{
							// 取得失敗時は空
							activity.balance = "";
						}
					}
				}
			}
		}
		// For status 2 or 3 this is the start call's RESULT_OK; otherwise it is the result of the
		// last step that ran, RESULT_OK only if completion succeeded.
		return result;
	}

	/**
	 * マルチスレッド処理終了時の処理
	 */
	@Override
	protected void onPostExecute(Object work) {
		// This is the PurchaseResult returned by doInBackground. With RESULT_OK, a status other
		// than 1, 2 or 3 shows nothing.
		PurchaseResult result = (PurchaseResult)work;
		// Nothing is shown once the activity is finishing.
		if (!activity.isFinishing()) {
			DebugLog.log("PurchaseTask: result=" + result);
			switch (result) {
				case RESULT_OK: // 処理に成功
					// result is overwritten at each step, so RESULT_OK with status 1 means the
					// whole chain succeeded.
					switch( itemStatus){
						case 1:
							activity.showSuccessScreen();
							break;
						// For example, a start call that returns RESULT_OK with status 2 skips the
						// payment calls and goes to coin charging.
						case 2:
							ItemInfoActivity.startChargeCoin(activity);
							break;
						case 3:
							// Status 3 sets a fixed error code before showing dialog 1014.
							PurchaseErrors.setErrorCode( 2145386502);
							activity.showDialog(1014);
							break;
						default:
							break;
					}
					break;
				case HTTP_CLIENT_ERROR:
				case HTTP_SERVER_ERROR:
				case HTTP_OTHER_RESPONSE_CODE:
					// errorDetail holds the HTTP code of the last call made, so a failure at
					// completion maps that call's code, not the start call's.
					PurchaseErrors.setErrorCode( PurchaseErrors.fromRemoteCode( errorDetail));
					activity.showDialog(1000);
					break;
				case JSON_RESULT_ERROR:
					try{
						// If the response has no code field, the generic JSON error code is used
						// instead.
						PurchaseErrors.setErrorCode( PurchaseErrors.fromWebApiResultCode( response.getCode()));
					}catch( JSONException e){
						PurchaseErrors.setErrorCode( PurchaseErrors.fromWebApiError( PurchaseResult.JSON_ERROR_OTHERS));
					}
					// Both JSON branches end in dialog 1014 once the error code is set.
					activity.showDialog(1014);
					break;
				default:
					// All other results go to the activity's own error dialog with the raw result.
					activity.showErrorDialog(result);
					break;
			}
		}
	}

	/**
	 * スレッド開始時の表示等
	 */
	@Override
	protected void onPreExecute() {
		// This runs on the UI thread before doInBackground, so the in-progress screen is up before
		// the first API call.
		ItemInfoActivity.showUnderProcessScreen(activity);
	}
}
