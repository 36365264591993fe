/*
 * Runs the download service in its own process. onCreate fixes the folders under the app's files
 * directory, including the shared DownloadPaths.downloadDir, and builds the handler and the one
 * stub every bind returns. The job lists and flags are package fields shared with that handler and
 * stub. onStartCommand serves only the package installer's status callback. The notification
 * methods share one builder, which initNotification creates and the others reuse.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * The download service: queues downloads, installs and uninstalls of game packages and works
 * through them with DownloadHandler's message-4096 loop. Clients bind it and call the
 * DownloadControl that onBind hands out. It runs in a process of its own, which it ends when done.
 */
public class DownloadService extends Service {
	/**
	 * A single fixed id, so update and close act on the notification that initNotification posted.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "download";

	/** Every pending job; the head is the one being worked on. */
	final ArrayList<PackageBase> mPackageBases = new ArrayList<>();
	/** The download jobs alone, in queue order. */
	final ArrayList<DownloadTask> mDownloads = new ArrayList<>();
	DownloadHandler mHandler;
	String mBootstrapPath;
	String mAPKPath;
	/** Installed game packages live under it, one folder an app id. */
	String mRootPath;
	volatile boolean mIsDownloadPause;
	volatile boolean mIsNetworkConnect = true;
	/** Whether the process ends when the queue drains. */
	volatile boolean mIsProcessKillType;
	volatile int mLastError;
	private DownloadServiceStub stub;
	private Notification.Builder notification;

	@Override
	public void onCreate() {
		super.onCreate();
		File files = getFilesDir();
		// Each path ends in a slash because DownloadThread and InstallPackage build file paths by
		// appending names. For example, the download folder becomes the files directory plus
		// /download/.
		DownloadPaths.downloadDir = new File(files, "download").getPath() + "/";
		mBootstrapPath = new File(files, "bootstrap").getPath() + "/";
		mAPKPath = new File(files, "apk").getPath() + "/";
		mRootPath = new File(files, "apps").getPath() + "/";
		mHandler = new DownloadHandler(this);
		// Created once, so every bind receives the same stub.
		stub = new DownloadServiceStub(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return stub;
	}

	/** Answers the package installer: the user confirms the loader's update. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The installer sends its status to the PendingIntent that InstallPackage.installApk
		// commits with. Only the pending-user-action status carries a confirmation activity to
		// launch, and other statuses are ignored.
		if (intent != null && intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
			Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			// A service has no task of its own, so the activity needs FLAG_ACTIVITY_NEW_TASK.
			startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		return START_NOT_STICKY;
	}

	void initNotification(String ticker, String text, String id, String title, boolean ongoing) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// From API 26 a notification needs a channel, and creating one that already exists adds no
		// second channel.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, text, NotificationManager.IMPORTANCE_LOW));
			notification = new Notification.Builder(this, CHANNEL_ID);
		} else {
			notification = new Notification.Builder(this);
		}
		notification.setSmallIcon(android.R.drawable.stat_sys_download).setTicker(ticker)
				.setContentTitle(title).setContentText(text).setOngoing(ongoing);
		manager.notify(NOTIFICATION_ID, notification.build());
	}

	void updateNotification(int icon, String text, String title) {
		// Before initNotification, or after closeNotification, there is no builder, so updates are
		// dropped.
		if (notification == null) {
			return;
		}
		notification.setSmallIcon(icon).setContentTitle(title).setContentText(text);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification.build());
	}

	void closeNotification() {
		notification = null;
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}
}
