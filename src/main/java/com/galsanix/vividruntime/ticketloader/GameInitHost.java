/*
 * Handler that turns message codes into loader actions on the thread it was created on. The
 * actions are a wait dialog during the launch check, the jacket menu, a normal or trial launch,
 * page loads and an open-URL confirmation. They also cover download, reinstall, a new launch
 * check, saving user ids and closing the loader. It keeps the wait dialog from code 1 so that code
 * 0 can dismiss it.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.galsanix.vividruntime.util.NetworkUtil;
import com.ggee.vividruntime.gg_1331.R;

/**
 * The loader's handler: every message code that the jacket page's script (VIVIDRuntimeJsObj),
 * LaunchCheckRunnable and the dialogs send is handled here, on the loader's UI thread.
 */
final class GameInitHost extends Handler implements LoaderCallback, UpdateHost {
	final TicketLoader loader;
	private TicketLoaderDialog waitDialog;

	GameInitHost(TicketLoader loader) {
		this.loader = loader;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // the launch check runs: wait
			waitDialog = new TicketLoaderDialog(this, loader);
			waitDialog.setMessage(loader.getString(R.string.main_wait_message));
			waitDialog.setCancelable(false);
			waitDialog.show();
			break;
		case 0: // no update needed: show the jacket
			// Code 0 can come without a code 1 before it, so a missing wait dialog is skipped.
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			loader.showMenu();
			break;
		case 10:
			loader.launchGame(null);
			break;
		case 70: // a trial: the app id and the trial flag go on to the game
			loader.launchGame(msg);
			break;
		case 23:
			loader.showMenu();
			break;
		case 22:
			loader.webView.loadUrl(TicketLoader.GAME_SERVER + "gamecenter/?appId=" + TicketLoader.APP_ID);
			break;
		case 21:
			loader.webView.loadUrl(TicketLoader.GAME_SERVER + "account/?appId=" + TicketLoader.APP_ID);
			break;
		case 24: {
			String url = (String) msg.obj;
			AlertDialog.Builder builder = new AlertDialog.Builder(loader);
			NetworkUtil.initDialogBuilder(builder);
			builder.setMessage(url);
			builder.setPositiveButton(loader.getString(R.string.Main_Yes), new OpenUrlClickListener(loader, url));
			builder.setNegativeButton(loader.getString(R.string.Main_No), new CancelClickListener(loader));
			builder.show();
			break;
		}
		case 30:
			loader.downloadGame();
			break;
		case 54:
			// Posted instead of run at once, so the dialog is built after the current message is
			// handled.
			post(new GameInitDialogRunnable(this));
			break;
		case 51: // initialise: uninstall, then download again
			loader.reinstallGame();
			break;
		case 52:
			// The launch check runs on its own thread so this handler's thread is not blocked
			// while it works.
			new Thread(new LaunchCheckRunnable(loader)).start();
			break;
		case 60:
		case 61:
		case 62: // the user id of device type 1, 2 or 3
			// Subtracting 59 gives the key suffix: for example, code 61 is stored as user_id_2.
			NetworkUtil.savePreference(loader, "user_id_" + (msg.what - 59), (String) msg.obj, TicketLoader.PREFS);
			break;
		case 90:
			loader.finish();
			break;
		default:
			break;
		}
	}
}
