/*
 * Runs the service's job queue, mPackageBases, as a loop of 4096 messages that each repost the
 * next one. Each pass works only on the head entry. Type 2 entries are DownloadTask objects: the
 * pass starts, pauses, resumes or threads them by status. A finished download is swapped for an
 * install entry at the head, so the next pass starts the install. Install and uninstall heads are
 * started, then removed with their matching mDownloads entry, and a broadcast goes out. The queue,
 * flags and last error live on DownloadService and are shared with DownloadServiceStub.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ggee.vividruntime.gg_1331.R;

// DownloadHandler クラス
final class DownloadHandler extends Handler {
	/**
	 * Owner of every list and flag this handler reads or changes.
	 */
	final DownloadService service;

	DownloadHandler(DownloadService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		// No repost happens once the queue is empty, so the loop stops until an add method on
		// DownloadServiceStub sends a new 4096.
		if (msg.what == 4096 && this.service.mPackageBases.size() != 0) {
			long nextTime = 500;
			int type = this.service.mPackageBases.get(0).getType();
			if (type == 2) {
				DownloadTask dl = (DownloadTask) this.service.mPackageBases.get(0);
				// Stored for DownloadServiceStub.isNetworkDisconnected, which reports the value
				// from the latest pass.
				this.service.mIsNetworkConnect = dl.isNetworkConnected();
				// While the global pause is set, a running task is paused and the pass just polls
				// every 500 ms. Cancelled, done and failed tasks still fall through so they leave
				// the queue.
				if (this.service.mIsDownloadPause) {
					if (dl.getStatus() == DownloadTask.STATUS_RUNNING) {
						dl.pause();
						this.service.updateNotification(android.R.drawable.stat_sys_download_done, this.service.getString(R.string.Download_Pause_Message), dl.getTitle());
					}
					int status = dl.getStatus();
					if (status != DownloadTask.STATUS_CANCELLED && status != DownloadTask.STATUS_DONE && status != DownloadTask.STATUS_FAILED) {
						sendMessageDelayed(obtainMessage(4096), 500);
						return;
					}
				}
				switch (dl.getStatus()) {
				case DownloadTask.STATUS_NEW:
					this.service.mLastError = 0;
					dl.start();
					this.service.initNotification(this.service.getString(R.string.Download_StartMessage, dl.getTitle()), this.service.getString(R.string.Download_Message), dl.getId(), dl.getTitle(), true);
					break;
				case DownloadTask.STATUS_INTERRUPTED:
					dl.pause();
					this.service.updateNotification(android.R.drawable.stat_sys_download_done, this.service.getString(R.string.Download_Pause_Message), dl.getTitle());
					break;
				// The install entry goes in at index 0, ahead of other queued jobs. The task stays
				// in mDownloads until its install finishes.
				case DownloadTask.STATUS_DONE:
					this.service.closeNotification();
					this.service.mPackageBases.remove(0);
					Toast.makeText(this.service.getApplicationContext(), this.service.getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
					InstallPackage item = new InstallPackage(0);
					item.init(this.service.getApplicationContext(), 0, dl.getTitle(), dl.getDeveloper(), this.service.mBootstrapPath, this.service.mAPKPath, this.service.mRootPath, dl.getId(), dl.getChecksum(), DownloadPaths.downloadDir + dl.getFilename(), dl.getOption(), dl.getArg1(), dl.getExtra());
					this.service.mPackageBases.add(0, item);
					break;
				case DownloadTask.STATUS_CANCELLED:
					this.service.closeNotification();
					this.service.mPackageBases.remove(0);
					this.service.mDownloads.remove(0);
					this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.installerror"));
					break;
				case DownloadTask.STATUS_FAILED:
					// Kept for DownloadServiceStub.getLastError; cleared again when the next
					// download starts.
					this.service.mLastError = dl.getErrorCode();
					this.service.closeNotification();
					this.service.mPackageBases.remove(0);
					this.service.mDownloads.remove(0);
					// The failure record, toast and broadcast happen only when the app's package
					// name is a prefix of its resources' R class name. The next pass then waits
					// 4000 ms.
					if (R.class.getName().startsWith(this.service.getApplicationContext().getPackageName())) {
						DownloadDatabase.saveFailedDownload(this.service.getApplicationContext(), dl.getId(), dl.getTitle(), dl.getDeveloper(), dl.getChecksum(), dl.getTotalSize() / 1024, dl.getArg1());
						Toast.makeText(this.service.getApplicationContext(), this.service.getString(R.string.download_error), Toast.LENGTH_LONG).show();
						this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.installerror"));
						sendMessageDelayed(obtainMessage(4096), 4000);
						return;
					}
					break;
				// Without a connection the task stays paused and is checked again on the next 500
				// ms pass.
				case DownloadTask.STATUS_PAUSED:
					if (dl.isNetworkConnected()) {
						this.service.updateNotification(android.R.drawable.stat_sys_download, this.service.getString(R.string.Download_Message), dl.getTitle());
						dl.start();
					}
					break;
				// The task is handed to a new DownloadThread, which also receives this handler.
				case DownloadTask.STATUS_THREAD_WANTED:
					dl.markProcessing();
					new Thread(new DownloadThread(this, dl)).start();
					break;
				// Same as STATUS_DONE, but it builds a type 3 entry, which gets no notification
				// and ends with the uninstalled broadcast.
				case DownloadTask.STATUS_APK_DONE:
					this.service.closeNotification();
					this.service.mPackageBases.remove(0);
					Toast.makeText(this.service.getApplicationContext(), this.service.getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
					InstallPackage apkItem = new InstallPackage(3);
					apkItem.init(this.service.getApplicationContext(), 3, dl.getTitle(), dl.getDeveloper(), this.service.mBootstrapPath, this.service.mAPKPath, this.service.mRootPath, dl.getId(), dl.getChecksum(), DownloadPaths.downloadDir + dl.getFilename(), dl.getOption(), dl.getArg1(), dl.getExtra());
					this.service.mPackageBases.add(0, apkItem);
					break;
				}
			} else {
				// Types 0, 1 and 3 reach here, and all are InstallPackage objects.
				InstallPackage rpk = (InstallPackage) this.service.mPackageBases.get(0);
				switch (rpk.getStatus()) {
				case InstallPackage.STATUS_NEW:
					rpk.start();
					if (type == 0) {
						this.service.initNotification(this.service.getString(R.string.install_StartMessage, rpk.getTitle()), this.service.getString(R.string.install_Message), rpk.getAppId(), rpk.getTitle(), true);
					}
					break;
				case InstallPackage.STATUS_DONE:
				case InstallPackage.STATUS_FAILED:
					if (rpk.getStatus() == InstallPackage.STATUS_FAILED) {
						this.service.mLastError = rpk.getErrorCode();
					}
					// For example, download A finishes, install A fails, and mDownloads[0] is
					// still A, so A is written to the failed list with its total size in KB (total
					// / 1024).
					if (this.service.mDownloads.size() != 0 && type == 0 && rpk.getStatus() == InstallPackage.STATUS_FAILED && this.service.mDownloads.get(0).getId().equals(rpk.getAppId())) {
						DownloadTask failed = this.service.mDownloads.get(0);
						DownloadDatabase.saveFailedDownload(this.service.getApplicationContext(), failed.getId(), failed.getTitle(), failed.getDeveloper(), failed.getChecksum(), failed.getTotalSize() / 1024, failed.getArg1());
					}
					if (type == 0) {
						this.service.closeNotification();
					}
					// The download entry is removed only when its id matches this install. An
					// install queued by addInstallEntry leaves mDownloads untouched.
					if (this.service.mDownloads.size() != 0 && this.service.mDownloads.get(0).getId().equals(rpk.getAppId())) {
						this.service.mDownloads.remove(0);
					}
					this.service.mPackageBases.remove(0);
					if (R.class.getName().startsWith(this.service.getApplicationContext().getPackageName())) {
						// Only type 0 gets installed or installerror. Types 1 and 3, done or
						// failed, send uninstalled.
						if (type == 0 && rpk.getStatus() == InstallPackage.STATUS_DONE) {
							this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.installed"));
						} else if (type == 0 && rpk.getStatus() == InstallPackage.STATUS_FAILED) {
							this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.installerror"));
						} else {
							this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.uninstalled"));
						}
						sendMessageDelayed(obtainMessage(4096), 3000);
						return;
					}
					break;
				// Running installs are left alone and polled again after 500 ms.
				default:
					break;
				}
			}
			sendMessageDelayed(obtainMessage(4096), nextTime);
			return;
		} else if (this.service.mIsProcessKillType && R.class.getName().startsWith(this.service.getApplicationContext().getPackageName())) {
			this.service.stopSelf();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
