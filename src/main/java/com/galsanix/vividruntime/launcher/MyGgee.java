/*
 * Keeps one process-wide purchase state in static fields. A new purchase clears the previous
 * result and error. A success stores the screen's close status and clears the started flag, and
 * the game runtime reads the getters afterwards. Every accessor is synchronized on the class, so a
 * writer and a reader on different threads see whole updates.
 */
package com.galsanix.vividruntime.launcher;

/**
 * The purchase state that the game runtime reads after a purchase screen closes: whether a purchase
 * started, the item and payment ids, the close status of a success and the last error code.
 */
public final class MyGgee {
	private static boolean purchaseStarted;
	private static String itemCode;
	private static String paymentId;
	private static String purchaseResult;
	/**
	 * A value of -1 means no error has been recorded since the last purchase start.
	 */
	private static int purchaseErrorCode = -1;

	private MyGgee() {}

	/** A new purchase starts: the previous result and error are cleared. */
	public static synchronized void setPurchaseStart() {
		// The item code and payment id are kept across starts, and only the result and error are
		// cleared.
		purchaseStarted = true;
		purchaseResult = null;
		purchaseErrorCode = -1;
	}

	public static synchronized void setItemCode(String code) {
		itemCode = code;
	}

	public static synchronized void setPaymentId(String id) {
		paymentId = id;
	}

	/** The purchase succeeded; closeStatus is what the screen hands back (a payment id). */
	public static synchronized void setPurchaseResultOk(String closeStatus) {
		// The error code is left untouched.
		purchaseStarted = false;
		purchaseResult = closeStatus;
	}

	public static synchronized void setPurchaseErrorCode(int code) {
		purchaseErrorCode = code;
	}

	public static synchronized boolean isPurchaseStarted() {
		return purchaseStarted;
	}

	public static synchronized String getItemCode() {
		return itemCode;
	}

	public static synchronized String getPaymentId() {
		return paymentId;
	}

	/** @return the close status of the last successful purchase, or null when none succeeded */
	public static synchronized String getPurchaseResult() {
		return purchaseResult;
	}

	public static synchronized int getPurchaseErrorCode() {
		return purchaseErrorCode;
	}
}
