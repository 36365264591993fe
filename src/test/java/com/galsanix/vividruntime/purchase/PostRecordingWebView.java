/*
 * Shadows WebView for Robolectric so each postUrl call stores its URL and body in static fields
 * that tests read afterwards.
 */
package com.galsanix.vividruntime.purchase;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Records what a WebView posts, which Robolectric's WebView drops. */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {
	static String lastPostUrl;
	static String lastPostData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		lastPostUrl = url;
		// The body is decoded with the default charset, and the fields keep their values across
		// tests until the next post overwrites them.
		lastPostData = new String(postData);
	}
}
