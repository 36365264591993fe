/*
 * A static helper. resolve reads the configured locale's language, checks that the assets hold
 * webview pages for it, and puts the result in place of every %locale% in the given URL.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.Context;

import java.io.IOException;

/**
 * Puts the device's language in place of %locale% in a URL of the app's own web pages, falling
 * back to English where the assets have no pages in that language.
 */
final class LocaleUrlResolver {
	private LocaleUrlResolver() {}

	static String resolve(Context context, String url) {
		String lang = context.getResources().getConfiguration().locale.getLanguage();
		try {
			String[] pages = context.getAssets().list("webview/" + lang);
			// For example, lang "fr" with an empty or missing webview/fr becomes "en"; an I/O
			// failure while listing does the same.
			if (pages == null || pages.length == 0) {
				lang = "en";
			}
		} catch (IOException e) {
			lang = "en";
		}
		return url.replace("%locale%", lang);
	}
}
