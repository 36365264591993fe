/*
 * Drives the shop's activities end to end in Robolectric against the server ShopTestBase starts:
 * listing items, viewing one, buying with and without enough coins, topping up through the coin
 * charge screen and its web settlement page, and the error dialogs for offline, HTTP, JSON and
 * argument failures. Each test starts an activity as if the game called it for a result. It then
 * follows the startActivityForResult chain by hand with startNext and returnResult, because
 * Robolectric only queues started activities. State carried between steps lives in the server's
 * balances, MyGgee's purchase fields, PurchaseErrors' last error code and PostRecordingWebView's
 * last post.
 */
package com.galsanix.vividruntime.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galsanix.vividruntime.Loops.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.galsanix.vividruntime.launcher.MyGgee;
import com.galsanix.vividruntime.launcher.MyHttp;
import com.ggee.vividruntime.gg_1331.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Swaps in PostRecordingWebView so that the web settlement's form post can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class PurchaseFlowTest extends ShopTestBase {

	/**
	 * Starts the list as if the game had called it, and returns only after runUntil has found the
	 * list view.
	 */
	private ItemListActivity openList(Intent intent) throws InterruptedException {
		ItemListActivity list = start(ItemListActivity.class, intent, GAME);
		runUntil(() -> list.findViewById(R.id.list_view) != null);
		return list;
	}

	@Test
	public void listShowsTheServersItemsWithIconsAndBalance() throws Exception {
		// The 250 credited here is what the balance line must show; the two rows come from the
		// server's item list.
		server.credit(TOKEN, 250);
		ItemListActivity list = openList(gameIntent(ItemListActivity.class));

		ListView view = (ListView) list.findViewById(R.id.list_view);
		assertEquals(2, view.getAdapter().getCount());
		// Row 1 is the second item, Elixir at 300 coins; passing no recycled view makes the
		// adapter build a fresh row.
		View row = view.getAdapter().getView(1, null, view);
		assertEquals("Elixir", text(row, R.id.item_name));
		assertEquals(list.getString(R.string.item_price, "300"), text(row, R.id.item_coin_quantity));
		// Relies on the icon files that ShopTestBase writes into iconDir.
		assertNotNull(((android.widget.ImageView) row.findViewById(R.id.icon)).getDrawable());
		assertEquals(list.getString(R.string.balance, "250"), text(list, R.id.balance));
	}

	@Test
	public void localItemListShowsTheGivenItemsAndTheServersBalance() throws Exception {
		// A local list passed as itemListJson replaces the server's items, but the balance still
		// comes from the server, which holds 0 because nothing was credited.
		String json = "{\"items\":[{\"code\":\"A2\",\"name\":\"Local elixir\",\"summary\":\"s\",\"coinQuantity\":\"300\"}]}";
		ItemListActivity list = openList(gameIntent(ItemListActivity.class).putExtra("itemListJson", json));

		ListView view = (ListView) list.findViewById(R.id.list_view);
		assertEquals(1, view.getAdapter().getCount());
		assertEquals("A2", ((ItemEntry) view.getItemAtPosition(0)).getItemCode());
		assertEquals(list.getString(R.string.balance, "0"), text(list, R.id.balance));
	}

	@Test
	public void tappingAnItemOpensItsInfoAndTheTermsLinkOpensTerms() throws Exception {
		server.credit(TOKEN, 50);
		ItemListActivity list = openList(gameIntent(ItemListActivity.class));
		ListView view = (ListView) list.findViewById(R.id.list_view);
		// Position 0 is the 100-coin Potion; clicking it queues ItemInfoActivity for a result.
		view.performItemClick(view.getChildAt(0), 0, 0);
		ItemInfoActivity info = startNext(list, ItemInfoActivity.class);
		runUntil(() -> info.findViewById(R.id.item_detail) != null);

		assertEquals("Potion", text(info, R.id.item_name));
		assertEquals(info.getString(R.string.item_price, "100"), text(info, R.id.item_coin_quantity));
		assertEquals("Restores all of one character's health.", text(info, R.id.item_detail));
		assertEquals(info.getString(R.string.balance, "50"), text(info, R.id.balance));

		// The terms link queues TermsActivity, whose WebView loads a URL carrying service id 1331,
		// the language and the hni.
		info.findViewById(R.id.terms).performClick();
		TermsActivity terms = startNext(info, TermsActivity.class);
		WebView web = (WebView) terms.findViewById(R.id.web_view);
		assertEquals("https://store.example/game/1.0.0/view/coin/redirectToTos.html?serviceId=1331&lang=en&hni=440101",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void buyingWithEnoughCoinsShowsTheNewBalance() throws Exception {
		// With 500 coins the 100-coin Potion is bought without charging, so 500 - 100 leaves 400
		// both on screen and on the server.
		server.credit(TOKEN, 500);
		ItemInfoActivity info = openInfo("A1");
		info.findViewById(R.id.button_buy).performClick();
		runUntil(() -> info.findViewById(R.id.button_succeeded) != null);

		assertEquals(info.getString(R.string.item_purchased, "Potion"), text(info, R.id.item_purchased));
		assertEquals(info.getString(R.string.balance, "400"), text(info, R.id.balance));
		assertEquals(400, server.balance(TOKEN));
		// MyGgee records the item code and a payment id, and the purchase result equals that id.
		assertEquals("A1", MyGgee.getItemCode());
		assertNotNull(MyGgee.getPaymentId());
		assertEquals(MyGgee.getPaymentId(), MyGgee.getPurchaseResult());
		// The done button finishes the info screen with RESULT_OK for the game.
		info.findViewById(R.id.button_succeeded).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
	}

	@Test
	public void buyingWithTooFewCoinsListsPaymentOptionsAndTheirCoins() throws Exception {
		// Nothing is credited, so buying A1 ends on the charge screen.
		ChargeCoinActivity charge = openCharge();

		// The first option, credit card, preselects its first coin pack: 100 coins with id 101.
		assertEquals("Credit card", ((android.widget.Button) charge.findViewById(R.id.button_purchase_options)).getText().toString());
		assertEquals("100", ((android.widget.Button) charge.findViewById(R.id.button_coin_quantity)).getText().toString());
		assertEquals(101, charge.coinId);
		// The coin dialog lists only the current option's packs; picking row 1 selects 500 coins,
		// id 102.
		assertEquals("100,500", openCoinDialogRows(charge));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(102, charge.coinId);

		// Choosing option 1 sets settlement type 8 and resets the pack to that option's only one,
		// 300 coins with id 801, which drops the earlier choice of 102.
		charge.findViewById(R.id.button_purchase_options).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("8", charge.settlementType);
		assertEquals("Google Play", ((android.widget.Button) charge.findViewById(R.id.button_purchase_options)).getText().toString());
		assertEquals("300", ((android.widget.Button) charge.findViewById(R.id.button_coin_quantity)).getText().toString());
		assertEquals(801, charge.coinId);

		// With one pack listed, choosing it again leaves both the id and the label unchanged.
		assertEquals("300", openCoinDialogRows(charge));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(801, charge.coinId);
		assertEquals("300", ((android.widget.Button) charge.findViewById(R.id.button_coin_quantity)).getText().toString());
	}

	/**
	 * Opens the coin dialog and joins its rows with commas, so rows 100 and 500 give "100,500";
	 * the dialog stays open for the caller to click.
	 */
	private static String openCoinDialogRows(ChargeCoinActivity charge) {
		charge.findViewById(R.id.button_coin_quantity).performClick();
		ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			shown.append(i == 0 ? "" : ",").append(rows.getAdapter().getItem(i));
		}
		return shown.toString();
	}

	/**
	 * Buy on the charge screen queues WebPurchaseActivity; creating it here makes its WebView post
	 * the form.
	 */
	private WebPurchaseActivity openWebPurchase(ChargeCoinActivity charge) {
		charge.findViewById(R.id.button_buy).performClick();
		return startNext(charge, WebPurchaseActivity.class);
	}

	/**
	 * Returns the object the activity registered on its WebView under the name vividruntime, so a
	 * test can call it as the store page's script would.
	 */
	private static WebPurchaseActivity.JsObj pageScript(WebPurchaseActivity web) {
		return (WebPurchaseActivity.JsObj) shadowOf((WebView) web.findViewById(R.id.web_view))
				.getJavascriptInterface("vividruntime");
	}

	@Test
	public void webSettlementPostsItsFormAndAPaidPageEndsOnTheSuccessScreen() throws Exception {
		ItemInfoActivity info = openInfo("A1");
		ChargeCoinActivity charge = openCharge(info);
		WebPurchaseActivity web = openWebPurchase(charge);
		// The post carries the token, the language, the hni, the chosen pack 101 and payment 1.
		assertEquals("https://store.example/game/1.0.0/view/coin/purchaseTop.html", PostRecordingWebView.lastPostUrl);
		assertEquals("accessToken=token-1&lang=en&hni=440101&coinProductId=101&payment=1", PostRecordingWebView.lastPostData);

		server.credit(TOKEN, 100); // what the store page's payment does
		// Result 1 finishes the page; once the results are handed back up the chain, the info
		// screen shows Potion bought and a balance of 100 - 100 = 0.
		pageScript(web).result("1");
		runUntil(web::isFinishing);
		returnResult(charge, web);
		returnResult(info, charge);

		assertEquals(info.getString(R.string.balance, "0"), text(info, R.id.balance));
		assertEquals(info.getString(R.string.item_purchased, "Potion"), text(info, R.id.item_purchased));
		assertEquals(MyGgee.getPaymentId(), MyGgee.getPurchaseResult());
	}

	@Test
	public void webSettlementResultsOtherThanPaid() throws Exception {
		ChargeCoinActivity charge = openCharge();

		// Result 1 with no coins credited is treated as unpaid: result code 204 and the P66 remote
		// code, which the charge screen then shows in the other-error dialog.
		WebPurchaseActivity unpaid = openWebPurchase(charge);
		pageScript(unpaid).result("1");
		runUntil(unpaid::isFinishing);
		assertEquals(204, shadowOf(unpaid).getResultCode());
		assertEquals(PurchaseErrors.fromRemoteResultCode("P66"), PurchaseErrors.getErrorCode());
		returnResult(charge, unpaid);
		assertErrorDialog(charge, R.string.error_dialog_msg_other_error, PurchaseErrors.fromRemoteResultCode("P66"));

		// Result 2 finishes the page immediately with RESULT_CANCELED, so no wait is needed.
		WebPurchaseActivity closed = openWebPurchase(charge);
		pageScript(closed).result("2");
		assertTrue(closed.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

		// Result 0 gives code 201 and the FAILED error; the old dialog is dismissed first, so the
		// isShowing check after returnResult can only pass if a new dialog is shown.
		WebPurchaseActivity failed = openWebPurchase(charge);
		pageScript(failed).result("0");
		assertEquals(201, shadowOf(failed).getResultCode());
		assertEquals(PurchaseErrors.fromErrorType(PurchaseErrorType.FAILED), PurchaseErrors.getErrorCode());
		ShadowDialog.getLatestDialog().dismiss();
		returnResult(charge, failed);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backOnTheStorePageAsksBeforeLeaving() throws Exception {
		WebPurchaseActivity web = openWebPurchase(openCharge());
		WebView view = (WebView) web.findViewById(R.id.web_view);
		// Plays the WebView's part by reporting the posted page as finished before Back is
		// pressed.
		shadowOf(view).getWebViewClient().onPageFinished(view, PostRecordingWebView.lastPostUrl);

		// Back only asks, with billing_finish_message, and leaves the activity running; the
		// positive button is what finishes it.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(web.getString(R.string.billing_finish_message), shadowOf(ask).getMessage().toString());
		assertFalse(web.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runUntil(web::isFinishing);
	}

	@Test
	public void offlineShowsTheConnectionDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the list shows the connection error dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		ItemListActivity list = start(ItemListActivity.class, gameIntent(ItemListActivity.class), GAME);
		assertErrorDialog(list, R.string.error_dialog_msg_conn_error, 0x7FE00005);
	}

	@Test
	public void anHttpErrorShowsTheCommunicationDialog() throws Exception {
		// Points MyHttp at a path the server does not serve, so the item request fails with HTTP
		// 404.
		System.setProperty(MyHttp.SERVER_PROPERTY, server.url() + "/missing");
		ItemListActivity list = start(ItemListActivity.class, gameIntent(ItemListActivity.class), GAME);
		assertErrorDialog(list, R.string.error_dialog_msg_comm_error, PurchaseErrors.fromRemoteCode(404));
	}

	@Test
	public void aJsonErrorResultShowsTheOtherErrorDialog() throws Exception {
		// An unknown item code gets result code P64, which shows as the other-error dialog.
		ItemInfoActivity info = start(ItemInfoActivity.class,
				gameIntent(ItemInfoActivity.class).putExtra("itemCode", "NO-SUCH-ITEM"), GAME);
		assertErrorDialog(info, R.string.error_dialog_msg_other_error, PurchaseErrors.fromWebApiResultCode("P64"));
	}

	@Test
	public void anEmptyLocalItemListShowsTheOtherErrorDialog() throws Exception {
		// An empty local item list counts as a JSON argument error.
		ItemListActivity list = start(ItemListActivity.class,
				gameIntent(ItemListActivity.class).putExtra("itemListJson", "{\"items\":[]}"), GAME);
		assertErrorDialog(list, R.string.error_dialog_msg_other_error,
				PurchaseErrors.fromArgumentError(ArgumentErrorKind.ARGUMENT_JSON_ERROR));
	}

	@Test
	public void missingExtras() throws Exception {
		// A serviceId of -1 is rejected at once: the list finishes with the argument error code.
		ItemListActivity list = start(ItemListActivity.class, gameIntent(ItemListActivity.class).putExtra("serviceId", -1), GAME);
		assertTrue(list.isFinishing());
		assertEquals(PurchaseErrors.fromArgumentError(ArgumentErrorKind.ARGUMENT_ERROR), PurchaseErrors.getErrorCode());

		ItemListActivity shown = openList(gameIntent(ItemListActivity.class));
		// An info screen started without any extras finishes with result code 2, and the list
		// shows that as the EXTRA_INVALD dialog once the result is handed back.
		ItemInfoActivity info = start(ItemInfoActivity.class, new Intent(app, ItemInfoActivity.class), shown.getComponentName());
		assertEquals(2, shadowOf(info).getResultCode());
		returnResult(shown, info);
		assertErrorDialog(shown, R.string.error_dialog_msg_other_error, PurchaseErrors.fromNetworkError(ErrorType.EXTRA_INVALD));
	}

	/**
	 * View overload of ShopTestBase.text, for list rows that are not activities.
	 */
	private static String text(View parent, int id) {
		return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
	}
}
