/*
 * Checks a PURCHASE_STATE_CHANGED broadcast and completes each purchased order against the coin
 * purchase API. verifyPurchase runs on the caller's thread: it reads the signed data and
 * signature, verifies them with Security, parses the orders and checks the nonce, then starts one
 * VerificationThread per purchased order. Each thread calls processPurchase, which unpacks the
 * developer payload, calls PurchaseApi in three steps and reports through reportResult to the
 * BillingCallback. Fields set by verifyPurchase are read later by those threads.
 */
package com.galsanix.vividruntime.purchase.google;

import android.content.Context;
import android.content.Intent;

import com.galsanix.vividruntime.launcher.MyGgee;
import com.galsanix.vividruntime.purchase.CoinBalanceResponse;
import com.galsanix.vividruntime.purchase.JsonResponse;
import com.galsanix.vividruntime.purchase.PaymentIdResponse;
import com.galsanix.vividruntime.purchase.PurchaseApi;
import com.galsanix.vividruntime.purchase.PurchaseResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google課金の支払い情報を処理します.
 */
public final class PurchaseProcessor
{
	private final Intent intent;
	private String signedData;
	private String signature;
	private long nonce;
	private JSONObject purchaseJson;
	private ArrayList orders;
	final Context context;
	final BillingCallback callback;
	/**
	 * Last HTTP status and response object of the most recent PurchaseApi step; reportResult reads
	 * them to fill in the details of a failure.
	 */
	int responseCode;
	JsonResponse purchaseResult;

	/**
	 * @param context アプリケーションコンテキスト
	 * @param intent 入力されたインテント
	 * @param callback 購入処理における要求の処理
	 */
	public PurchaseProcessor(Context context, Intent intent, BillingCallback callback)
	{
		this.context = context;
		this.intent = intent;
		this.callback = callback;
	}

	/**
	 * Expects the developer payload as four comma-separated tokens: access token, service id, item
	 * code and settlement type. E.g. "t,12,A,2" gives serviceId 12 and settlementType "2". Tokens
	 * after the fourth are ignored, and since StringTokenizer skips empty tokens, "t,,12,A,2"
	 * parses the same way.
	 */
	void processPurchase(String signedData, OrderInfo order)
	{
		PurchaseResult result = PurchaseResult.RESULT_OK;
		try
		{
			String payload = order.getDeveloperPayload();
			StringTokenizer st = new StringTokenizer(payload, ",");
			// An empty payload, the default when the order had none, has no tokens and reports
			// ACCESS_TOKEN_ERROR, while each missing later token reports PARAMETER_ERROR. Each
			// early exit reports and returns, so only one report is sent.
			if (!st.hasMoreTokens())
			{
				result = PurchaseResult.ACCESS_TOKEN_ERROR;
				reportResult(result);
				return;
			}
			String accessToken = st.nextToken();
			if (!st.hasMoreTokens())
			{
				result = PurchaseResult.PARAMETER_ERROR;
				reportResult(result);
				return;
			}
			int serviceId = -1;
			try
			{
				serviceId = Integer.parseInt(st.nextToken());
			}
			catch (NumberFormatException e)
			{
				// 変換失敗。
				result = PurchaseResult.PARAMETER_ERROR;
				reportResult(result);
				return;
			}
			if (!st.hasMoreTokens())
			{
				result = PurchaseResult.PARAMETER_ERROR;
				reportResult(result);
				return;
			}
			String itemCode = st.nextToken();
			if (!st.hasMoreTokens())
			{
				result = PurchaseResult.PARAMETER_ERROR;
				reportResult(result);
				return;
			}
			String settlementType = st.nextToken();
			String productId = order.getProductId();
			// Drops the first six characters (the length of "gcoin_") and parses the rest, e.g.
			// "gcoin_300" gives 300; a shorter or non-numeric id throws and ends as OTHER_ERROR
			// through the catch below.
			int coinId = Integer.parseInt(productId.substring(
					"gcoin_".length()));
			String orderId = order.getOrderId();

			//購入パラメータ取得
			MyGgee.setPurchaseStart();
			purchaseResult = PurchaseApi.getPaymentId(context, accessToken, serviceId,
					itemCode);
			// Status and result are captured right after each call, so reportResult sees the step
			// that failed.
			responseCode = PurchaseApi.getLastHttpCode();
			result = PurchaseApi.getLastResult();
			if (PurchaseResult.RESULT_OK == result)
			{
				String paymentId = ((PaymentIdResponse)purchaseResult).getPaymentId();
				MyGgee.setPaymentId(paymentId);
				//購入完了処理
				purchaseResult = PurchaseApi.purchaseItemCoinComplete(
						context, accessToken, serviceId, itemCode, coinId,
						paymentId, settlementType, orderId, signedData);
				responseCode = PurchaseApi.getLastHttpCode();
				result = PurchaseApi.getLastResult();
				// Only when the completion call succeeds is the balance fetched and the
				// notification confirmed through onPurchaseData; after an earlier failure the
				// notification is not confirmed here.
				if (PurchaseResult.RESULT_OK == result)
				{
					//GG残高取得
					purchaseResult = PurchaseApi.getCoinBalance(context, accessToken,
							serviceId);
					// A failed balance lookup does not fail the purchase: the balance is sent as
					// an empty string, and result keeps RESULT_OK from the completion step.
					String coinBalance = PurchaseResult.RESULT_OK == PurchaseApi.getLastResult() ? ((CoinBalanceResponse)purchaseResult).getCoinBalance() : "";
					String notifyId = order.getNotificationId();
					callback.onPurchaseData(notifyId, itemCode, paymentId,
							coinBalance);
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, including one from parsing the product id, becomes OTHER_ERROR, which
			// is reported below.
			result = PurchaseResult.OTHER_ERROR;
		}
		reportResult(result);
	}

	/**
	 * コールバックに結果を報告します.
	 *
	 * @param result 購入処理の状態
	 */
	final void reportResult(PurchaseResult result)
	{
		//純粋なHTTPエラーの場合
		if (PurchaseResult.HTTP_CLIENT_ERROR == result
				|| PurchaseResult.HTTP_SERVER_ERROR == result
				|| PurchaseResult.HTTP_OTHER_RESPONSE_CODE == result)
		{
			// responseCode still holds the HTTP status from the PurchaseApi step that failed.
			callback.onPurchaseFailed(result, responseCode);
		}
		//JSONでエラーが帰ってきた場合
		else if (PurchaseResult.JSON_RESULT_ERROR == result)
		{
			try
			{
				// If purchaseResult cannot yield an error code, the failure is reported as a plain
				// OTHER_ERROR instead.
				callback.onPurchaseFailedWithMessage(result, purchaseResult.getCode());
			}
			catch (JSONException e)
			{
				callback.onPurchaseResult(PurchaseResult.OTHER_ERROR);
			}
		}
		else
		{
			callback.onPurchaseResult(result);
		}
	}

	/**
	 * Returns -1 when signedData is not valid JSON or lacks a numeric nonce field; the parse error
	 * is only printed, and verifyPurchase still goes on to the signature check.
	 */
	private long parseNonce()
	{
		long nonce = -1L;
		try
		{
			purchaseJson = new JSONObject(signedData);
			nonce = purchaseJson.optLong("nonce", -1L);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return nonce;
	}

	/**
	 * Builds orders from the "orders" array. A missing array, or an order lacking any required
	 * field (all but developerPayload), makes the whole parse return false. An empty array
	 * succeeds with no orders.
	 */
	private boolean parseOrders()
	{
		boolean success = false;
		try
		{
			purchaseJson = new JSONObject(signedData);
			JSONArray ordersJson = purchaseJson.getJSONArray("orders");
			int orderLength = ordersJson.length();
			if (orderLength < 0)
			{
				success = false;
			}
			else
			{
				orders = new ArrayList();
				for (int i = 0; i < orderLength; ++i)
				{
					JSONObject order = ordersJson.getJSONObject(i);
					String notificationId = order.getString("notificationId");
					String orderId = order.getString("orderId");
					String packageName = order.getString("packageName");
					String productId = order.getString("productId");
					String developerPayload = order.optString("developerPayload", "");
					long purchaseTime = order.getLong("purchaseTime");
					PurchaseState purchaseState = PurchaseState.fromCode(order.getInt("purchaseState"));
					orders.add(new OrderInfo(notificationId, orderId, packageName, productId,
							developerPayload, purchaseTime, purchaseState));
				}
				success = true;
			}
		}
		catch (JSONException e)
		{
		}
		return success;
	}

	/**
	 * 支払い情報を検証します.
	 *
	 * @return 検証結果
	 */
	public final VerifyResult verifyPurchase()
	{
		// Checks run in a fixed order and the first failure wins: empty data, empty signature, bad
		// signature, unparsable orders, unknown nonce. The signature is checked over the raw
		// string before any of its orders are used.
		VerifyResult result = VerifyResult.RESULT_OK;
		String data = intent.getStringExtra("inapp_signed_data");
		if (data == null || data.length() == 0)
		{
			result = VerifyResult.JSON_EMPTY_ERROR;
		}
		else
		{
			String msg = "signedData=" + data;
			signedData = data;
			String signature = intent.getStringExtra("inapp_signature");
			if (signature == null || signature.length() == 0)
			{
				result = VerifyResult.SIGNATURE_EMPTY_ERROR;
			}
			else
			{
				msg = "signature=" + signature;
				this.signature = signature;
				// The nonce is read before the signature check but is used only after the orders
				// have parsed.
				nonce = parseNonce();
				if (!Security.verifySignature(signedData, signature))
				{
					result = VerifyResult.SIGNATURE_VERIFY_ERROR;
				}
				else if (!parseOrders())
				{
					result = VerifyResult.JSON_PARSE_ERROR;
				}
				else if (!Security.isNonceKnown(nonce))
				{
					result = VerifyResult.NONCE_VERIFY_ERROR;
				}
				else
				{
					// Orders not in the PURCHASED state are only confirmed through
					// onPurchaseError. Purchased ones each get their own thread, so the order in
					// which they finish is not fixed.
					Iterator it = orders.iterator();
					while (it.hasNext())
					{
						OrderInfo order = (OrderInfo)it.next();
						//購入状態以外の場合は購入処理を行わない.
						if (order.getPurchaseState() != PurchaseState.PURCHASED)
						{
							callback.onPurchaseError(order.getNotificationId());
						}
						else
						{
							//複数件の場合は一件分だけ抽出してJSONを復元する.
							String orderJson = signedData;
							// With one order the signed string is passed unchanged; with several,
							// each thread gets a JSON string holding the shared nonce and only its
							// own order.
							if (orders.size() > 1) {
								orderJson =
									"{"   + "\"nonce\":"               + nonce + "," +
									"\"orders\":["   + "{"  + "\"notificationId\":\""     + order.getNotificationId() + "\"," +
									"\"orderId\":\""        + order.getOrderId() + "\"," +
									"\"packageName\":\""    + order.getPackageName() + "\"," +
									"\"productId\":\""      + order.getProductId() + "\"," +
									"\"purchaseTime\":"     + order.getPurchaseTime() + "," +
									"\"purchaseState\":"    + order.getPurchaseState().ordinal() + "," +
									"\"developerPayload\":\"" + order.getDeveloperPayload() + "\"}]}";
							}
							//購入処理を別スレッドで開始
							(new VerificationThread(this, orderJson, order)).start();
						}
					}
					// Removing the nonce right after dispatch means a second broadcast carrying
					// the same signed data fails with NONCE_VERIFY_ERROR.
					Security.removeNonce(nonce);
					result = VerifyResult.RESULT_OK;
				}
			}
		}
		return result;
	}
}
