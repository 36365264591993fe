/*
 * Maps integer purchase codes to states by ordinal: 0 purchased, 1 cancelled, 2 refunded.
 * Reordering the constants would change that mapping.
 */
package com.galsanix.vividruntime.purchase.google;

/**
 * The Market's purchase states; the ordinal is the state's code in the signed data.
 */
public enum PurchaseState
{
	/* 購入された */
	PURCHASED,
	/* キャンセルされた */
	CANCELED,
	/* 払い戻された */
	REFUNDED;

	/** An unknown code counts as cancelled, so it is never taken as a purchase. */
	public static PurchaseState fromCode(int code)
	{
		PurchaseState[] states = PurchaseState.values();
		// For example, 1 gives CANCELED, and 5 or -1 also gives CANCELED.
		return code >= 0 && code < states.length ? states[code] : CANCELED;
	}
}
