/*
 * Holds one download's details and a status shared by the handler thread and a DownloadThread.
 * Status changes that can race are synchronized, and the fields are volatile for the lock-free
 * reads. Every markProcessing raises the generation, and each thread keeps the generation it saw
 * when it was built. isCurrent then lets only the newest thread of a running task write progress
 * or a result. The static checksum helpers are shared with InstallPackage.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galsanix.vividruntime.util.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A download job (type 2). DownloadHandler polls its status and moves it on:
 * -1 new; start() asks for a thread (10); the handler marks it processing and a DownloadThread
 * transfers it (0); a pause interrupts it (1) and then holds it until it may go on (5); it ends
 * done (2, or 13 for the loader's own .apk), cancelled (3) or failed (4, see getErrorCode).
 */
final class DownloadTask extends PackageBase {
	static final int STATUS_NEW = -1;
	static final int STATUS_RUNNING = 0;
	static final int STATUS_INTERRUPTED = 1;
	static final int STATUS_DONE = 2;
	static final int STATUS_CANCELLED = 3;
	static final int STATUS_FAILED = 4;
	static final int STATUS_PAUSED = 5;
	static final int STATUS_THREAD_WANTED = 10;
	static final int STATUS_APK_DONE = 13;

	/** getErrorCode: the transfer failed; an HTTP error gives its status code instead. */
	static final int ERROR_IO = 1;
	/** getErrorCode: the file's md5 is not the checksum. */
	static final int ERROR_CHECKSUM = 2;

	private final Context context;
	private final URL url;
	private final String id;
	private final String title;
	private final String filename;
	private final String checksum;
	private final String developer;
	private final String arg1;
	/**
	 * Volatile because the handler and the transfer thread read these without a common lock.
	 */
	private volatile int status = STATUS_NEW;
	private volatile int errorCode;
	private volatile int totalSize;
	private volatile int downloadedSize;
	/** Counts the threads started, so that a superseded thread stops. */
	private volatile int generation;

	DownloadTask(Context context, URL url, String id, String title, String filename, String checksum,
			String developer, String arg1) {
		super(2);
		this.context = context;
		this.url = url;
		this.id = id;
		this.title = title;
		this.filename = filename;
		this.checksum = checksum;
		this.developer = developer;
		this.arg1 = arg1;
	}

	URL getUrl() {
		return url;
	}

	String getId() {
		return id;
	}

	String getTitle() {
		return title;
	}

	String getFilename() {
		return filename;
	}

	String getChecksum() {
		return checksum;
	}

	String getDeveloper() {
		return developer;
	}

	String getArg1() {
		return arg1;
	}

	/** A download has no install option. */
	String getOption() {
		return "";
	}

	/** A download has no extra install data. */
	String getExtra() {
		return null;
	}

	int getStatus() {
		return status;
	}

	int getErrorCode() {
		return errorCode;
	}

	/** @return the file's size in bytes, 0 until the server has told it */
	int getTotalSize() {
		return totalSize;
	}

	int getSize() {
		return totalSize;
	}

	int getDownloadedSize() {
		return downloadedSize;
	}

	/** @return the percentage downloaded */
	float getProgress() {
		// For example, 512 of 2048 bytes gives 25.0, and while totalSize is still 0 the result is
		// 0 rather than a division by zero.
		return totalSize == 0 ? 0 : downloadedSize * 100f / totalSize;
	}

	boolean isNetworkConnected() {
		return NetworkUtil.isConnected((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	synchronized void start() {
		// Sets the status whatever it was before, including paused or cancelled.
		status = STATUS_THREAD_WANTED;
	}

	/** Marks the task running for a new thread, whose generation supersedes earlier threads. */
	synchronized void markProcessing() {
		status = STATUS_RUNNING;
		// Raising the generation makes isCurrent false for any earlier thread, so that thread
		// stops at its next read and its finish is ignored.
		generation++;
	}

	int getGeneration() {
		return generation;
	}

	/** A running task is interrupted; an interrupted one is held until it may go on. */
	synchronized void pause() {
		// Pausing a task in any other status, such as new, done or cancelled, changes nothing.
		if (status == STATUS_RUNNING) {
			status = STATUS_INTERRUPTED;
		} else if (status == STATUS_INTERRUPTED) {
			status = STATUS_PAUSED;
		}
	}

	synchronized void cancel() {
		// Overrides every status, so a running thread sees isCurrent turn false and stops writing.
		status = STATUS_CANCELLED;
	}

	/** @return whether the thread of that generation may go on */
	boolean isCurrent(int threadGeneration) {
		// Both conditions must hold, so a paused or cancelled task fails the check whatever the
		// generation.
		return status == STATUS_RUNNING && generation == threadGeneration;
	}

	void setTotalSize(int size) {
		totalSize = size;
	}

	void setDownloadedSize(int size) {
		downloadedSize = size;
	}

	/** Ends the transfer of a thread; a cancel or pause that came first stands. */
	synchronized void finish(int threadGeneration, int newStatus, int error) {
		// A task cancelled or paused meanwhile is no longer running, so that thread's result and
		// error code are dropped.
		if (isCurrent(threadGeneration)) {
			status = newStatus;
			errorCode = error;
		}
	}

	/** @return whether the file's md5 is the checksum; an empty checksum matches any file */
	static boolean matchesChecksum(File file, String checksum) throws IOException {
		// A null or empty checksum returns true before the file is read. Otherwise the comparison
		// ignores case, so upper-case hex also matches.
		return checksum == null || checksum.length() == 0 || checksum.equalsIgnoreCase(md5(file));
	}

	private static String md5(File file) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					digest.update(buf, 0, n);
				}
			} finally {
				in.close();
			}
			// Signum 1 keeps the digest positive, and %032x restores the leading zeros BigInteger
			// drops, so a digest starting with a zero byte still yields 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (NoSuchAlgorithmException e) {
			// Folding the missing-algorithm case into IOException leaves callers one exception
			// type to handle.
			throw new IOException(e);
		}
	}
}
