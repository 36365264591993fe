/*
 * Sends message 1 to the loader's handler, then either starts an update in update mode when one is
 * required or sends message 0.
 */
package com.galsanix.vividruntime.ticketloader;

final class LaunchCheckRunnable implements Runnable {

	private TicketLoader loader;

	LaunchCheckRunnable(final TicketLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {

		// Message を取得（第一引数：what, 第二引数：obj）
		loader.handler.sendMessage(loader.handler.obtainMessage(1, null));
		if (loader.isUpdateRequired()) {
			loader.downloadMode = "update";
			loader.startUpdate();
		} else {
			loader.handler.sendMessage(loader.handler.obtainMessage(0, null));
		}

	}
}
