/*
 * Checks the purchase rules that need no screen: how PurchaseErrors maps web API, remote and
 * billing codes to error codes, how PurchaseApi rejects bad parameters before sending and records
 * the outcome in its static last-result fields, how the response classes parse their JSON, and
 * which hosts MyHttp.resolve redirects to the test server.
 */
package com.galsanix.vividruntime.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.galsanix.vividruntime.launcher.MyGgee;
import com.galsanix.vividruntime.launcher.MyHttp;
import com.galsanix.vividruntime.purchase.google.BillingResult;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest extends ShopTestBase {

	@Test
	public void errorCodes() {
		assertEquals(0x7FE2003F, PurchaseErrors.fromWebApiResultCode("P63"));
		assertEquals(0x7FD20101, PurchaseErrors.fromRemoteResultCode("S1"));
		assertEquals(0x7FE20000, PurchaseErrors.fromWebApiResultCode("X9"));
		assertEquals(0x7FE10000, PurchaseErrors.fromWebApiError(PurchaseResult.HTTP_SERVER_ERROR));
		assertEquals(0x7FC00003, PurchaseErrors.fromBillingResponse(BillingResult.RESULT_BILLING_UNAVAILABLE.ordinal()));
		// Billing responses outside the known range, whether large or negative, map to fixed codes
		// of their own.
		assertEquals(0x7FC00007, PurchaseErrors.fromBillingResponse(8224));
		assertEquals(0x7FC00001, PurchaseErrors.fromBillingResponse(-1));
		// The code set here is the one MyGgee reports, so both read the same state.
		PurchaseErrors.setErrorCode(0x7FC00005);
		assertEquals(0x7FC00005, MyGgee.getPurchaseErrorCode());
	}

	@Test
	public void requestsCheckTheirParametersBeforeSending() {
		// An empty item code gives null, and getLastResult holds the reason until the next call
		// replaces it.
		assertNull(PurchaseApi.getPaymentId(app, TOKEN, 1331, ""));
		assertEquals(PurchaseResult.PARAMETER_ERROR, PurchaseApi.getLastResult());
		assertNull(PurchaseApi.getCoinBalance(app, "", 1331));
		assertEquals(PurchaseResult.ACCESS_TOKEN_ERROR, PurchaseApi.getLastResult());
		// an in-app billing settlement ("8") needs the Market's receipt
		assertNull(PurchaseApi.purchaseItemCoinComplete(app, TOKEN, 1331, "A1", 801, "pay", "8", "order", null));
		assertEquals(PurchaseResult.PARAMETER_ERROR, PurchaseApi.getLastResult());
	}

	@Test
	public void noAnswerCountsAsNotConnected() {
		// With the server stopped, no HTTP answer arrives, so the last HTTP code is -1 and the
		// result is NETWORK_NOT_CONNECTED.
		server.stop();
		assertNull(PurchaseApi.getItemList(app, TOKEN, 1331));
		assertEquals(-1, PurchaseApi.getLastHttpCode());
		assertEquals(PurchaseResult.NETWORK_NOT_CONNECTED, PurchaseApi.getLastResult());
	}

	@Test
	public void responsesParse() throws JSONException {
		ItemListResponse fail = new ItemListResponse("{\"stat\":\"fail\",\"code\":\"P64\"}");
		assertFalse(fail.isOk());
		assertEquals("P64", fail.getCode());

		CoinsResponse coins = new CoinsResponse("{\"stat\":\"ok\",\"coins\":[{\"id\":7,\"quantity\":\"50\"}]}");
		coins.parseBody();
		assertEquals(7, ((CoinItem) coins.getCoins().get(0)).getId());

		// An empty items array parses to null rather than to an empty list.
		ItemListResponse empty = new ItemListResponse("{\"stat\":\"ok\",\"coinBalance\":\"5\",\"items\":[]}");
		empty.parseBody();
		assertNull(empty.getItems());
	}

	@Test
	public void theServerSettingOnlyMovesExampleHosts() {
		// A purchase host is rewritten to the server while its path is kept, and a Google Play
		// address is left alone; once the property is cleared, even an example host stays
		// unchanged.
		assertEquals(server.url() + "/game/1.0.0/api/item.getList",
				MyHttp.resolve("https://purchase.shop-backend.example/game/1.0.0/api/item.getList"));
		assertEquals("https://play.google.com/x", MyHttp.resolve("https://play.google.com/x"));
		System.clearProperty(MyHttp.SERVER_PROPERTY);
		assertEquals("https://store.example/a", MyHttp.resolve("https://store.example/a"));
	}
}
