/*
 * Implements DownloadControl by reading and writing DownloadService's fields directly: the pause
 * flag, the mixed job queue mPackageBases, the download-only list mDownloads, the network flag and
 * the last error. The add methods append at the tail and send the first 4096 message, which hands
 * control to DownloadHandler. Position getters index mDownloads and throw for a position out of
 * range. Uninstall getters count type 1 entries in mPackageBases. mIsProcessKillType decides
 * whether DownloadHandler kills the process when the queue runs dry.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.net.URL;

// DownloadServiceStub クラス
final class DownloadServiceStub extends DownloadControl {
	/**
	 * The same service object that DownloadHandler drives.
	 */
	private DownloadService service;

	DownloadServiceStub(DownloadService service) {
		this.service = service;
	}

	@Override
	public final int isDownloadPaused() {
		// The flag is returned as 1 or 0.
		return this.service.mIsDownloadPause ? 1 : 0;
	}

	@Override
	public final void pauseDownloads() {
		// Only sets the flag; DownloadHandler pauses the running task on its next pass.
		this.service.mIsDownloadPause = true;
	}

	@Override
	public final void resumeDownloads() {
		// A task the handler paused is restarted by its STATUS_PAUSED case once the network is
		// connected.
		this.service.mIsDownloadPause = false;
	}

	@Override
	public final int getDownloadCount() {
		return this.service.mDownloads.size();
	}

	@Override
	public final String getDownloadFilename(int pos) {
		DownloadTask dl = this.service.mDownloads.get(pos);
		return dl.getFilename();
	}

	@Override
	public final String getDownloadTitle(int pos) {
		DownloadTask dl = this.service.mDownloads.get(pos);
		return dl.getTitle();
	}

	@Override
	public final String getDownloadDeveloper(int pos) {
		DownloadTask dl = this.service.mDownloads.get(pos);
		return dl.getDeveloper();
	}

	@Override
	public final String getDownloadArg1(int pos) {
		DownloadTask dl = this.service.mDownloads.get(pos);
		return dl.getArg1();
	}

	@Override
	public final String getDownloadId(int pos) {
		return this.service.mDownloads.get(pos).getId();
	}

	@Override
	public final int getDownloadSize(int pos) {
		return this.service.mDownloads.get(pos).getSize();
	}

	@Override
	public final int getDownloadProgress(int pos) {
		// The fractional progress is truncated toward zero.
		return (int) this.service.mDownloads.get(pos).getProgress();
	}

	@Override
	public final void cancelDownload(String appid) {
		try {
			// An empty queue throws here, and the catch below turns the whole call into a no-op.
			// A head that is an install or uninstall job matches no download id.
			DownloadTask dl = this.service.mPackageBases.get(0).getType() == 2 ? (DownloadTask) this.service.mPackageBases.get(0) : null;
			// Only the head is ever processed by DownloadHandler. A queued download behind it is
			// taken out of both lists directly.
			if (dl == null || !dl.getId().equals(appid)) {
				int iCnt = 1;
				while (true) {
					if (iCnt >= this.service.mPackageBases.size()) {
						break;
					} else if (this.service.mPackageBases.get(iCnt).getType() == 2 && ((DownloadTask) this.service.mPackageBases.get(iCnt)).getId().equals(appid)) {
						// mDownloads holds the downloads only, so the same task is removed, not the
						// same index.
						this.service.mDownloads.remove(this.service.mPackageBases.remove(iCnt));
						this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.installerror"));
						break;
					} else {
						iCnt++;
					}
				}
			} else {
				// The head task is cancelled in place. DownloadHandler's STATUS_CANCELLED case
				// then removes it and sends installerror.
				if (this.service.mPackageBases.get(0).getType() == 2) {
					dl.cancel();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final void addInstallEntry(String title, String developer, String appId, String checksum, String filePath) {
		// Clearing the flag keeps the process alive when the queue empties after this job.
		this.service.mIsProcessKillType = false;
		InstallPackage item = new InstallPackage(0);
		// Type 0 install with empty option and arg1 and a null extra, as DownloadHandler builds
		// after a download.
		item.init(this.service.getApplicationContext(), 0, title, developer, this.service.mBootstrapPath, this.service.mAPKPath, this.service.mRootPath, appId, checksum, filePath, "", "", null);
		this.service.mPackageBases.add(item);
		// Only the first entry starts the 4096 polling loop, unless the loop's last pass is still
		// pending. With a non-empty queue the loop is already running and reaches this item in turn.
		if (this.service.mPackageBases.size() == 1 && !this.service.mHandler.hasMessages(4096)) {
			this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(4096));
		}
	}

	@Override
	public final void addUninstallEntry(String appName, String appId) {
		this.service.mIsProcessKillType = false;
		// Type 1 marks an uninstall, which getUninstallCount and getUninstallAppId look for.
		InstallPackage item = new InstallPackage(1);
		item.init(this.service.getApplicationContext(), 1, appName, "", this.service.mBootstrapPath, this.service.mAPKPath, this.service.mRootPath, appId, "", "", "", "", null);
		this.service.mPackageBases.add(item);
		if (this.service.mPackageBases.size() == 1 && !this.service.mHandler.hasMessages(4096)) {
			this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(4096));
		}
	}

	@Override
	public final void addFileDownload(String url, String appId, String appName, String fileName, String md5, String versionName) {
		try {
			this.service.mIsProcessKillType = true;
			// The network flag is assumed true until DownloadHandler's next reading.
			this.service.mIsNetworkConnect = true;
			int size = this.service.mDownloads.size();
			int iCnt = 0;
			// An appId already in mDownloads makes the call return with nothing queued. Any
			// exception, such as a malformed URL, is swallowed the same way.
			while (true) {
				if (iCnt >= size) {
					DownloadTask item = new DownloadTask(this.service.getApplicationContext(), new URL(url), appId, appName, fileName, md5, "", versionName);
					Context cont = this.service.getApplicationContext();
					try {
						// Removes any earlier failure row for this id, so a retried download is no
						// longer listed as failed. Database errors are ignored and queueing goes
						// on.
						SQLiteDatabase db = new DownloadDbHelper(cont, DownloadDatabase.getDatabaseName(cont)).getWritableDatabase();
						db.beginTransaction();
						try {
							db.delete("dl_failed", "id=?", new String[]{appId});
							db.setTransactionSuccessful();
						} catch (Exception e) {
						} finally {
							db.endTransaction();
							db.close();
						}
					} catch (Exception e2) {
					}
					// The same object goes into both lists, so cancelDownload can remove it from
					// mDownloads by identity.
					this.service.mPackageBases.add(item);
					this.service.mDownloads.add(item);
					if (this.service.mPackageBases.size() == 1 && !this.service.mHandler.hasMessages(4096)) {
						this.service.mHandler.sendMessage(this.service.mHandler.obtainMessage(4096));
					}
					return;
				} else if (appId.equals(this.service.mDownloads.get(iCnt).getId())) {
					return;
				} else {
					iCnt++;
				}
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public final void addFileUninstallEntry(String appName, String appId) {
		addUninstallEntry(appName, appId);
		// Set after the call because addUninstallEntry clears the flag.
		this.service.mIsProcessKillType = true;
	}

	@Override
	public final void exitService() {
		this.service.closeNotification();
		this.service.stopSelf();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public final void exitIfIdle() {
		// The process is stopped only when no job of any type is queued.
		if (this.service.mPackageBases.size() == 0) {
			this.service.stopSelf();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public final int getDownloadStatus(int pos) {
		DownloadTask dl = this.service.mDownloads.get(pos);
		return dl.getStatus();
	}

	@Override
	public final int isNetworkDisconnected() {
		return this.service.mIsNetworkConnect ? 0 : 1;
	}

	@Override
	public final int getLastError() {
		return this.service.mLastError;
	}

	@Override
	public final int getUninstallCount() {
		// Example: for the queue [download, uninstall X, install, uninstall Y] this returns 2, and
		// getUninstallAppId(1) returns Y's id. A position past the last one gives "".
		int ret = 0;
		for (int i = 0; i < this.service.mPackageBases.size(); i++) {
			if (this.service.mPackageBases.get(i).getType() == 1) {
				ret++;
			}
		}
		return ret;
	}

	@Override
	public final String getUninstallAppId(int pos) {
		int cnt = 0;
		for (int i = 0; i < this.service.mPackageBases.size(); i++) {
			if (this.service.mPackageBases.get(i).getType() == 1) {
				if (cnt == pos) {
					return ((InstallPackage) this.service.mPackageBases.get(i)).getAppId();
				}
				cnt++;
			}
		}
		return "";
	}
}
