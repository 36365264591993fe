/*
 * Shared fixture for the shop tests. Before each test it starts a StandInServer, routes MyHttp to
 * it through a system property, gives telephony a subscriber id and writes item icons to a
 * temporary folder; after each test it clears the property and stops the server. The helpers walk
 * startActivityForResult chains one step at a time: start builds an activity with a calling
 * activity set, startNext takes the intent a parent queued and starts it, and returnResult feeds a
 * finished child's result back to its parent.
 */
package com.galsanix.vividruntime.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galsanix.vividruntime.Loops.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.galsanix.vividruntime.launcher.MyHttp;
import com.ggee.vividruntime.gg_1331.R;

import example.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the shop stand-in, points MyHttp at it, and drives the purchase activities. */
public abstract class ShopTestBase {
	/**
	 * The component activities see as their calling activity, as if the game had started them.
	 */
	static final ComponentName GAME = new ComponentName("com.example.game", "com.example.game.Game");
	/**
	 * Access token sent with every request; the server keys its balances by it.
	 */
	static final String TOKEN = "token-1";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	StandInServer server;
	Application app;
	String iconDir;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
		// Set before any activity is built, so every request resolves to this server.
		System.setProperty(MyHttp.SERVER_PROPERTY, server.url());
		app = RuntimeEnvironment.getApplication();
		// The hni of 440101 that the tests expect in URLs matches the first six digits of this id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("440101234567890");
		File icons = folder.newFolder("icons");
		for (String code : new String[] {"A1", "A2"}) {
			FileOutputStream out = new FileOutputStream(new File(icons, code + ".png"));
			// These four bytes begin the PNG signature; one file is written for each item code, A1
			// and A2.
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
			out.close();
		}
		// Kept with a trailing separator, which is the form passed as the iconDir extra.
		iconDir = icons.getPath() + "/";
	}

	@After
	public void stopServer() {
		// Cleared before stopping, so a later test never resolves against a server that has gone.
		System.clearProperty(MyHttp.SERVER_PROPERTY);
		server.stop();
	}

	Intent gameIntent(Class<? extends Activity> type) {
		// The extras every shop activity takes; tests add to or override them, for example
		// serviceId -1 or an itemCode.
		return new Intent(app, type).putExtra("accessToken", TOKEN).putExtra("iconDir", iconDir)
				.putExtra("serviceId", 1331);
	}

	ItemInfoActivity openInfo(String itemCode) throws InterruptedException {
		ItemInfoActivity info = start(ItemInfoActivity.class,
				gameIntent(ItemInfoActivity.class).putExtra("itemCode", itemCode), GAME);
		runUntil(() -> info.findViewById(R.id.button_buy) != null);
		return info;
	}

	/** Buys with too few coins, ending in ChargeCoinActivity with its options shown. */
	ChargeCoinActivity openCharge(ItemInfoActivity info) throws InterruptedException {
		info.findViewById(R.id.button_buy).performClick();
		// Peeks without taking the queued intent, so startNext below can still take it.
		runUntil(() -> shadowOf(info).peekNextStartedActivityForResult() != null);
		ChargeCoinActivity charge = startNext(info, ChargeCoinActivity.class);
		runUntil(() -> charge.findViewById(R.id.button_coin_quantity) != null);
		return charge;
	}

	/** Opens ChargeCoinActivity the way a buy with too few coins does. */
	ChargeCoinActivity openCharge() throws InterruptedException {
		return openCharge(openInfo("A1"));
	}

	/** Starts an activity as one started for a result by caller. */
	static <T extends Activity> T start(Class<T> type, Intent intent, ComponentName caller) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// Set before setup, so the activity already sees its caller during onCreate.
		shadowOf(controller.get()).setCallingActivity(caller);
		return controller.setup().get();
	}

	/** Starts the activity that from started for a result. */
	static <T extends Activity> T startNext(Activity from, Class<T> type) {
		// Takes the queued intent off the list, so each call moves on to the next started
		// activity.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent, from.getComponentName());
	}

	/** Hands the result child finished with back to parent. */
	static void returnResult(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The request code passed back is always 0.
		shadowOf(parent).callOnActivityResult(0, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the error dialog and checks its message and hex code. */
	static void assertErrorDialog(Activity activity, int message, int errorCode) throws InterruptedException {
		// Waits for a dialog that is showing; one already dismissed does not count.
		runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Each message takes the service name as its format argument.
		assertEquals(activity.getString(message, activity.getString(R.string.service_name)),
				shadowOf(dialog).getMessage().toString());
		assertEquals(errorCode, PurchaseErrors.getErrorCode());
		// The code line uses Integer.toHexString, which is lowercase with no prefix or padding, so
		// 0x7FE00005 shows as 7fe00005.
		assertEquals(activity.getString(R.string.error_code, Integer.toHexString(errorCode)),
				((TextView) shadowOf(dialog).getView()).getText().toString());
	}
}
