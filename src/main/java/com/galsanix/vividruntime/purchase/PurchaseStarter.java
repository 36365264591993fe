/*
 * Given a WebJsPostRunnable, creates a new PurchaseTask for its activity, stores it in
 * purchaseTask and executes it.
 */
package com.galsanix.vividruntime.purchase;

/**
 * 購入成功後に課金タスクを開始するRunnable
 * 
 * 
 */
final class PurchaseStarter implements Runnable {

	/**
	 * 呼び出し元のRunnable
	 */
	private WebJsPostRunnable holder;

	PurchaseStarter(WebJsPostRunnable holder) {
		this.holder = holder;
	}

	@Override
	public final void run() {
		holder.jsObj.activity.purchaseTask = new PurchaseTask(
				holder.jsObj.activity);
		holder.jsObj.activity.purchaseTask.execute();
	}
}
