/*
 * Loads item details and then the coin balance off the UI thread, and reports to ItemInfoActivity.
 * doInBackground makes the item-info call and, only if it succeeds, stores the item on the
 * activity and makes the balance call, overwriting response and errorDetail. onPostExecute runs on
 * the UI thread, reads those two fields and the returned result, and either shows the item or
 * picks an error dialog.
 */
package com.galsanix.vividruntime.purchase;

import android.os.AsyncTask;

import com.galsanix.vividruntime.launcher.DebugLog;

import org.json.JSONException;

/**
 * アイテム情報取得非同期処理
 */
final class GetItemInfoTask extends AsyncTask {

	/** アイテム情報取得用アクティビティ */
	private ItemInfoActivity activity;

	/** APIの実行結果 */
	private JsonResponse response;

	/** エラー詳細コード */
	private int errorDetail;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し元アクティビティ
	 */
	GetItemInfoTask(ItemInfoActivity activity) {
		this.activity = activity;
	}

	/**
	 * 非同期タスク
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// アイテム情報取得
		response = PurchaseApi.getItemInfo(
				activity.getApplicationContext(),
				PurchaseActivityBase.getAccessToken(),
				PurchaseActivityBase.getServiceId(),
				activity.itemCode);
		// HTTPレスポンスコードを保持
		errorDetail = PurchaseApi.getLastHttpCode();

		// getLastResult and getLastHttpCode describe the most recent PurchaseApi call, so they are
		// read right after each call and before the next one.
		PurchaseResult result = PurchaseApi.getLastResult();
		if( PurchaseResult.RESULT_OK == result){
			// データを保持しておく
			activity.itemData = ((ItemInfoResponse) response).getItem();
			// 後続処理
			response = PurchaseApi.getCoinBalance(
					activity.getApplicationContext(),
					PurchaseActivityBase.getAccessToken(),
					PurchaseActivityBase.getServiceId());
			errorDetail = PurchaseApi.getLastHttpCode();
			result = PurchaseApi.getLastResult();
		}
		// When the item call succeeded this is the balance call's result; otherwise it is the item
		// call's.
		return result;
	}

	/**
	 * マルチスレッド処理終了時の処理
	 */
	@Override
	protected void onPostExecute(Object work) {
		PurchaseResult result = (PurchaseResult)work;
		// Nothing is shown if the activity is already closing.
		if (!activity.isFinishing()) {
			DebugLog.log("GetItemInfoTask: result=" + result);
			switch (result) {
				// RESULT_OK is only returned after both calls succeed, so response is the
				// CoinBalanceResponse here.
				case RESULT_OK: // 処理に成功
					// コインの残高を保持し
					activity.balance = ((CoinBalanceResponse) response).getCoinBalance();
					// 情報を表示させる
					if( null == activity.itemData ||
							null == activity.balance ||
							0 == activity.balance.length()){
						// アイテム情報の空チェック
						DebugLog.log("GetItemInfoTask: Some JSON elements are empty. ");
						// A null item, or a null or empty balance, is treated as a JSON error and
						// uses the same dialog as a result error.
						PurchaseErrors.setErrorCode( PurchaseErrors.fromWebApiError(
								PurchaseResult.JSON_ERROR_OTHERS));
						activity.showDialog(1014);
					}else{
						// OK
						activity.showItemInfo();
					}
					break;
				case HTTP_CLIENT_ERROR:
				case HTTP_SERVER_ERROR:
				case HTTP_OTHER_RESPONSE_CODE:
					// errorDetail holds the HTTP status of whichever call failed.
					PurchaseErrors.setErrorCode( PurchaseErrors.fromRemoteCode( errorDetail));
					activity.showDialog(1000);
					break;
				case JSON_RESULT_ERROR:
					try{
						// If the failing response has no "code", this falls back to the generic
						// JSON error.
						PurchaseErrors.setErrorCode( PurchaseErrors.fromWebApiResultCode( response.getCode()));
					}catch( JSONException e){
						PurchaseErrors.setErrorCode( PurchaseErrors.fromWebApiError( PurchaseResult.JSON_ERROR_OTHERS));
					}
					activity.showDialog(1014);
					break;
				default:
					activity.showErrorDialog(result);
					break;
			}
		}
	}
}
