/*
 * Exercises TicketLoader against StandInServer, with DownloadService created in-process and
 * registered as the binder for its bind intent. Each test launches the loader and waits until it
 * loads the menu asset. It then calls the page's JavaScript interface methods directly and idles
 * the main looper so the work they post runs, and checks started activities, loaded URLs, dialogs,
 * broadcasts and secure preferences. Background work such as downloads and the update check is
 * awaited with runUntil, and broadcasts are cleared between phases so that each wait sees only new
 * ones.
 */
package com.galsanix.vividruntime.ticketloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galsanix.vividruntime.Loops.broadcast;
import static com.galsanix.vividruntime.Loops.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsanix.vividruntime.launcher.DownloadService;
import com.galsanix.vividruntime.launcher.GameMenuSplash;
import com.galsanix.vividruntime.launcher.MyHttp;
import com.galsanix.vividruntime.util.NetworkUtil;
import com.ggee.vividruntime.gg_1331.R;

import example.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TicketLoaderTest {
	/**
	 * The asset page the loader ends on when no update is pending.
	 */
	private static final String MENU = "file:///android_asset/webview/en/view/menu.html";

	private StandInServer server;
	private Application app;
	private DownloadService downloads;

	@Before
	public void start() throws Exception {
		server = new StandInServer();
		System.setProperty(MyHttp.SERVER_PROPERTY, server.url());
		app = RuntimeEnvironment.getApplication();
		// Created once per test, so every bind from the loader reaches this same service.
		downloads = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadService.class),
				new ComponentName(app, DownloadService.class), downloads.onBind(null));
	}

	@After
	public void stop() {
		System.clearProperty(MyHttp.SERVER_PROPERTY);
		server.stop();
	}

	private TicketLoader launch() throws InterruptedException {
		TicketLoader loader = Robolectric.buildActivity(TicketLoader.class).setup().get();
		// Launch counts as done only once the menu asset has become the last loaded URL.
		runUntil(() -> MENU.equals(shadowOf(loader.webView).getLastLoadedUrl()));
		return loader;
	}

	/**
	 * The object the loader registered under the name vividruntime, which tests call in place of
	 * the page's script.
	 */
	private static VIVIDRuntimeJsObj page(TicketLoader loader) {
		return (VIVIDRuntimeJsObj) shadowOf(loader.webView).getJavascriptInterface("vividruntime");
	}

	/**
	 * Idles after the click so the work the click posts runs before the caller checks anything.
	 */
	private static void clickYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchWaitsThenShowsTheJacketMenu() throws Exception {
		TicketLoader loader = launch();
		// By the time the menu loads, the loader's progress dialog exists but is no longer
		// showing.
		assertTrue(ShadowProgressDialog.getLatestDialog() instanceof TicketLoaderDialog);
		assertTrue(!ShadowProgressDialog.getLatestDialog().isShowing());
		// The loader also started the update check service.
		assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(
				i -> TicketLoaderUpdateCheckService.class.getName().equals(i.getComponent().getClassName())));

		WebView web = loader.webView;
		// Plays the WebView's part: reporting the menu as started sets up the menu bar, its 60 px
		// height, the 50 px banner and a visible ad.
		shadowOf(web).getWebViewClient().onPageStarted(web, MENU, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.application_game_name), ((TextView) loader.findViewById(R.id.menu_bar)).getText().toString());
		assertEquals(60, loader.findViewById(R.id.menu_bar).getHeight());
		assertEquals(50, loader.findViewById(R.id.banner).getHeight());
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) loader.findViewById(R.id.ad_container)).getChildAt(0).getVisibility());

		// On a start of the game-center page, the loader copies that site's cookie into a secure
		// preference.
		CookieManager.getInstance().setCookie("https://service.example/app/gs/1.0.0/", "session=s-9931");
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://service.example/app/gs/1.0.0/gamecenter/?appId=1331", null);
		assertEquals("session=s-9931", NetworkUtil.getSecurePreference(app, "local_lsik", "nvme0oda4tyu3gjs"));

		// This app's update broadcast makes the loader reload its WebView exactly once.
		app.sendBroadcast(new Intent("android.intent.action.ggee.ticketloader.update.1331").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void pageCodesLaunchOpenAndSave() throws Exception {
		TicketLoader loader = launch();
		VIVIDRuntimeJsObj page = page(loader);

		page.ticket_launchGame();
		shadowOf(Looper.getMainLooper()).idle();
		Intent game = shadowOf(loader).getNextStartedActivity();
		assertEquals(GameMenuSplash.class.getName(), game.getComponent().getClassName());
		// The game is started with appId 1331 as a string extra.
		assertEquals("1331", game.getStringExtra("appId"));

		// The two trial arguments are passed through unchanged as arg1 and arg2.
		page.ticket_playTrialApp(1400, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent trial = shadowOf(loader).getNextStartedActivity();
		assertEquals(1400, trial.getIntExtra("arg1", 0));
		assertEquals(1, trial.getIntExtra("arg2", 0));

		// Each navigation call loads its own page, and ticket_showGameMenu returns to the menu
		// asset.
		page.ticket_showGamecenterWeb();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://service.example/app/gs/1.0.0/gamecenter/?appId=1331", shadowOf(loader.webView).getLastLoadedUrl());
		page.ticket_accountSetting();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://service.example/app/gs/1.0.0/account/?appId=1331", shadowOf(loader.webView).getLastLoadedUrl());
		page.ticket_showGameMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MENU, shadowOf(loader.webView).getLastLoadedUrl());
		page.ticket_accountSetting();
		// Polled because the check runs against the server before the menu is loaded again.
		page.ticket_versionCheck(); // the launch check again: no update, so the menu
		runUntil(() -> MENU.equals(shadowOf(loader.webView).getLastLoadedUrl()));

		// Opening a browser first asks for confirmation, with the URL itself as the message.
		page.ticket_launchBrowser("https://www.example.com/news");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://www.example.com/news", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickYes();
		Intent browser = shadowOf(loader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/news", browser.getDataString());

		// A numeric key of 2 stores the user id under user_id_2; the non-numeric "x" stores
		// nothing, so user_id_1 stays null.
		page.ticket_updateUserInfo("2", "user-7");
		page.ticket_updateUserInfo("x", "ignored");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("user-7", NetworkUtil.getSecurePreference(app, "user_id_2", TicketLoader.PREFS));
		assertNull(NetworkUtil.getSecurePreference(app, "user_id_1", TicketLoader.PREFS));

		page.ticket_finish();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loader.isFinishing());
	}

	@Test
	public void downloadThenInitialiseTheGame() throws Exception {
		TicketLoader loader = launch();
		VIVIDRuntimeJsObj page = page(loader);
		File installed = new File(app.getFilesDir(), "apps/1331/game-1331.rpk");

		// The download finishes with the installed broadcast, the package file in apps/1331 and a
		// last error code of 0.
		page.ticket_downloadRpk();
		runUntil(() -> broadcast(app, "android.intent.action.vividruntime.installed"));
		assertTrue(installed.exists());
		assertEquals(0, page.ticket_getDownloadApplicationGetLastErrorCode());

		// Cleared so that the waits below see only broadcasts sent after the delete.
		shadowOf(app).clearBroadcastIntents();
		page.ticket_deleteGame();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.jacket_webview_game_init_message2),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the delete uninstalls the game and installs it again, so the file exists once
		// more.
		clickYes();
		runUntil(() -> broadcast(app, "android.intent.action.vividruntime.uninstalled")
				&& broadcast(app, "android.intent.action.vividruntime.installed"));
		assertTrue(installed.exists());
	}

	@Test
	public void aFailedDownloadOffersToTryAgain() throws Exception {
		TicketLoader loader = launch();
		// With the server gone, the download fails and the retry question appears; the negative
		// answer finishes the loader.
		server.stop();
		page(loader).ticket_downloadRpk();
		runUntil(() -> app.getString(R.string.download_retry_message).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loader.isFinishing());
	}

	@Test
	public void theDailyCheckFindsAForcedUpdateThatTheNextLaunchTakes() throws Exception {
		// Version 2.0 marked as forced makes the check broadcast an update and store
		// latest_version.
		server.setLoaderVersion("2.0", true);
		TicketLoaderUpdateCheckService check = Robolectric.buildService(TicketLoaderUpdateCheckService.class).create().get();
		check.onStartCommand(new Intent(), 0, 1);
		runUntil(() -> broadcast(app, "android.intent.action.ggee.ticketloader.update.1331"));
		assertEquals("2.0", NetworkUtil.getSecurePreference(app, "latest_version", TicketLoaderUpdateCheckService.PREFS));
		// The service stops itself once it has stored check_date.
		runUntil(() -> shadowOf(check).isStoppedBySelf());
		assertNotNull(NetworkUtil.getSecurePreference(app, "check_date", TicketLoaderUpdateCheckService.PREFS));

		shadowOf(app).clearBroadcastIntents();
		// A second start on the same day sends nothing; the 200 ms sleep gives any background work
		// time to show up.
		check.onStartCommand(new Intent(), 0, 2); // once a day
		Thread.sleep(200);
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		// The next launch takes the forced update: it downloads apk/loader.apk, opens one package
		// installer session and switches to update mode.
		TicketLoader loader = Robolectric.buildActivity(TicketLoader.class).setup().get();
		runUntil(() -> new File(app.getFilesDir(), "apk/loader.apk").exists() && downloads.getPackageManager()
				.getPackageInstaller().getAllSessions().size() == 1);
		assertEquals("update", loader.downloadMode);
		assertTrue(ShadowProgressDialog.getLatestDialog() instanceof UpdateProgressDialog);

		// an update heard before the jacket shows is asked for
		new UpdateBroadcastReceiver(loader).onReceive(app, new Intent("android.intent.action.ggee.ticketloader.update.1331"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.loader_update_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
