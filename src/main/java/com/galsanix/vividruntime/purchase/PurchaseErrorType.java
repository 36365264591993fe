/*
 * Error kinds that PurchaseErrors.fromErrorType turns into codes under 0x7FD00000; for example,
 * FAILED gives 0x7FD00002.
 */
package com.galsanix.vividruntime.purchase;

/**
 * Purchase error type enumeration.
 */
public enum PurchaseErrorType {
	
	FAILED,
	
	NETWORK_CONNECTION,
	
	GGEE_WEB_API_HTTP_ERROR,
	
	GGEE_WEB_API_JSON_ERROR,
	
	GGEE_WEB_API_OTHER_ERROR,
	
	UNKNOWN_ERROR

}
