/*
 * Carries out one install or uninstall job on the calling thread when start is called. For type 1
 * it deletes the app's folder. For other types it checks the source file's md5 and copies the file
 * into place. For type 3 it also streams the copy into a package-installer session. A checksum
 * mismatch fails the job with ERROR_CHECKSUM, and any IOException fails it with ERROR_IO.
 */
package com.galsanix.vividruntime.launcher;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An install package job: type 0 places a game package under the root path for its app id,
 * type 1 removes an app's installed files, type 3 copies the loader's own .apk to the APK path and
 * hands it to the system package installer. Statuses: 0 new, 1 done, 2 failed (getErrorCode);
 * start() does the work.
 */
final class InstallPackage extends PackageBase {
	static final int STATUS_NEW = 0;
	static final int STATUS_DONE = 1;
	static final int STATUS_FAILED = 2;

	private Context context;
	private String title;
	private String rootPath;
	private String apkPath;
	private String appId;
	private String checksum;
	private String filePath;
	private int status = STATUS_NEW;
	private int errorCode;

	InstallPackage(int type) {
		super(type);
	}

	void init(Context context, int type, String title, String developer, String bootstrapPath,
			String apkPath, String rootPath, String appId, String checksum, String filePath,
			String option, String arg1, String extra) {
		this.context = context;
		this.title = title;
		this.apkPath = apkPath;
		this.rootPath = rootPath;
		this.appId = appId;
		this.checksum = checksum;
		this.filePath = filePath;
	}

	String getTitle() {
		return title;
	}

	String getAppId() {
		return appId;
	}

	int getStatus() {
		return status;
	}

	int getErrorCode() {
		return errorCode;
	}

	void start() {
		try {
			if (getType() == 1) {
				// Removes the app id's whole folder under the root path, and a folder that does
				// not exist counts as removed.
				delete(new File(rootPath + appId));
			} else {
				File source = new File(filePath);
				// Verified before anything is copied, so a mismatching file leaves the target
				// untouched.
				if (!DownloadTask.matchesChecksum(source, checksum)) {
					fail(DownloadTask.ERROR_CHECKSUM);
					return;
				}
				// For example, with root path /files/apps/, app id g1 and source /dl/a.pak, the
				// copy goes to /files/apps/g1/a.pak. Type 3 puts it directly under the APK path.
				File target = getType() == 3 ? new File(apkPath + source.getName())
						: new File(rootPath + appId + "/" + source.getName());
				copy(source, target);
				if (getType() == 3) {
					installApk(target);
				}
			}
			// For type 3, done means the session was committed, and the user's answer arrives
			// later at DownloadService.
			status = STATUS_DONE;
		} catch (IOException e) {
			fail(DownloadTask.ERROR_IO);
		}
	}

	private void fail(int code) {
		errorCode = code;
		status = STATUS_FAILED;
	}

	/** Hands the .apk to the system package installer, which asks the user. */
	private void installApk(File apk) throws IOException {
		PackageInstaller installer = context.getPackageManager().getPackageInstaller();
		int sessionId = installer.createSession(new PackageInstaller.SessionParams(
				PackageInstaller.SessionParams.MODE_FULL_INSTALL));
		PackageInstaller.Session session = installer.openSession(sessionId);
		try {
			// The file goes into the session under its own name with its exact length, and fsync
			// flushes it before the stream closes.
			OutputStream out = session.openWrite(apk.getName(), 0, apk.length());
			InputStream in = new FileInputStream(apk);
			try {
				pipe(in, out);
				session.fsync(out);
			} finally {
				in.close();
				out.close();
			}
			// The installer answers DownloadService, which shows the user its confirmation.
			Intent status = new Intent(context, DownloadService.class);
			// Using the session id as the request code keeps the PendingIntents of different
			// sessions apart, and FLAG_MUTABLE lets the installer add the status extras that
			// onStartCommand reads.
			session.commit(PendingIntent.getService(context, sessionId, status,
					PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
		} finally {
			// Closing after commit only releases this handle, and the committed install goes on.
			session.close();
		}
	}

	private static void copy(File source, File target) throws IOException {
		// Creates missing parent folders, such as the app id folder on a first install.
		target.getParentFile().mkdirs();
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				pipe(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	static void pipe(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Copies until the end of the stream and closes neither stream, so the callers own them.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}

	private static void delete(File file) throws IOException {
		// listFiles returns null for a plain or missing file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children are deleted first because a folder only deletes when empty, and a file that
		// cannot be deleted aborts with an IOException.
		if (file.exists() && !file.delete()) {
			throw new IOException("cannot delete " + file);
		}
	}
}
