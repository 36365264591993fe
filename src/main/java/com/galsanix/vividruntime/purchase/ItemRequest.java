package com.galsanix.vividruntime.purchase;

import android.content.Context;

/**
 * アイテム購入リクエストAPI<br>
 */
public final class ItemRequest extends HttpPurchaseRequest {
	/** 「hash」パラメータを送信するか */
	private boolean hashRequested;

	/** レスポンス形式に「JSON」を指定するか */
	private boolean responseTypeJson = true;

	/** 購入するアイテムのコード */
	private final String itemCode;

	/**
	 * コンストラクタ<br>
	 * 
	 * @param context         呼び出し元のコンテキスト
	 * @param url             API URL
	 * @param accessToken     ACCESS_TOKEN
	 * @param serviceId       SERVICE_ID
	 * @param itemCode        購入アイテムコード
	 */
	public ItemRequest(Context context, String url, String accessToken, int serviceId, String itemCode) {
		super(context, url, accessToken, serviceId);
		this.itemCode = itemCode;
	}

	/**
	 * 「hash」パラメータの送信を指定する。
	 */
	public final void enableHash() {
		hashRequested = true;
	}

	/**
	 * リクエストを実行する。
	 * 
	 * @return httpの処理結果
	 */
	public final ResultCode submitItemRequest() {
		// A null or empty item code is rejected before prepare(), so no HTTP object is created and
		// nothing is sent.
		if ((itemCode == null) || (itemCode.length() == 0)) {
			return ResultCode.PARAMETER_ERROR;
		}

		ResultCode result = prepare();
		if (ResultCode.RESULT_OK == result) {
			// POSTパラメータ追加
			addPostParam("itemCode", itemCode);
			// hash is sent only after enableHash(). responseType is always JSON, since
			// responseTypeJson starts true and nothing in this class clears it.
			if (hashRequested) {
				addPostParam("hash", Boolean.toString(true));
			}
			if (responseTypeJson) {
				addPostParam("responseType", "JSON");
			}

			// Item parameters follow the common ones set by prepare(). This path adds no hni
			// parameter.
			result = execute();
		}
		return result;
	}
}
