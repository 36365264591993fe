/*
 * Requests the item list. performRequest runs prepare and, only on RESULT_OK, adds the hni
 * parameter and executes, with no parameters of its own.
 */
package com.galsanix.vividruntime.purchase;

import android.content.Context;

public final class ItemListRequest extends HttpPurchaseRequest {
	
	public ItemListRequest(Context context, String accessToken, String itemCode, int price) {
		super(context, accessToken, itemCode, price);
	}
	
	protected final ResultCode performRequest() {
		ResultCode result = prepare();
		// The hni parameter is added only after prepare succeeds; otherwise prepare's result is
		// returned and nothing is sent.
		if (ResultCode.RESULT_OK == result) {
			addHniParam();
			result = execute();
		}
		return result;
	}
}
