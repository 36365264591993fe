/*
 * Holder for one update check's outcome; a new instance says no new version, no forced update and
 * an empty version string.
 */
package com.galsanix.vividruntime.ticketloader;

/**
 * ローダー更新チェックの結果.
 */
public final class UpdateCheckResult {

	private TicketLoaderUpdateCheckService service;

	public boolean forceUpdate;
	public boolean hasNewVersion;
	public String latestVersion;

	UpdateCheckResult(TicketLoaderUpdateCheckService service) {

		this.service = service;
		this.forceUpdate = false;
		this.hasNewVersion = false;
		this.latestVersion = "";
	}
}
