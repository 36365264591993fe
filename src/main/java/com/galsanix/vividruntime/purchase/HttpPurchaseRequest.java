/*
 * Builds and sends a POST to a purchase API through MyHttp. The call order is: construct,
 * prepare() (creates the MyHttp object and adds accessToken, serviceId and lang), optionally
 * addPostParam or addHniParam, then execute(). execute() needs the http object that prepare()
 * created. It records the status code and maps any status other than 200 to a client (400–499),
 * server (500–599) or other error without reading the body. On 200 it appends the body chunks as
 * UTF-8 text.
 */
package com.galsanix.vividruntime.purchase;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.galsanix.vividruntime.launcher.MyHttp;
import com.galsanix.vividruntime.util.NetworkUtil;

import java.io.UnsupportedEncodingException;

/**
 * Http購買APIリクエストの抽象基底<br>
 */
public abstract class HttpPurchaseRequest {
	/** MyHttpオブジェクト */
	private MyHttp http;

	/** リクエスト先 */
	private final String url;

	/** 呼び出し元のコンテキスト */
	private Context context;

	/** アプリケーションアクセストークン */
	private final String accessToken;

	/** サービスID */
	private final int    serviceId;

	/** レスポンスボディ */
	private String       responseBody = "";

	/** 「lang」パラメータを送信するか */
	private boolean      sendLang = true;

	/** 「hni」パラメータを送信するか */
	private boolean      sendHni  = true;

	/** HTTPレスポンスコード */
	private int          responseCode = -1;

	/**
	 * コンストラクタ<br>
	 * @param context     呼び出し元のコンテキスト
	 * @param url         API URL
	 * @param accessToken ACCESS_TOKEN
	 * @param serviceId   SERVICE_ID
	 */
	public HttpPurchaseRequest(Context context, String url, String accessToken, int serviceId) {
		this.context        = context;
		this.url            = url;
		this.accessToken    = accessToken;
		this.serviceId      = serviceId;
	}

	/**
	 * POSTパラメータ追加(int値)
	 *
	 * @param key キー
	 * @param val 値
	 */
	public final boolean addPostParam(String key, int val) {
		// Before prepare() http is null, so no parameter can be added and false is returned.
		if (http == null) {
			return false;
		}
		// The key and the value must both return 0; if setting the key fails, the value is never
		// set.
		return (http.SetPostKey(key) == 0) && (http.SetPostValue(Integer.toString(val)) == 0);
	}

	/**
	 * POSTパラメータ追加(文字列値)
	 *
	 * @param key キー
	 * @param val 値
	 */
	public final boolean addPostParam(String key, String val) {
		if (http == null) {
			return false;
		}
		return (http.SetPostKey(key) == 0)	&& (http.SetPostValue(val) == 0);
	}

	/**
	 * 共通パラメータ設定
	 * @return 処理結果
	 */
	public final ResultCode prepare() {
		// An empty or null url is rejected before MyHttp is created, so http stays null.
		if ((url == null) || (url.length() == 0)) {
			return ResultCode.PARAMETER_ERROR;
		}

		// http init
		http = new MyHttp(0);
		http.setUserPtr(-1);
		http.setContext(context);
		http.setTimeout(5000, 10000);
		int initresult = http.init(url, 0, MyHttp.METHOD_POST, 0);
		if (initresult != 0) {
			return ResultCode.PARAMETER_ERROR;
		}
		// The token is checked after init, so on ACCESS_TOKEN_ERROR http already exists.
		if (accessToken == null || accessToken.length() == 0) {
			return ResultCode.ACCESS_TOKEN_ERROR;
		}

		// postパラメータ追加
		if (!addPostParam("accessToken", accessToken)) {
			return ResultCode.PARAMETER_ERROR;
		}
		if (!addPostParam("serviceId", serviceId)) {
			return ResultCode.PARAMETER_ERROR;
		}

		// The language is the first two characters of the locale string, e.g. "ja_JP" becomes
		// "ja". Unlike accessToken and serviceId, a failure to add it does not change the result.
		if (sendLang) {
			// 端末の表示言語取得
			String lang = context.getResources().getConfiguration().locale.toString();
			// 先頭から2文字切り出し
			lang = lang.substring(0, 2);
			// 言語コード追加
			if ((lang != null) && (lang.length() != 0)) {
				addPostParam("lang", lang);
			}
		}
		return ResultCode.RESULT_OK;
	}

	/**
	 * HNI追加
	 *
	 * HTTPリクエストにHNIパラメータをセットする。
	 */
	public final void addHniParam() {
		if (sendHni) {
			// HNI取得
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Only the first five characters are sent; "1234567" is sent as "12345".
			String hni = NetworkUtil.getHni(tm);
			// 先頭から5文字切り出し
			hni = hni.substring(0, 5);
			if ((hni != null) && (hni.length() != 0)) {
				addPostParam("hni", hni);
			}
		}
	}

	/**
	 * @return 応答のJSON文字列
	 */
	public final String getResponseBody() {
		// Stays "" until execute() reads a 200 body; it is not filled on other statuses.
		return responseBody;
	}

	/**
	 * @return HTTPレスポンスコード
	 */
	public final int getResponseCode() {
		// -1 until execute() has run.
		return responseCode;
	}

	/**
	 * 実行<br>
	 * JsonResponseで加工する為にbodyを文字列のまま受け取る。
	 * @return 処理結果
	 */
	protected final ResultCode execute() {
		// http送信
		http.connectRun();

		// レスポンス取得
		responseCode = http.getResponseCode();
		// 200番以外も全部エラー
		if( 200 != responseCode)
			return (400 <= responseCode && 499 >= responseCode) ?
						ResultCode.HTTP_CLIENT_ERROR                  : // 4xx系クライアントエラー
						(500 <= responseCode && 599 >= responseCode) ?
								ResultCode.HTTP_SERVER_ERROR          : // 5xx系サーバエラー
								ResultCode.HTTP_OTHER_RESPONSE_CODE;  // レスポンスコードの範囲外
		// 応答解析
		while( 0 < http.getBodyDataSize()){
			try{
				// Each chunk is decoded on its own and appended, so calling execute() again would
				// add to the earlier body.
				responseBody += new String(http.getBodyLocal(), "UTF-8");
			} catch(UnsupportedEncodingException e){
				return ResultCode.OTHER_ERROR;
			}
			// Moves to the next chunk; the loop stops when getBodyDataSize() reports 0.
			http.getNextBody();
		}

		// RESULT_OK means only that the status was 200; the body may still be empty or invalid
		// JSON, which JsonResponse detects.
		return ResultCode.RESULT_OK;
	}
}
