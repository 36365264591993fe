/*
 * Launcher activity that hosts the jacket WebView and coordinates game setup. onCreate wires the
 * page's script bridge to the handler, registers the update and install-error receivers, binds the
 * download service and starts the update-check service and a launch check. Handler messages then
 * call showMenu, launchGame, downloadGame, reinstallGame and startUpdate, which queue work with
 * the download service from background threads. A latch released in onServiceConnected lets those
 * threads wait for the binding. A failed md5 fetch becomes the install-error broadcast, which the
 * receiver answers with a retry dialog.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsanix.vividruntime.launcher.AdSense;
import com.galsanix.vividruntime.launcher.DownloadControl;
import com.galsanix.vividruntime.launcher.DownloadService;
import com.galsanix.vividruntime.launcher.GameMenuSplash;
import com.galsanix.vividruntime.launcher.Jacket;
import com.galsanix.vividruntime.launcher.MyHttp;
import com.galsanix.vividruntime.util.NetworkUtil;
import com.ggee.vividruntime.gg_1331.R;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's launcher screen: the game's jacket page with its menu bar and banner. The page's
 * script (VIVIDRuntimeJsObj) and the loader's parts send message codes to its handler
 * (GameInitHost): launch the game, download, initialise or update it, open pages.
 */
public class TicketLoader extends Activity implements ServiceConnection {
	/**
	 * Sent to the splash as appId, used as the game download's app id and appended to the server
	 * pages' URLs.
	 */
	static final String APP_ID = "1331";
	static final String GAME_SERVER = "https://service.example/app/gs/1.0.0/";
	static final String PREFS = "ticketloader";
	/**
	 * File names are appended to GAME_SERVER plus "files/", and the md5 comes from the same path
	 * with ".md5" added.
	 */
	static final String GAME_FILE = "game-1331.rpk";
	static final String LOADER_FILE = "loader.apk";
	/**
	 * LocaleUrlResolver replaces %locale% before the page is loaded.
	 */
	private static final String MENU_URL = "file:///android_asset/webview/%locale%/view/menu.html";

	/**
	 * Created during field setup on the thread that builds the activity, so its messages run on
	 * the UI thread.
	 */
	final GameInitHost handler = new GameInitHost(this);
	Context context;
	/** The jacket, once its page shows; until then an update is asked for with a dialog. */
	Jacket jacket;
	WebView webView;
	private AdSense adSense;
	/** What the download service is doing for the loader: "download" the game or "update" itself. */
	String downloadMode = "";
	/**
	 * This is volatile because onServiceConnected writes it on the UI thread while worker threads
	 * and getDownloadApplicationLastErrorCode read it.
	 */
	private volatile DownloadControl downloadControl;
	/**
	 * The first connection releases it once and it is never reset; later waits return at once with
	 * whatever downloadControl then holds.
	 */
	private final CountDownLatch bound = new CountDownLatch(1);
	private final UpdateBroadcastReceiver updateReceiver = new UpdateBroadcastReceiver(this);
	/** A failed download or install offers to try again. */
	private final BroadcastReceiver installErrorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			AlertDialog.Builder builder = new AlertDialog.Builder(TicketLoader.this);
			NetworkUtil.initDialogBuilder(builder);
			builder.setMessage(R.string.download_retry_message);
			builder.setPositiveButton(getString(R.string.Main_Yes), new RetryClickListener(TicketLoader.this));
			builder.setNegativeButton(getString(R.string.Main_No), new ExitClickListener(TicketLoader.this));
			builder.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ticket_loader);
		// The jacket's pages sync their cookies through it.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.jacket);
		adSense = new AdSense(this, (ViewGroup) findViewById(R.id.ad_container));
		webView.getSettings().setJavaScriptEnabled(true);
		// The page's script reaches the handler under the name "vividruntime".
		webView.addJavascriptInterface(new VIVIDRuntimeJsObj(handler, this), "vividruntime");

		// The update action carries the app id; both receivers stay registered until onDestroy
		// unregisters them.
		register(updateReceiver, "android.intent.action.ggee.ticketloader.update.1331");
		register(installErrorReceiver, "android.intent.action.vividruntime.installerror");
		// BIND_AUTO_CREATE creates the service if needed; the binding arrives in
		// onServiceConnected, which releases the latch.
		bindService(new Intent(this, DownloadService.class), this, BIND_AUTO_CREATE);
		startService(new Intent(this, TicketLoaderUpdateCheckService.class));
		// The first launch check runs off the UI thread; its messages drive the wait dialog and
		// the menu through the handler.
		new Thread(new LaunchCheckRunnable(this)).start();
	}

	private void register(BroadcastReceiver receiver, String action) {
		// The broadcasts come from this app's own service processes.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, new IntentFilter(action), RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter(action));
		}
	}

	@Override
	protected void onDestroy() {
		// Every registration and binding made in onCreate is undone here before super.onDestroy.
		unregisterReceiver(updateReceiver);
		unregisterReceiver(installErrorReceiver);
		unbindService(this);
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The control is stored before the latch is released, so a thread woken by countDown sees
		// it.
		downloadControl = DownloadControl.asInterface(service);
		bound.countDown();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// From now on queueDownload queues nothing and the last error code reads as 0.
		downloadControl = null;
	}

	/** @return the download service's control, waiting a while for the binding */
	private DownloadControl control() {
		try {
			// Waits at most 10 seconds; on timeout or interrupt the current value is returned,
			// which may be null.
			bound.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the exception cleared, so callers further up can
			// still see it.
			Thread.currentThread().interrupt();
		}
		return downloadControl;
	}

	/** @return whether the update check found an update the loader must take before going on */
	boolean isUpdateRequired() {
		// Only the exact stored text "true" counts; a missing value or any other text means no
		// update is required.
		return "true".equals(NetworkUtil.getSecurePreference(this, TicketLoaderUpdateCheckService.UPDATE_FLAG_KEY,
				TicketLoaderUpdateCheckService.PREFS));
	}

	/** Downloads the new loader, which the download service hands to the package installer. */
	void startUpdate() {
		// The progress dialog is built on the handler's thread, so startUpdate can be called from
		// any thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				UpdateProgressDialog progress = new UpdateProgressDialog(handler, TicketLoader.this);
				progress.setMessage(getString(R.string.Download_Message));
				progress.setCancelable(false);
				progress.show();
			}
		});
		// isUpdateRequired reads false from here on, whatever the download's outcome.
		NetworkUtil.savePreference(this, TicketLoaderUpdateCheckService.UPDATE_FLAG_KEY, "false",
				TicketLoaderUpdateCheckService.PREFS);
		String version = NetworkUtil.getSecurePreference(this, TicketLoaderUpdateCheckService.VERSION_KEY,
				TicketLoaderUpdateCheckService.PREFS);
		// The loader is queued under app id "loader" with the version read above, and no uninstall
		// comes first.
		queueDownload("loader", LOADER_FILE, version, false);
	}

	/** The update check found a newer loader while the loader runs: ask to update. */
	void onLoaderUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		NetworkUtil.initDialogBuilder(builder);
		builder.setMessage(R.string.loader_update_message);
		builder.setPositiveButton(getString(R.string.Main_Yes), new UpdateConfirmListener(this));
		builder.setNegativeButton(getString(R.string.Main_No), new DismissClickListener(this));
		builder.show();
	}

	int getDownloadApplicationLastErrorCode() {
		DownloadControl control = downloadControl;
		// The field is read once into a local so a disconnect between the check and the call
		// cannot make it null; with no service bound the result is 0.
		return control == null ? 0 : control.getLastError();
	}

	/** Shows the jacket's menu page; the jacket is made when it first shows. */
	void showMenu() {
		// The jacket and its WebViewClient are made only once; later calls just reload the menu
		// page.
		if (jacket == null) {
			TextView menuBar = (TextView) findViewById(R.id.menu_bar);
			jacket = new Jacket(webView, menuBar, getString(R.string.application_game_name));
			webView.setWebViewClient(new JacketWebViewClient(this, menuBar, jacket,
					(TextView) findViewById(R.id.banner), adSense));
		}
		// %locale% becomes the device language, or "en" when the assets have no pages for it.
		webView.loadUrl(LocaleUrlResolver.resolve(this, MENU_URL));
	}

	/** Starts the game through its splash; a trial's message hands on its app id and flag. */
	void launchGame(Message trial) {
		Intent intent = new Intent(this, GameMenuSplash.class).putExtra("appId", APP_ID);
		if (trial != null) {
			// arg1 and arg2 go in as ints under those names and reach the game through
			// SplashRunnable's copy of the extras.
			intent.putExtra("arg1", trial.arg1).putExtra("arg2", trial.arg2);
		}
		startActivity(intent);
	}

	void downloadGame() {
		downloadMode = "download";
		queueDownload(APP_ID, GAME_FILE, "", false);
	}

	/** Uninstalls the game, then downloads it again. */
	void reinstallGame() {
		downloadMode = "download";
		// Same as downloadGame, except that an uninstall entry is queued first.
		queueDownload(APP_ID, GAME_FILE, "", true);
	}

	/**
	 * Queues a file of the game server with its md5, off the UI thread; an uninstall of the app
	 * is queued first, on the same thread, so that it runs before the new install.
	 */
	private void queueDownload(final String appId, final String fileName, final String version,
			final boolean uninstallFirst) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String title = getString(R.string.application_game_name);
				// This blocks the worker, not the UI thread, for up to 10 seconds while the
				// service binds.
				DownloadControl control = control();
				// With no control, neither the uninstall nor the download is queued, though the
				// md5 is still fetched.
				if (control != null && uninstallFirst) {
					control.addFileUninstallEntry(title, appId);
				}
				String url = GAME_SERVER + "files/" + fileName;
				try {
					// For example, files/game-1331.rpk is paired with the text of
					// files/game-1331.rpk.md5; trim drops surrounding whitespace such as a
					// trailing newline.
					String md5 = fetch(TicketLoader.this, url + ".md5").trim();
					if (control != null) {
						control.addFileDownload(url, appId, title, fileName, md5, version);
					}
				} catch (IOException e) {
					// setPackage keeps the broadcast inside this app, where the not-exported
					// receiver from onCreate answers it with a retry dialog.
					sendBroadcast(new Intent("android.intent.action.vividruntime.installerror").setPackage(getPackageName()));
				}
			}
		}).start();
	}

	/** GETs a text from the game server. */
	static String fetch(Context context, String url) throws IOException {
		MyHttp http = new MyHttp(0);
		http.setContext(context);
		http.setTimeout(5000, 10000);
		// A non-zero status from init becomes an IOException before any connection is made.
		if (http.init(url, 0, MyHttp.METHOD_GET, 0) != 0) {
			throw new IOException("bad url " + url);
		}
		http.connectRun();
		// Any code other than 200 is thrown as an IOException with the code and URL in the
		// message.
		if (http.getResponseCode() != 200) {
			throw new IOException("HTTP " + http.getResponseCode() + " " + url);
		}
		// The body is decoded as UTF-8 in full.
		return new String(http.getBodyLocal(), "UTF-8");
	}
}
