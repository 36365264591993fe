/*
 * Runs one loader update check for TicketLoaderUpdateCheckService, records the outcome in shared
 * preferences, then stops the service and kills the whole process. A new version's number is
 * saved; a forced update also saves the flag as "true". Either kind of update sends the update
 * broadcast once, and the check date is saved whether or not the check threw.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.Intent;

import com.galsanix.vividruntime.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ローダーアップデートの有無をチェックするクラス.
 */
final class UpdateCheckAndExitRunnable implements Runnable {

	private TicketLoaderUpdateCheckService service;

	private String updateFlagKey;
	private String versionKey;
	private String dateKey;
	private String prefsName;
	private String appUrl;

	/**
	 * コンストラクタ.
	 * 
	 * @param appUrl
	 *            更新チェックに使うURL
	 * @param versionKey
	 *            記録するバージョン情報のsharedpref用キー
	 * @param updateFlagKey
	 *            更新ありかなしかを記録するshareprefs用キー
	 * @param dateKey
	 *            更新チェックを行った日付を記録するsharepref用キー
	 * @param prefsName
	 *            記録するshareprefs名
	 */
	UpdateCheckAndExitRunnable(TicketLoaderUpdateCheckService service, String appUrl, String versionKey,
			String prefsName, String updateFlagKey, String dateKey) {

		this.service = service;
		this.appUrl = appUrl;
		this.versionKey = versionKey;
		this.prefsName = prefsName;
		this.updateFlagKey = updateFlagKey;
		this.dateKey = dateKey;
	}

	/**
	 * 新しいローダーが存在するかチェックし、結果を記録する。
	 */
	@Override
	public final void run() {
	    
		// Failures in the check or its saves are swallowed, so the date below is still recorded.
		try {
			UpdateCheckResult result = service.checkUpdate(appUrl);
			// Example: new version plus force saves the version and the flag and broadcasts once,
			// from the second block; force alone saves only the flag and broadcasts.
			if (result.hasNewVersion) {

				NetworkUtil.savePreference(service.context, versionKey, result.latestVersion, prefsName);

				if (!result.forceUpdate) {
				    
					service.sendBroadcast(
							new Intent("android.intent.action.ggee.ticketloader.update.1331"));
				}
			}
			if (result.forceUpdate) {
				NetworkUtil.savePreference(service.context, updateFlagKey, "true", prefsName);

				service.sendBroadcast(
						new Intent("android.intent.action.ggee.ticketloader.update.1331"));
			}
		} catch (Exception ex) {
		}
		

		// チェックした日付を記録
		String today = "";
		try {
			// 日付の保存
			Date date = new Date();
			// Formatted as year/month/day separated by slashes, using the default locale and time
			// zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			today = sdf.format(date.getTime());
		} catch (Exception ex) {
		}
		// Written even after a failed check, so the stored date marks an attempt, not a success.
		NetworkUtil.savePreference(service.context, this.dateKey, today, prefsName);

		// 更新チェック用のサービスを終了
		service.stopSelf();

		// プロセスを終了
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
