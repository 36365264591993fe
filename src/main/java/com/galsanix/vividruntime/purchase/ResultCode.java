package com.galsanix.vividruntime.purchase;

/**
 * During an achievement of each process, this type of result is a return value
 * ＭＥＭＯ：各処理の達成において、返り値は、この種類の結果になります。
 *
 */
public enum ResultCode {
	/** 処理が成功した場合です。 */
	RESULT_OK,

	/**
	 * HTTPレスポンスコードが4XXの場合です。
	 */
    HTTP_CLIENT_ERROR,

    /**
     * HTTPレスポンスコードが5XXの場合です。
     */
    HTTP_SERVER_ERROR,

    /** HTTPレスポンスコードが200、5XX、4XX以外の場合です。 */
    HTTP_OTHER_RESPONSE_CODE,

    /** Parameter error for HTTP request ＭＥＭＯ：ＨＴＴＰリクエストに対するパラメータのエラー */
    PARAMETER_ERROR,
    /** Access token error ＭＥＭＯ：アクセストークンのエラー */
    ACCESS_TOKEN_ERROR,

    /** その他のエラー */
    OTHER_ERROR;
}
