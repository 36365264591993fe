/*
 * Runs at most one loader update check per calendar day. Each start compares today's date with the
 * date kept under DATE_KEY, and either stops at once or hands the check to an
 * UpdateCheckAndExitRunnable on a new thread, together with the URL and preference keys it should
 * use. checkUpdate turns the server's JSON answer into an UpdateCheckResult by comparing the
 * offered version with the installed versionName.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.galsanix.vividruntime.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks once a day whether a newer loader is out (UpdateCheckAndExitRunnable), records what it
 * learnt for TicketLoader and ends its own process.
 */
public class TicketLoaderUpdateCheckService extends Service {
	static final String PREFS = "ticketloader_update";
	static final String VERSION_KEY = "latest_version";
	static final String UPDATE_FLAG_KEY = "update_required";
	static final String DATE_KEY = "check_date";
	static final String CHECK_URL = TicketLoader.GAME_SERVER + "loader/version?appId=" + TicketLoader.APP_ID;

	Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		// A missing saved date reads as null, which never equals today, so the first start always
		// runs the check.
		if (today.equals(NetworkUtil.getSecurePreference(this, DATE_KEY, PREFS))) {
			stopSelf();
		} else {
			new Thread(new UpdateCheckAndExitRunnable(this, CHECK_URL, VERSION_KEY, PREFS, UPDATE_FLAG_KEY, DATE_KEY)).start();
		}
		return START_NOT_STICKY;
	}

	/** Asks the game server for the latest loader: {"latestVersion":..., "forceUpdate":...}. */
	UpdateCheckResult checkUpdate(String url) throws IOException, JSONException, PackageManager.NameNotFoundException {
		JSONObject answer = new JSONObject(TicketLoader.fetch(this, url));
		UpdateCheckResult result = new UpdateCheckResult(this);
		result.latestVersion = answer.getString("latestVersion");
		String current = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		// Any difference counts as new, including an older server version or a null installed
		// versionName.
		result.hasNewVersion = !result.latestVersion.equals(current);
		// The && short-circuits, so forceUpdate is read only when the versions differ; a matching
		// answer needs no such key.
		result.forceUpdate = result.hasNewVersion && answer.getBoolean("forceUpdate");
		return result;
	}
}
