package com.galsanix.vividruntime.purchase;

import com.galsanix.vividruntime.launcher.MyGgee;
import com.galsanix.vividruntime.purchase.google.BillingResult;
import com.galsanix.vividruntime.purchase.google.VerifyResult;

/**
 * A utility class to build purchase error codes and to hold the last one set.
 */
public final class PurchaseErrors {
	/**
	 * Static, so it is shared process-wide. -1 means no code is set, and clearErrorCode restores
	 * it.
	 */
	private static int errorCode = -1;
	
	private PurchaseErrors() {}
	
	/**
	 * Gets the last set error code.
	 * @return The last set error code, or -1 if none has been set.
	 */
	public static int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Gets the error code from error type.
	 * @param type The error type.
	 * @return The corresponding error code.
	 */
	public static int fromErrorType(PurchaseErrorType type) {
		// All results share 0x7FD00000. For example, GGEE_WEB_API_JSON_ERROR gives 0x7FD20000.
		int offset;
		switch (type) {
		case FAILED:
			offset = 2;
			break;
		case NETWORK_CONNECTION:
			offset = 3;
			break;
		case GGEE_WEB_API_HTTP_ERROR:
			offset = 0x10000;
			break;
		case GGEE_WEB_API_JSON_ERROR:
			offset = 0x20000;
			break;
		case GGEE_WEB_API_OTHER_ERROR:
			offset = 4;
			break;
		default:
			offset = 1;
		}
		return 0x7FD00000 | offset;
	}
	
	/**
	 * Gets an argument error code.
	 * @return The corresponding error code.
	 */
	public static int fromArgumentError(ArgumentErrorKind kind) {
		int offset;
		switch (kind) {
		case ARGUMENT_ERROR:
			offset = 2;
			break;
		case ARGUMENT_JSON_ERROR:
			offset = 3;
			break;
		default:
			offset = 1;
		}
		// For example, ARGUMENT_JSON_ERROR gives 0x7FB00003.
		return 0x7FB00000 | offset;
	}
	
	/**
	 * Gets an error code corresponds to an item code.
	 * @return The error code.
	 */
	public static int fromLocalItemCode(String code) {
		// For example, "P65" gives 0x7FC20041, and an unknown or null code gives 0x7FC20000.
		return 0x7FC20000 | itemCodeIndex(code);
	}
	
	/**
	 * Gets an error code corresponds to a code returned by the web API.
	 * @return The error code.
	 */
	public static int fromWebApiResultCode(String code) {
		return 0x7FE20000 | itemCodeIndex(code);
	}
	
	/**
	 * Gets a remote error code corresponds to a code string.
	 * @return The error code.
	 */
	public static int fromRemoteResultCode(String code) {
		return 0x7FD20000 | itemCodeIndex(code);
	}
	
	/**
	 * Gets a general error code.
	 * @param value The error code.
	 * @return The local error code.
	 */
	public static int fromGeneralCode(int value) {
		// value is OR'ed unmasked, so values of 0x10000 or more reach the upper bits. For example,
		// 503 gives 0x7FC101F7.
		return 0x7FC10000 | value;
	}
	
	public static int fromInternalCode(int value) {
		return 0x7FD10000 | value;
	}
	
	/**
	 * Gets an error code from a <code>PurchaseResult</code>.
	 * @param result
	 * @return 
	 */
	public static int fromWebApiError(PurchaseResult result) {
		switch (result) {
		case PARAMETER_ERROR:
			return 0x7FE00002;
		case ACCESS_TOKEN_ERROR:
			return 0x7FE00003;
		case JSON_ERROR_OTHERS:
			return 0x7FE00004;
		case NETWORK_NOT_CONNECTED:
			return 0x7FE00005;
		case OTHER_ERROR:
			return 0x7FE00001;
		case HTTP_CLIENT_ERROR:// Client-side error
		case HTTP_SERVER_ERROR:// Server error
		case HTTP_OTHER_RESPONSE_CODE:// Other HTTP response code
			return 0x7FE10000;
		case JSON_RESULT_ERROR:
			return 0x7FE20000;
		default:
			return 0x7FE00000;
		}
	}
	
	/**
	 * Gets an error code from an <code>ErrorType</code>.
	 * @param type The error type.
	 * @return The error code.
	 */
	public static int fromNetworkError(ErrorType type) {
		switch (type) {
		case EXTRA_INVALD:
			return 0x7FF00002;
		case SERVICE_ERROR:
			return 0x7FF00003;
		case NETWORK_COMMUNICATION:
			return 0x7FF00004;
		case NETWORK_CONNECTION:
			return 0x7FF00005;
		default:
			return 0x7FF00001;
		}
	}
	
	public static int fromRemoteCode(int code) {
		// Unmasked as well, so a code of 500 gives 0x7FE101F4.
		return 0x7FE10000 | code;
	}
	
	/**
	 * Gets an error code corresponds to a <code>BillingResult</code> ordinal
	 * or a billing message code.
	 * @param code The result.
	 * @return The error code.
	 */
	public static int fromBillingResponse(int code) {
		// code is either a BillingResult ordinal or one of the message codes 8224, 8256 or 16385.
		// Anything else, including -1, gives 0x7FC00001.
		if (BillingResult.RESULT_SERVICE_UNAVAILABLE.ordinal() == code) {
			return 0x7FC00002;
		} else if (BillingResult.RESULT_BILLING_UNAVAILABLE.ordinal() == code) {
			return 0x7FC00003;
		} else if (BillingResult.RESULT_ITEM_UNAVAILABLE.ordinal() == code) {
			return 0x7FC00004;
		} 
		
		else if (BillingResult.RESULT_DEVELOPER_ERROR.ordinal() == code) {
			return 0x7FC00006;
		} 
		
		else if (BillingResult.RESULT_ERROR.ordinal() == code) {
			return 0x7FC00005;
		} 
		
		else if (8256 == code) {// MSG_BILLING_REQUEST_ERROR
			return 0x7FC00007;
		} 
		
		else if (8224 == code) {// MSG_REMOTE_EXCEPTION
			return 0x7FC00007;
		} 
		
		else if (16385 == code) {// MSG_GGEE_WEB_API_ERROR
			return 0x7FC0000E;
		}
		
		return 0x7FC00001;
	}
	/**
	 * Gets an error code corresponds to a <code>VerifyResult</code>.
	 * @param result The result.
	 * @return The error code.
	 */
	public static int fromVerifyError(VerifyResult result) {
		switch (result) {
		case JSON_EMPTY_ERROR:
			return 0x7FC00008;
		case SIGNATURE_EMPTY_ERROR:
			return 0x7FC00009;
		case NONCE_VERIFY_ERROR:// Nonce verification was failed
			return 0x7FC0000A;
		case SIGNATURE_VERIFY_ERROR:// Signature verification was failed
			return 0x7FC0000B;
		case JSON_PARSE_ERROR:// JSON parse error
			return 0x7FC0000C;
		default:
			return 0x7FC0000D;
		}
	}
	
	/**
	 * Maps an item code to its index, or 0 for an unknown code.
	 */
	private static int itemCodeIndex(String code) {
		int offset = 0;
		// A null code is fine because equals is called on the literals. "S1" maps to 257 (0x101),
		// so fromLocalItemCode("S1") gives 0x7FC20101.
		int i = "P63".equals(code) ? 63
		        : "P64".equals(code) ? 64
		        : "P65".equals(code) ? 65
		        : "P66".equals(code) ? 66
		        : "P67".equals(code) ? 67
		        : "P68".equals(code) ? 68
		        : "P69".equals(code) ? 69
		        : "P70".equals(code) ? 70
		        : "P71".equals(code) ? 71
		        : "P72".equals(code) ? 72
		        : "P73".equals(code) ? 73
		        : "P74".equals(code) ? 74
		        : "P75".equals(code) ? 75
		        : "P76".equals(code) ? 76
		        : "P77".equals(code) ? 77
		        : "P78".equals(code) ? 78
		        : "P79".equals(code) ? 79
		        : "P80".equals(code) ? 80
		        : "P81".equals(code) ? 81
		        : "P82".equals(code) ? 82
		        : "S1".equals(code) ? 257
		        : 0;
		if (i > 0) {
			offset = i;
		}
		return offset;
	}
	
	/**
	 * Sets a error code. This function is intended only to be used inside the Purchase Module.
	 * @param value The error code.
	 */
	public static void setErrorCode(int value) {
		// Also forwarded to MyGgee. clearErrorCode resets only the local field.
		errorCode = value;
		MyGgee.setPurchaseErrorCode(value);
	}
	
	public static void clearErrorCode() {
		errorCode = -1;
	}
}
