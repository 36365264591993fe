package com.galsanix.vividruntime.purchase;

/**
 * 決済処理時に発生する引数エラー
 */
public enum ArgumentErrorKind {

    /**
     * 引数の異常
     */
    ARGUMENT_ERROR,

    /**
     * 引数のJSONの異常
     */
    ARGUMENT_JSON_ERROR,

    /**
     * その他
     */
    UNKNOWN_ERROR;

}
