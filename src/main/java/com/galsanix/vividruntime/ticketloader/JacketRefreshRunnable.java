/*
 * Posted by UpdateBroadcastReceiver: refreshes the loader's jacket when one exists, otherwise
 * calls onLoaderUpdate on the loader.
 */
package com.galsanix.vividruntime.ticketloader;

final class JacketRefreshRunnable implements Runnable {

	private UpdateBroadcastReceiver receiver;

	JacketRefreshRunnable(UpdateBroadcastReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		// jacketが表示されている場合はjacketを更新

		if (receiver.loader.jacket != null) {
			receiver.loader.jacket.refresh();
		} else {
			receiver.loader.onLoaderUpdate();
		}
	}
}
