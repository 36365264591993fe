/*
 * Builds a purchase request that adds HNI, itemCode and type POST parameters to the base request.
 */
package com.galsanix.vividruntime.purchase;

import android.content.Context;

/**
 * アイテム指定付き、タイプ指定付き課金リクエスト
 */
public final class ItemTypePurchaseRequest extends HttpPurchaseRequest{

	private final String itemCode;

	private final String purchaseType;

	public ItemTypePurchaseRequest(Context context,String url,String accessToken,int serviceId,String itemCode,String purchaseType){
		super(context,url,accessToken,serviceId);
		this.itemCode = itemCode;
		this.purchaseType = purchaseType;
	}

	public final ResultCode runPurchase() {
		ResultCode result;
		// A null or empty itemCode or purchaseType yields PARAMETER_ERROR before any network work.
		if(itemCode == null || itemCode.length() == 0 || purchaseType == null || purchaseType.length() == 0){
			result = ResultCode.PARAMETER_ERROR;
		}else{
			result = this.prepare();
			if(ResultCode.RESULT_OK != result){
				return result;
			}
			// The extra parameters are added only after prepare returns RESULT_OK and before
			// execute sends the request.
			this.addHniParam();
			this.addPostParam("itemCode", this.itemCode);
			this.addPostParam("type", this.purchaseType);
			result = this.execute();
		}
		return result;
	}
}
