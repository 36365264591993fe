package com.galsanix.vividruntime.purchase;

import android.webkit.JavascriptInterface;

/** for JavaScript Interface */
class TermsActivity$JsObj {

	/** アクティビティインスタンス */
	final TermsActivity activity;

	TermsActivity$JsObj(TermsActivity activity) {
		this.activity = activity;
	}

	/**
	 * 利用規約を閉じるメソッド
	 */
	@JavascriptInterface
	public void close() {
		// Lets the terms page close this screen; no result is set.
		activity.finish();
	}
}
