/*
 * Synchronous client for the purchase web API: each public method checks connectivity, builds one
 * request object for a fixed endpoint, sends it on the calling thread, and wraps the body in a
 * response type. Every call first resets the shared static lastResult to RESULT_OK and, once a
 * request is sent, stores its HTTP code in lastHttpCode; error outcomes are translated by
 * handleHttpError. Callers must read getLastResult and getLastHttpCode right after the call they
 * care about, because the next call on any thread overwrites both. A non-null return does not by
 * itself mean success, since the returned object may carry a JSON result error.
 */
package com.galsanix.vividruntime.purchase;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galsanix.vividruntime.util.NetworkUtil;
import com.galsanix.vividruntime.launcher.DebugLog;

import org.json.JSONException;

/**
 * 課金処理を行うメソッドを提供します。
 *
 * 課金処理を行うメソッドを提供します。ネットワーク通信を行うため、UIスレッド上で実行することはできません。
 * 同期的な動作でメソッドの実行が完了するまで戻ることができません。
 */
public final class PurchaseApi
{

	/**
	 * Outcome of the most recent public call: set to RESULT_OK at the start of each call, then
	 * overwritten when the connectivity check, the HTTP request or the JSON handling fails.
	 */
	private static PurchaseResult lastResult;

	/** 最後のHTTPリクエストで得られたHTTPレスポンスコードです。 */
	private static int lastHttpCode;

	/**
	 * <p>アイテムの情報を取得します。</p>
	 * @param context Android Context
	 * @param accessToken アクセストークン
	 * @param serviceId サービスID
	 * @param itemId アイテムID
	 * @return アイテム情報。通信に失敗した場合はnullを返します。このためnullチェックを行う必要があります。
	 */
	public static ItemInfoResponse getItemInfo(Context context, String accessToken,
			int serviceId, String itemId)
	{
		ItemInfoResponse res = null;
		// Reset before the connectivity check so a failure left by an earlier call never leaks
		// into this one.
		lastResult = PurchaseResult.RESULT_OK;
		// On the offline path no request is made and lastHttpCode is not touched, so it still
		// holds the code from the previous request.
		if (!isNetworkConnected(context))
		{
			lastResult = PurchaseResult.NETWORK_NOT_CONNECTED;
			DebugLog.log("runItemGetInfo(): result code= " + lastResult);
			return res;
		}
		ItemInfoRequest ptask =
				new ItemInfoRequest(context, "https://purchase.shop-backend.example/game/1.0.0/api/item.getInfo", accessToken,
						serviceId, itemId);
		ResultCode webResult = ptask.submit();
		// Stored before the switch because handleHttpError reads lastHttpCode to tell a missing
		// response apart from an unexpected HTTP status.
		lastHttpCode = ptask.getResponseCode();
		DebugLog.log("runItemGetInfo(): http response code= " + lastHttpCode);
		// Every error outcome is mapped the same way and leaves res null; only RESULT_OK goes on
		// to build and check the response body.
		switch (webResult)
		{
		case ACCESS_TOKEN_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_CLIENT_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_OTHER_RESPONSE_CODE:
			handleHttpError(webResult);
			break;
		case HTTP_SERVER_ERROR:
			handleHttpError(webResult);
			break;
		case PARAMETER_ERROR:
			handleHttpError(webResult);
			break;
		case OTHER_ERROR:
			handleHttpError(webResult);
			break;
		case RESULT_OK:
			try
			{
				DebugLog.log("runItemGetInfo(): " + ptask.getResponseBody());
				ItemInfoResponse response = new ItemInfoResponse(ptask.getResponseBody());
				// res is assigned before the isOk check, so a body whose result field reports
				// failure is still returned and the caller can read its error code; res stays null
				// only if the constructor itself throws.
				res = response;
				if (response.isOk())
				{
					response.parseBody();
				}
				else
				{
					// The HTTP exchange worked but the body reports a failed result; the response
					// object is still returned.
					lastResult = PurchaseResult.JSON_RESULT_ERROR;
				}
			} catch (JSONException e)
			{
				// Malformed JSON is reported through lastResult as JSON_ERROR_OTHERS instead of
				// being thrown to the caller; if parseBody threw, the already assigned response is
				// still returned.
				lastResult = PurchaseResult.JSON_ERROR_OTHERS;
			}
			break;
		}
		DebugLog.log("runItemGetInfo(): result code= " + lastResult);
		return res;
	}

	/**
	 * <p>アイテムコインの購入処理を完了します。</p>
	 * @param context Android Context
	 * @param accessToken アクセストークン
	 * @param serviceId サービスID
	 * @param itemCode アイテムのコード
	 * @param coinId 購入するコインのID
	 * @param paymentId 決済ID
	 * @param settlementType 決済方法
	 * @param settlementNo 決済所の注文番号
	 * @param settlementResult 決済所の決済レシート
	 * @return 処理結果
	 */
	public static GenericJsonResponse purchaseItemCoinComplete(Context context,
			String accessToken, int serviceId, String itemCode, int coinId, String paymentId,
			String settlementType, String settlementNo, String settlementResult)
	{
		GenericJsonResponse res = null;
		// Same flow as getItemInfo, so lastResult again starts from RESULT_OK for this call.
		lastResult = PurchaseResult.RESULT_OK;

		if (!isNetworkConnected(context))
		{
			lastResult = PurchaseResult.NETWORK_NOT_CONNECTED;
			DebugLog.log("runPurchaseItemCoinPurchaseComplete(): result code= " + lastResult);
			return res;
		}

		// The request carries the coin, payment and settlement details; the receipt is attached
		// separately below only when present.
		SettlementRequest ptask =
				new SettlementRequest(context, "https://purchase.shop-backend.example/game/1.0.0/api/purchase.itemCoinPurchaseComplete",
						accessToken, serviceId, itemCode, coinId, paymentId, settlementType, settlementNo);
		// Hashing is switched on before submit so the setting is in place when the request is
		// sent.
		ptask.enableHash();

		// A null or zero-length receipt skips setSettlementResult, and the request is sent without
		// it.
		if (settlementResult != null && settlementResult.length() != 0)
		{
			ptask.setSettlementResult(settlementResult);
		}

		ResultCode webResult = ptask.submit();
		// Read right after submit so the error mapping below sees this request's code.
		lastHttpCode = ptask.getResponseCode();
		DebugLog.log("runPurchaseItemCoinPurchaseComplete(): http response code= " + lastHttpCode);
		switch (webResult)
		{
		case ACCESS_TOKEN_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_CLIENT_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_OTHER_RESPONSE_CODE:
			handleHttpError(webResult);
			break;
		case HTTP_SERVER_ERROR:
			handleHttpError(webResult);
			break;
		case PARAMETER_ERROR:
			handleHttpError(webResult);
			break;
		case OTHER_ERROR:
			handleHttpError(webResult);
			break;
		case RESULT_OK:
			try
			{
				DebugLog.log("runPurchaseItemCoinPurchaseComplete(): " + ptask.getResponseBody());
				GenericJsonResponse response =
						new GenericJsonResponse(ptask.getResponseBody());
				// As in the other methods, the response object is returned even when isOk is
				// false.
				res = response;
				if (response.isOk())
				{
					response.parseBody();
				}
				else
				{
					lastResult = PurchaseResult.JSON_RESULT_ERROR;
				}
			} catch (JSONException e)
			{
				lastResult = PurchaseResult.JSON_ERROR_OTHERS;
			}
			break;
		}
		DebugLog.log("runPurchaseItemCoinPurchaseComplete(): result code= " + lastResult);
		return res;
	}

	/**
	 * <p>アイテムのリストを取得します。</p>
	 * @param context Android Context
	 * @param accessToken アクセストークン
	 * @param serviceId サービスID
	 * @return アイテムの一覧。通信に失敗した場合はnullを返します。このチェックを行う必要があります。
	 */
	public static ItemListResponse getItemList(Context context, String accessToken,
			int serviceId)
	{
		ItemListResponse res = null;
		lastResult = PurchaseResult.RESULT_OK;
		// Offline check runs before any request object is created.
		if (!isNetworkConnected(context))
		{
			lastResult = PurchaseResult.NETWORK_NOT_CONNECTED;
			DebugLog.log("runItemGetList(): result code= " + lastResult);
			return res;
		}
		ItemListRequest ptask =
				new ItemListRequest(context, "https://purchase.shop-backend.example/game/1.0.0/api/item.getList", accessToken,
						serviceId);
		// This request type is sent through performRequest rather than submit; its result codes
		// are handled the same way.
		ResultCode webResult = ptask.performRequest();
		lastHttpCode = ptask.getResponseCode();
		DebugLog.log("runItemGetList(): http response code= " + lastHttpCode);
		switch (webResult)
		{
		case ACCESS_TOKEN_ERROR:
			handleHttpError(webResult);
			// Error branches set res to null explicitly, so every HTTP, token or parameter failure
			// returns null.
			res = null;
			break;
		case HTTP_CLIENT_ERROR:
			handleHttpError(webResult);
			res = null;
			break;
		case HTTP_OTHER_RESPONSE_CODE:
			handleHttpError(webResult);
			res = null;
			break;
		case HTTP_SERVER_ERROR:
			handleHttpError(webResult);
			res = null;
			break;
		case PARAMETER_ERROR:
			handleHttpError(webResult);
			res = null;
			break;
		case OTHER_ERROR:
			handleHttpError(webResult);
			res = null;
			break;
		case RESULT_OK:
			try
			{
				DebugLog.log("runItemGetList(): " + ptask.getResponseBody());
				ItemListResponse response = new ItemListResponse(ptask.getResponseBody());
				// On success the caller gets the parsed list; on a not-ok body it gets the
				// unparsed response with JSON_RESULT_ERROR.
				res = response;
				if (response.isOk())
				{
					response.parseBody();
				}
				else
					lastResult = PurchaseResult.JSON_RESULT_ERROR;
			} catch (JSONException e)
			{
				lastResult = PurchaseResult.JSON_ERROR_OTHERS;
			}
			break;
		}
		DebugLog.log("runItemGetList(): result code= " + lastResult);
		return res;
	}

	/** 最後に呼び出した本クラスのメソッドの成否を返します。
	 * 最後に呼び出したメソッドの実行結果を返します。メソッドの内部でこの値を設定します。
	 * @return 最後に呼び出したメソッド実行結果*/
	public static PurchaseResult getLastResult()
	{
		// Returns whatever the latest call on this class left, so it must be read before another
		// PurchaseApi call starts; before any call it is null.
		return lastResult;
	}

	/**
	 * Reports the end of an item purchase for the given payment id with hashing enabled; the body
	 * is checked only with isOk and parseBody is not called, so the caller gets the response as
	 * constructed.
	 */
	public static PurchaseCompleteResponse completePurchase(Context context, String accessToken,
			int serviceId, String itemId, String paymentId)
	{
		PurchaseCompleteResponse res = null;
		lastResult = PurchaseResult.RESULT_OK;
		// No request is built without a connection; lastResult becomes NETWORK_NOT_CONNECTED and
		// null is returned.
		if (!isNetworkConnected(context))
		{
			lastResult = PurchaseResult.NETWORK_NOT_CONNECTED;
			DebugLog.log("runPurchaseItemPurchaseComplete(): result code= " + lastResult);
			return res;
		}
		PurchaseCompleteRequest ptask =
				new PurchaseCompleteRequest(context, "https://purchase.shop-backend.example/game/1.0.0/api/purchase.itemPurchaseComplete",
						accessToken, serviceId, itemId, paymentId);
		// Hashing is enabled before submit, as in purchaseItemCoinComplete and getPaymentId.
		ptask.enableHash();
		ResultCode webResult = ptask.submit();
		lastHttpCode = ptask.getResponseCode();
		DebugLog.log("runPurchaseItemPurchaseComplete(): http response code= " + lastHttpCode);
		switch (webResult)
		{
		case ACCESS_TOKEN_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_CLIENT_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_OTHER_RESPONSE_CODE:
			handleHttpError(webResult);
			break;
		case HTTP_SERVER_ERROR:
			handleHttpError(webResult);
			break;
		case PARAMETER_ERROR:
			handleHttpError(webResult);
			break;
		case OTHER_ERROR:
			handleHttpError(webResult);
			break;
		case RESULT_OK:
			try
			{
				DebugLog.log("runPurchaseItemPurchaseComplete(): " + ptask.getResponseBody());
				PurchaseCompleteResponse response =
						new PurchaseCompleteResponse(ptask.getResponseBody());
				res = response;
				// A result field that is not ok becomes JSON_RESULT_ERROR; PurchaseTask then reads
				// the code from this returned response.
				if (!response.isOk())
					lastResult = PurchaseResult.JSON_RESULT_ERROR;
			} catch (JSONException e)
			{
				lastResult = PurchaseResult.JSON_ERROR_OTHERS;
			}
			break;
		}
		DebugLog.log("runPurchaseItemPurchaseComplete(): result code= " + lastResult);
		return res;
	}

	/**
	 * <p>エラー時のResultCodeから最後のResultを設定します。</p>
	 * @param resultCode リクエスト実行時のResultCode
	 */
	private static void handleHttpError(ResultCode resultCode)
	{
		// Maps each request error code to the same-named PurchaseResult; only
		// HTTP_OTHER_RESPONSE_CODE looks at lastHttpCode, which every caller stores before calling
		// here.
		switch (resultCode)
		{
		case ACCESS_TOKEN_ERROR:
			lastResult = PurchaseResult.ACCESS_TOKEN_ERROR;
			break;
		case HTTP_CLIENT_ERROR:
			lastResult = PurchaseResult.HTTP_CLIENT_ERROR;
			break;
		// For example, a stored code of 302 gives HTTP_OTHER_RESPONSE_CODE, while -1 gives the
		// offline result.
		case HTTP_OTHER_RESPONSE_CODE:
			// レスポンスコードが得られなかった場合は未接続として扱う
			if (lastHttpCode == -1)
				lastResult = PurchaseResult.NETWORK_NOT_CONNECTED;
			else
				lastResult = PurchaseResult.HTTP_OTHER_RESPONSE_CODE;
			break;
		case HTTP_SERVER_ERROR:
			lastResult = PurchaseResult.HTTP_SERVER_ERROR;
			break;
		case PARAMETER_ERROR:
			lastResult = PurchaseResult.PARAMETER_ERROR;
			break;
		case OTHER_ERROR:
			lastResult = PurchaseResult.OTHER_ERROR;
			break;
		// Any other code, such as RESULT_OK, leaves lastResult as it was.
		default:
			break;
		}
	}

	/**
	 * <p>インターネットに接続されているかどうかを返します。</p>
	 * @param context Android Context
	 * @return 接続されていればtrue
	 */
	private static boolean isNetworkConnected(Context context)
	{
		// Looks up the ConnectivityManager system service on each call and leaves the decision to
		// NetworkUtil.
		return NetworkUtil.isConnected((ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	/**
	 * 最後のHTTPレスポンスコードを返します。
	 *
	 * 最後のHTTPレスポンスコードを返します。レスポンスコードが得られなかった場合は-1が返されます。
	 *
	 * @return 最後に実行したリクエストのレスポンスコード
	 */
	public static int getLastHttpCode()
	{
		// Like getLastResult, this is overwritten by the next request, and it is not updated when
		// a call stops at the offline check.
		return lastHttpCode;
	}

	/**
	 * コインの購入処理を開始します。
	 * @param context Android Context
	 * @param accessToken Access Token
	 * @param serviceId ServiceID
	 * @param itemId アイテムID
	 * @return 処理結果
	 */
	public static CoinStatusResponse startCoinPurchase(Context context, String accessToken,
			int serviceId, String itemId)
	{
		CoinStatusResponse res = null;
		lastResult = PurchaseResult.RESULT_OK;
		if (!isNetworkConnected(context))
		{
			lastResult = PurchaseResult.NETWORK_NOT_CONNECTED;
			DebugLog.log("runPurchaseCoinPurchaseStart(): result code= " + lastResult);
			return res;
		}
		CoinPurchaseStartRequest ptask =
				new CoinPurchaseStartRequest(context, "https://purchase.shop-backend.example/game/1.0.0/api/purchase.coinPurchaseStart",
						accessToken, serviceId, itemId);
		// Coin purchase start is sent through runPurchase; the body is parsed only when its result
		// field is ok.
		ResultCode webResult = ptask.runPurchase();
		lastHttpCode = ptask.getResponseCode();
		DebugLog.log("runPurchaseCoinPurchaseStart(): http response code= " + lastHttpCode);
		switch (webResult)
		{
		case ACCESS_TOKEN_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_CLIENT_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_OTHER_RESPONSE_CODE:
			handleHttpError(webResult);
			break;
		case HTTP_SERVER_ERROR:
			handleHttpError(webResult);
			break;
		case PARAMETER_ERROR:
			handleHttpError(webResult);
			break;
		case OTHER_ERROR:
			handleHttpError(webResult);
			break;
		case RESULT_OK:
			try
			{
				DebugLog.log("runPurchaseCoinPurchaseStart(): " + ptask.getResponseBody());
				CoinStatusResponse response =
						new CoinStatusResponse(ptask.getResponseBody());
				res = response;
				if (response.isOk())
				{
					// parseBody runs only after isOk, so a failed body is returned unparsed with
					// JSON_RESULT_ERROR.
					response.parseBody();
				}
				else
					lastResult = PurchaseResult.JSON_RESULT_ERROR;
			} catch (JSONException e)
			{
				lastResult = PurchaseResult.JSON_ERROR_OTHERS;
			}
			break;
		}
		DebugLog.log("runPurchaseCoinPurchaseStart(): result code= " + lastResult);
		return res;
	}

	/**
	 * <p>指定したアイテムに紐づいたコインリストを返します。</p>
	 * @param context Androidのコンテキスト
	 * @param accessToken アクセストークン
	 * @param serviceId サービスID
	 * @param itemId アイテムID
	 * @param storeId ストアID
	 * @return アイテムに紐づいたコインリスト
	 */
	public static CoinsResponse getCoinList(Context context, String accessToken, int serviceId,
			String itemId, String storeId)
	{
		CoinsResponse res = null;
		lastResult = PurchaseResult.RESULT_OK;
		// Offline check first; null is returned with NETWORK_NOT_CONNECTED and no HTTP code is
		// recorded.
		if (!isNetworkConnected(context))
		{
			lastResult = PurchaseResult.NETWORK_NOT_CONNECTED;
			DebugLog.log("runCoinGetList(): result code= " + lastResult);
			return res;
		}
		ItemTypePurchaseRequest ptask =
				new ItemTypePurchaseRequest(context, "https://purchase.shop-backend.example/game/1.0.0/api/coin.getList",
						accessToken, serviceId, itemId, storeId);
		// The store id travels with the item id in this request; errors follow the shared mapping.
		ResultCode webResult = ptask.runPurchase();
		lastHttpCode = ptask.getResponseCode();
		DebugLog.log("runCoinGetList(): http response code= " + lastHttpCode);
		switch (webResult)
		{
		case ACCESS_TOKEN_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_CLIENT_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_OTHER_RESPONSE_CODE:
			handleHttpError(webResult);
			break;
		case HTTP_SERVER_ERROR:
			handleHttpError(webResult);
			break;
		case PARAMETER_ERROR:
			handleHttpError(webResult);
			break;
		case OTHER_ERROR:
			handleHttpError(webResult);
			break;
		case RESULT_OK:
			try
			{
				DebugLog.log("runCoinGetList(): " + ptask.getResponseBody());
				CoinsResponse response =
						new CoinsResponse(ptask.getResponseBody());
				res = response;
				// A not-ok body is still returned so the caller can inspect its result code.
				if (response.isOk())
				{
					response.parseBody();
				}
				else
					lastResult = PurchaseResult.JSON_RESULT_ERROR;
			} catch (JSONException e)
			{
				lastResult = PurchaseResult.JSON_ERROR_OTHERS;
			}
			break;
		}
		DebugLog.log("runCoinGetList(): result code= " + lastResult);
		return res;
	}

	/**
	 * <p>コイン残高を取得します。</p>
	 * @param context Android Contextオブジェクト
	 * @param accessToken アクセストークン
	 * @param serviceId サービスID
	 * @return コイン残高情報
	 */
	public static CoinBalanceResponse getCoinBalance(Context context, String accessToken,
			int serviceId)
	{
		CoinBalanceResponse res = null;
		lastResult = PurchaseResult.RESULT_OK;
		if (!isNetworkConnected(context))
		{
			lastResult = PurchaseResult.NETWORK_NOT_CONNECTED;
			DebugLog.log("runUserGetCoinBalance(): result code= " + lastResult);
			return res;
		}
		BasicPurchaseRequest ptask =
				new BasicPurchaseRequest(context, "https://purchase.shop-backend.example/game/1.0.0/api/user.getCoinBalance",
						accessToken, serviceId);
		// Only the access token and service id are sent; PurchaseTask calls this after a completed
		// purchase to read the new balance.
		ResultCode webResult = ptask.runPurchase();
		lastHttpCode = ptask.getResponseCode();
		DebugLog.log("runUserGetCoinBalance(): http response code= " + lastHttpCode);
		switch (webResult)
		{
		case ACCESS_TOKEN_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_CLIENT_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_OTHER_RESPONSE_CODE:
			handleHttpError(webResult);
			break;
		case HTTP_SERVER_ERROR:
			handleHttpError(webResult);
			break;
		case PARAMETER_ERROR:
			handleHttpError(webResult);
			break;
		case OTHER_ERROR:
			handleHttpError(webResult);
			break;
		case RESULT_OK:
			try
			{
				DebugLog.log("runUserGetCoinBalance(): " + ptask.getResponseBody());
				CoinBalanceResponse response =
						new CoinBalanceResponse(ptask.getResponseBody());
				res = response;
				if (response.isOk())
				{
					response.parseBody();
				}
				else
					lastResult = PurchaseResult.JSON_RESULT_ERROR;
			} catch (JSONException e)
			{
				// A JSONException here keeps any already assigned response as the return value.
				lastResult = PurchaseResult.JSON_ERROR_OTHERS;
			}
			break;
		}
		DebugLog.log("runUserGetCoinBalance(): result code= " + lastResult);
		return res;
	}

	/**
	 * <p>アイテム購入の決済IDを取得します。</p>
	 * @param context Android Contextオブジェクト
	 * @param accessToken アクセストークン
	 * @param serviceId サービスID
	 * @param itemId 購入するアイテムのID
	 * @return 決済IDの取得結果
	 */
	public static PaymentIdResponse getPaymentId(Context context, String accessToken,
			int serviceId, String itemId)
	{
		PaymentIdResponse res = null;
		lastResult = PurchaseResult.RESULT_OK;
		if (!isNetworkConnected(context))
		{
			lastResult = PurchaseResult.NETWORK_NOT_CONNECTED;
			DebugLog.log("runItemGetPaymentId(): result code= " + lastResult);
			return res;
		}
		ItemRequest ptask =
				new ItemRequest(context, "https://purchase.shop-backend.example/game/1.0.0/api/item.getPaymentId", accessToken,
						serviceId, itemId);
		// Hashing is turned on before submitItemRequest, as in purchaseItemCoinComplete and
		// completePurchase.
		ptask.enableHash();
		ResultCode webResult = ptask.submitItemRequest();
		lastHttpCode = ptask.getResponseCode();
		DebugLog.log("runItemGetPaymentId(): http response code= " + lastHttpCode);
		switch (webResult)
		{
		case ACCESS_TOKEN_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_CLIENT_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_OTHER_RESPONSE_CODE:
			handleHttpError(webResult);
			break;
		case HTTP_SERVER_ERROR:
			handleHttpError(webResult);
			break;
		case PARAMETER_ERROR:
			handleHttpError(webResult);
			break;
		case OTHER_ERROR:
			handleHttpError(webResult);
			break;
		case RESULT_OK:
			try
			{
				DebugLog.log("runItemGetPaymentId(): " + ptask.getResponseBody());
				PaymentIdResponse response =
						new PaymentIdResponse(ptask.getResponseBody());
				res = response;
				if (response.isOk())
				{
					// parseBody runs only for an ok body; PurchaseTask then reads the payment id
					// from this response.
					response.parseBody();
				}
				else
					lastResult = PurchaseResult.JSON_RESULT_ERROR;
			} catch (JSONException e)
			{
				lastResult = PurchaseResult.JSON_ERROR_OTHERS;
			}
			break;
		}
		DebugLog.log("runItemGetPaymentId(): result code= " + lastResult);
		return res;
	}

	/**
	 * <p>購入オプションを取得します。</p>
	 * @param context Android Contextオブジェクト
	 * @param accessToken アクセストークン
	 * @param serviceId サービスID
	 * @return 購入オプション
	 */
	public static PurchaseOptionsResponse getPurchaseOptions(Context context, String accessToken,
			int serviceId)
	{
		PurchaseOptionsResponse res = null;
		lastResult = PurchaseResult.RESULT_OK;
		if (!isNetworkConnected(context))
		{
			lastResult = PurchaseResult.NETWORK_NOT_CONNECTED;
			DebugLog.log("runPurchaseGetOptions(): result code= " + lastResult);
			return res;
		}
		SimpleHttpRequest ptask =
				new SimpleHttpRequest(context, "https://purchase.shop-backend.example/game/1.0.0/api/purchase.getOptions",
						accessToken, serviceId);
		// Sent through fetch; the shared error mapping and JSON checks follow as in the other
		// methods.
		ResultCode webResult = ptask.fetch();
		lastHttpCode = ptask.getResponseCode();
		DebugLog.log("runPurchaseGetOptions(): http response code= " + lastHttpCode);
		switch (webResult)
		{
		case ACCESS_TOKEN_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_CLIENT_ERROR:
			handleHttpError(webResult);
			break;
		case HTTP_OTHER_RESPONSE_CODE:
			handleHttpError(webResult);
			break;
		case HTTP_SERVER_ERROR:
			handleHttpError(webResult);
			break;
		case PARAMETER_ERROR:
			handleHttpError(webResult);
			break;
		case OTHER_ERROR:
			handleHttpError(webResult);
			break;
		case RESULT_OK:
			try
			{
				DebugLog.log("runPurchaseGetOptions(): " + ptask.getResponseBody());
				PurchaseOptionsResponse response =
						new PurchaseOptionsResponse(ptask.getResponseBody());
				res = response;
				if (response.isOk())
				{
					// Options are parsed only for an ok body; otherwise the raw response comes
					// back with JSON_RESULT_ERROR.
					response.parseBody();
				}
				else
					lastResult = PurchaseResult.JSON_RESULT_ERROR;
			} catch (JSONException e)
			{
				lastResult = PurchaseResult.JSON_ERROR_OTHERS;
			}
			break;
		}
		DebugLog.log("runPurchaseGetOptions(): result code= " + lastResult);
		return res;
	}
}
