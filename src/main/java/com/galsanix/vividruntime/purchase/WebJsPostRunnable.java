/*
 * Posts a PurchaseStarter wrapping this runnable to the handler of the activity that jsObj refers
 * to.
 */
package com.galsanix.vividruntime.purchase;

/**
 * JsObjからアクティビティのハンドラへ処理を投げるRunnable
 */
final class WebJsPostRunnable implements Runnable {

	final WebPurchaseActivity.JsObj jsObj;

	WebJsPostRunnable(
			WebPurchaseActivity.JsObj jsObj) {
		this.jsObj = jsObj;
	}
	@Override
	public final void run() {
		jsObj.activity.handler.post(new PurchaseStarter(this));
	}
};
