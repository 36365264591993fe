package com.galsanix.vividruntime.purchase;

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
	public void close() {
		// Lets the terms page close this screen; no result is set.
		activity.finish();
	}
}
