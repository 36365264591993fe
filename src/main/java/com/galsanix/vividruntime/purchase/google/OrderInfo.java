/*
 * Immutable value object for one order of the signed purchase data. The package-private
 * constructor sets all seven fields once, and the getters read them back unchanged. The purchase
 * state arrives already as a PurchaseState.
 */
package com.galsanix.vividruntime.purchase.google;

/**
 * One order of the Market's signed purchase data.
 */
final class OrderInfo {
	private final String notificationId;
	private final String orderId;
	private final String packageName;
	private final String productId;
	private final String developerPayload;
	private final long purchaseTime;
	/**
	 * Held as the enum, so callers compare states rather than raw codes; PurchaseState.fromCode
	 * turns a raw code into one.
	 */
	private final PurchaseState purchaseState;

	OrderInfo(String notificationId, String orderId, String packageName, String productId,
			String developerPayload, long purchaseTime, PurchaseState purchaseState) {
		this.notificationId = notificationId;
		this.orderId = orderId;
		this.packageName = packageName;
		this.productId = productId;
		this.developerPayload = developerPayload;
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
	}

	String getNotificationId() {
		return notificationId;
	}

	String getOrderId() {
		return orderId;
	}

	String getPackageName() {
		return packageName;
	}

	String getProductId() {
		return productId;
	}

	String getDeveloperPayload() {
		return developerPayload;
	}

	long getPurchaseTime() {
		return purchaseTime;
	}

	PurchaseState getPurchaseState() {
		return purchaseState;
	}
}
