package com.galsanix.vividruntime.purchase;

/**
 * The enum represents error types.
 * <br>
 * エラーのタイプを表す、enumです。
 * 
 */
public enum ErrorType {
    /**
     * Extra invalid.
     */
    EXTRA_INVALD,

    /**
     * Server error.
     */
    SERVICE_ERROR,

    /**
     * Network Communication error.
     */
    NETWORK_COMMUNICATION,

    /**
     * Error of NETWORK connection
     * <br>
     * ネットワークの接続の失敗
     */
    NETWORK_CONNECTION,

    /**
     * Unknown error.
     */
    UNKNOWN_ERROR,
}
