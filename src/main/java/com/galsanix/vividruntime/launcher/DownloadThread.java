/*
 * Runs one transfer of a DownloadTask on a worker thread. It resumes from the partial file when
 * the task has already counted bytes, and asks the server only for the rest. It streams data to
 * disk while the task still names this thread's generation, then verifies the checksum. Every
 * outcome goes through task.finish, which ignores it once a pause, a cancel or a newer thread has
 * taken over.
 */
package com.galsanix.vividruntime.launcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Transfers one DownloadTask into DownloadPaths.downloadDir, going on from what an earlier,
 * interrupted thread left, and checks the file's md5 against the task's checksum.
 */
final class DownloadThread implements Runnable {
	private final DownloadTask task;
	private final int generation;

	/** Takes the generation the handler just marked the task with. */
	DownloadThread(DownloadHandler handler, DownloadTask task) {
		this.task = task;
		this.generation = task.getGeneration();
	}

	@Override
	public void run() {
		File file = new File(DownloadPaths.downloadDir + task.getFilename());
		HttpURLConnection connection = null;
		try {
			file.getParentFile().mkdirs();
			// Resumes only when the file exists and the task has counted bytes, using the file's
			// length as the offset. A leftover file is overwritten while the task has counted
			// nothing.
			long done = file.exists() && task.getDownloadedSize() > 0 ? file.length() : 0;
			connection = (HttpURLConnection) new URL(MyHttp.resolve(task.getUrl().toString())).openConnection();
			if (done > 0) {
				connection.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = connection.getResponseCode();
			// Any other status fails the task with the HTTP code as its error, for example 404.
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				task.finish(generation, DownloadTask.STATUS_FAILED, code);
				return;
			}
			if (code == HttpURLConnection.HTTP_OK) {
				// A 200 answer to a ranged request means the server sent the whole file, so the
				// count restarts at 0 and the file is rewritten rather than appended to.
				done = 0;
			}
			// The total is what is on disk plus what remains. For example, 1000 bytes kept and a
			// 206 answer with 500 bytes gives 1500.
			task.setTotalSize((int) (done + connection.getContentLength()));
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file, done > 0);
			try {
				byte[] buf = new byte[8192];
				int n;
				// Checked after each read, so that a paused or cancelled thread writes no more.
				while ((n = in.read(buf)) > 0 && task.isCurrent(generation)) {
					out.write(buf, 0, n);
					done += n;
					task.setDownloadedSize((int) done);
				}
			} finally {
				out.close();
				in.close();
			}
			// Stopped by a pause, a cancel or a newer thread: the status set by that change
			// stands, and no checksum is computed.
			if (!task.isCurrent(generation)) {
				return;
			}
			if (!DownloadTask.matchesChecksum(file, task.getChecksum())) {
				task.finish(generation, DownloadTask.STATUS_FAILED, DownloadTask.ERROR_CHECKSUM);
			} else {
				// A file name ending in .apk ends as STATUS_APK_DONE, and every other verified
				// file ends as STATUS_DONE.
				task.finish(generation, task.getFilename().endsWith(".apk") ? DownloadTask.STATUS_APK_DONE
						: DownloadTask.STATUS_DONE, 0);
			}
		} catch (IOException e) {
			// With the network gone the handler holds the task until it is back.
			task.finish(generation, task.isNetworkConnected() ? DownloadTask.STATUS_FAILED
					: DownloadTask.STATUS_INTERRUPTED, DownloadTask.ERROR_IO);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
