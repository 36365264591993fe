/*
 * A Runnable holding only the overlay view; each run asks that view to refresh its displayed
 * values.
 */
package com.galsanix.vividruntime.launcher;

/**
 * Shows the latest stats on the overlay; posted to the view's thread by updateStats.
 */
final class ResourceCheckUpdater implements Runnable {
	private final ResourceCheckView view;

	ResourceCheckUpdater(ResourceCheckView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.updateViews();
	}
}
