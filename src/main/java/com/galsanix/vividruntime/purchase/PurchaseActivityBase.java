/*
 * Base activity for the purchase screens. It holds process-wide purchase settings in static
 * fields, keeps the screen on, blocks camera and search keys, and turns PurchaseErrors codes into
 * error dialogs. Callers first store a code with PurchaseErrors.setErrorCode and then call
 * showDialog with a 1000-series id; onCreateDialog reads that code and builds one of three dialog
 * kinds. Their OK button passes a DialogCancelListener or a DialogRetryListener, or only
 * dismisses. showErrorDialog wraps that pair of calls for the PurchaseResult values it knows.
 */
package com.galsanix.vividruntime.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.galsanix.vividruntime.launcher.MyGgee;
import com.ggee.vividruntime.gg_1331.R;

/**
 * ウェブ課金、コイン課金の親となるアクティビティ
 *
 */
public abstract class PurchaseActivityBase extends Activity {

	/** サービスID */
	private static int serviceId = -1;

	/** アクセストークン */
	private static String accessToken = "";

	/** アイコンのディレクトリ */
	private static String iconDir = "";

	/** 縦画面で表示するかどうか */
	private static boolean orientationPortrait = false;

	/** エラーダイアログのキーリスナー */
	protected DialogInterface.OnKeyListener keyListener = new ErrorDialogKeyListener(this);

	/**
	 * ダイアログ表示処理を統一するメソッド（パーツを生成）<br/>
	 * Activity#showDialog(int)で呼ばれるonCreateDialog()で呼ばれ、ダイアログを構成するパーツを生成する。<br/>
	 *
	 * @param message ダイアログに表示するエラーメッセージ
	 * @param errorCode エラーコード
	 *
	 * @return AlertDialog.Builder ビルダに構成されたパーツを返す。
	 */
	private AlertDialog.Builder createBaseDialog(String message, int errorCode) {
		// Shared by the three builders below, which differ only in the positive button they add.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		// The code is shown in hexadecimal inside the error_code format string: 4097 appears as
		// 1001 and 255 as ff.
		String errorCodeStr = Integer.toHexString(errorCode);
		TextView tv = new TextView(this);
		tv.setText(String.format(getString(R.string.error_code), errorCodeStr));
		builder.setView(tv);
		// Not cancelable, so the back key does not dismiss the dialog by itself; key events go to
		// keyListener instead.
		builder.setCancelable(false);
		builder.setOnKeyListener(keyListener);
		return builder;
	}

	/**
	 * エラーメッセージ表示ダイアログ（OKボタン(finish処理)） *
	 *
	 * @param message ダイアログに表示するエラーメッセージ
	 * @param errorCode エラーコード
	 * @return AlertDialog.Builder エラーダイアログのビルダを返す。<br/>（onCreateDialogで呼ばれる）
	 */
	private AlertDialog.Builder createOkDialog(String message,int errorCode){
		AlertDialog.Builder builder = this.createBaseDialog(message, errorCode);
		// The OK button hands the click to a DialogCancelListener bound to this activity.
		builder.setPositiveButton(
				getString(R.string.button_ok),
				new DialogCancelListener(this));
		return builder;
	}

	/**
	 * エラーメッセージ表示ダイアログ（OKボタン(再購入処理)） *
	 *
	 * @param message ダイアログに表示するエラーメッセージ
	 * @param errorCode エラーコード
	 * @return AlertDialog.Builder エラーダイアログのビルダを返す。<br/>（onCreateDialogで呼ばれる）
	 */
	private AlertDialog.Builder createActionDialog(String message,int errorCode){
		AlertDialog.Builder builder = this.createBaseDialog(message, errorCode);
		// The OK button hands the click to a DialogRetryListener bound to this activity.
		builder.setPositiveButton(
				getString(R.string.button_ok),
				new DialogRetryListener(this));
		return builder;
	}

	/**
	 * エラーメッセージ表示ダイアログ（OKボタン(何も処理しない)） *
	 *
	 * @param message ダイアログに表示するエラーメッセージ
	 * @param errorCode エラーコード
	 * @return AlertDialog.Builder エラーダイアログのビルダを返す。<br/>（onCreateDialogで呼ばれる）
	 */
	private AlertDialog.Builder createInfoDialog(String message,int errorCode){
		AlertDialog.Builder builder = this.createBaseDialog(message, errorCode);
		builder.setPositiveButton(
				getString(R.string.button_ok),
				null);
		return builder;
	}

	/**
	 * 課金結果OKを通知する
	 * @param closeStatus 終了ステータス
	 */
	protected static void setPurchaseResultOk(String closeStatus) {
		MyGgee.setPurchaseResultOk(closeStatus);
	}

	/**
	 * サービスIDをセットする
	 * @param serviceId アプリのサービスID
	 */
	protected static void setServiceId(int serviceId) {
		// Static, so the value is shared by every purchase activity in the process and stays until
		// it is set again; it is -1 until first set.
		PurchaseActivityBase.serviceId = serviceId;
	}

	/**
	 * サービスIDを返す
	 * @return アプリのサービスID
	 */
	protected static int getServiceId() {
		return serviceId;
	}

	/**
	 * アクセストークンをセットする
	 * @param accessToken アクセストークン
	 */
	protected static void setAccessToken(String accessToken) {
		// Shared the same way as serviceId; GetPurchaseOptionsTask and WebPurchaseActivity read it
		// when they build their requests.
		PurchaseActivityBase.accessToken = accessToken;
	}

	/**
	 * アクセストークンを返す
	 */
	protected static String getAccessToken() {
		return accessToken;
	}

	/**
	 * アイコンのディレクトリをセットする
	 * @param iconDir アイコンのディレクトリ
	 */
	protected static void setIconDir(String iconDir) {
		PurchaseActivityBase.iconDir = iconDir;
	}

	/**
	 * アイコンのディレクトリを返す
	 */
	protected static String getIconDir() {
		return iconDir;
	}

	/**
	 * 縦画面で表示するかどうかを設定する。
	 */
	protected static void setOrientationPortrait(boolean isPortrait) {
		PurchaseActivityBase.orientationPortrait = isPortrait;
	}

	/**
	 * 縦画面で表示するかどうかを返す
	 */
	protected static boolean isOrientationPortrait() {
		return PurchaseActivityBase.orientationPortrait;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key release is consumed for camera and search; presses and all other keys go
		// through normal dispatch.
		if (KeyEvent.ACTION_UP == event.getAction()) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		// No dialog is built for a finishing activity, and returning null makes showDialog show
		// nothing.
		if(this.isFinishing()){
			return null;
		}
		// Ids follow a pattern: 1000-1004 use DialogCancelListener, 1005-1009 only dismiss, and
		// 1010-1014 retry. Within each group of five, the offset picks the message: 0
		// communication, 1 connection, 2 login, 3 in-app billing timeout, 4 other. For example,
		// 1012 is 1010 + 2, a login error with a retry button. Any other id returns null, so
		// subclasses can handle their own ids after calling super.
		switch(id) {
		case 1006 :
			// PurchaseErrors.getErrorCode() is read at the moment the dialog is built, which is
			// why each caller sets the code before calling showDialog.
			dlg = this.createInfoDialog(
					getString(R.string.error_dialog_msg_conn_error),
					PurchaseErrors.getErrorCode()).create();
			break;
		case 1001 :
			dlg = this.createOkDialog(
					getString(R.string.error_dialog_msg_conn_error),
					PurchaseErrors.getErrorCode()).create();
			break;
		case 1011 :
			dlg = this.createActionDialog(
					getString(R.string.error_dialog_msg_conn_error),
					PurchaseErrors.getErrorCode()).create();
			break;
		case 1005 :
			dlg = this.createInfoDialog(
					getString(R.string.error_dialog_msg_comm_error),
					PurchaseErrors.getErrorCode()).create();
			break;
		case 1000 :
			dlg = this.createOkDialog(
					getString(R.string.error_dialog_msg_comm_error),
					PurchaseErrors.getErrorCode()).create();
			break;
		case 1010 :
			dlg = this.createActionDialog(
					getString(R.string.error_dialog_msg_comm_error),
					PurchaseErrors.getErrorCode()).create();
			break;
		case 1007 :
			// Login and other-error messages take the service_name string as their format
			// argument.
			dlg = this.createInfoDialog(
					getString(R.string.error_dialog_msg_login_error, getString(R.string.service_name)),
					PurchaseErrors.getErrorCode()).create();
			break;
		case 1002 :
			dlg = this.createOkDialog(
					getString(R.string.error_dialog_msg_login_error, getString(R.string.service_name)),
					PurchaseErrors.getErrorCode()).create();
			break;
		case 1012 :
			dlg = this.createActionDialog(
					getString(R.string.error_dialog_msg_login_error, getString(R.string.service_name)),
					PurchaseErrors.getErrorCode()).create();
			break;
		case 1009 :
			dlg = this.createInfoDialog(
					getString(R.string.error_dialog_msg_other_error, getString(R.string.service_name)),
					PurchaseErrors.getErrorCode()).create();
			break;
		case 1004 :
			dlg = this.createOkDialog(
					getString(R.string.error_dialog_msg_other_error, getString(R.string.service_name)),
					PurchaseErrors.getErrorCode()).create();
			break;
		case 1014 :
			dlg = this.createActionDialog(
					getString(R.string.error_dialog_msg_other_error, getString(R.string.service_name)),
					PurchaseErrors.getErrorCode()).create();
			break;
		case 1008:
			dlg = this.createInfoDialog(
					getString(R.string.error_dialog_msg_in_app_billing_time_out),
					PurchaseErrors.getErrorCode()).create();
			break;
		case 1003:
			dlg = this.createOkDialog(
					getString(R.string.error_dialog_msg_in_app_billing_time_out),
					PurchaseErrors.getErrorCode()).create();
			break;
		case 1013:
			dlg = this.createActionDialog(
					getString(R.string.error_dialog_msg_in_app_billing_time_out),
					PurchaseErrors.getErrorCode()).create();
			break;
		}
		return dlg;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Long presses of camera and search are reported as handled without reaching super; other
		// keys keep their default handling.
		boolean result = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_SEARCH:
			break;
		default:
			result = super.onKeyLongPress(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//スリープをさせない
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	protected void finishWithResult(int resultCode) {
		// The result is set before finish so that it reaches the caller's onActivityResult.
		this.setResult(resultCode);
		this.finish();
	}

	protected void finishWithResultIntent(int resultCode, Intent intent) {
		this.setResult(resultCode, intent);
		this.finish();
	}

	protected final void finishWithOkAndReport(Intent resultIntent, String closeStatus) {
		// Reports the close status through MyGgee, the same call setPurchaseResultOk makes, before
		// finishing with RESULT_OK and the given intent.
		MyGgee.setPurchaseResultOk(closeStatus);
		this.setResult(RESULT_OK, resultIntent);
		this.finish();
	}

	/**
	 * 画像をフェードインする
	 *
	 * @param view 対象ビュー
	 */
	protected final void fadeIn(View view) {
		// A null view is ignored, so callers need not check what findViewById returned.
		if (view != null){
			view.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_in));
		}
	}

	/**
	 * 画像をフェードアウトする
	 *
	 * @param view 対象ビュー
	 */
	protected final void fadeOut(View view) {
		if (view != null){
			view.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_out));
		}
	}
	

	protected final void showErrorDialog(PurchaseResult result) {
		// Only five results get a dialog: a missing network closes through 1001, an access-token
		// error uses the login retry dialog 1012, and parameter, JSON and other errors share 1014.
		// Any other value shows nothing, so callers must handle those results before calling this.
		// Each case sets the error code before showing the dialog.
		switch (result) {
		case NETWORK_NOT_CONNECTED:
			PurchaseErrors.setErrorCode(PurchaseErrors.fromWebApiError(PurchaseResult.NETWORK_NOT_CONNECTED));
			showDialog(1001);
			break;
		case PARAMETER_ERROR:
			PurchaseErrors.setErrorCode(PurchaseErrors.fromWebApiError(PurchaseResult.PARAMETER_ERROR));
			showDialog(1014);
			break;
		case ACCESS_TOKEN_ERROR:
			PurchaseErrors.setErrorCode(PurchaseErrors.fromWebApiError(PurchaseResult.ACCESS_TOKEN_ERROR));
			showDialog(1012);
			break;
		case JSON_ERROR_OTHERS:
			PurchaseErrors.setErrorCode(PurchaseErrors.fromWebApiError(PurchaseResult.JSON_ERROR_OTHERS));
			showDialog(1014);
			break;
		case OTHER_ERROR:
			PurchaseErrors.setErrorCode(PurchaseErrors.fromWebApiError(PurchaseResult.OTHER_ERROR));
			showDialog(1014);
			break;
		default:
			break;
		}
	}
	
	protected final void openTerms() {
		// Uses request code 0. TermsActivity extends this class, so it reads the same static
		// service ID when it builds its URL.
		Intent intent = new Intent(this.getApplicationContext(), TermsActivity.class);
		startActivityForResult(intent, 0);
	}
}
