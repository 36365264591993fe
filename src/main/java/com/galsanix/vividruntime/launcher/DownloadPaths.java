/*
 * Holds the download folder as one static field, written by DownloadService.onCreate and read by
 * DownloadThread, which appends file names to it.
 */
package com.galsanix.vividruntime.launcher;

/**
 * Where the download service keeps what it downloads; DownloadService sets it when it starts.
 */
final class DownloadPaths {
	/** The download folder, with a trailing slash. */
	static String downloadDir = "";

	private DownloadPaths() {}
}
