/*
 * Reads the WebView cookie store's cookies for a base URL and hands them out only for pages under
 * that base.
 */
package com.galsanix.vividruntime.util;

import android.webkit.CookieManager;

/**
 * The game server's session, from the cookies the jacket page left.
 */
public final class CookieUrlBuilder {
	private CookieUrlBuilder() {}

	/**
	 * @param base the game server's base URL
	 * @param url  the page being opened
	 * @return the game server's cookies when the page is on it, else ""
	 */
	public static String build(String base, String url) {
		if (!url.startsWith(base)) {
			return "";
		}
		String cookies = CookieManager.getInstance().getCookie(base);
		// When no cookies are stored the result is null, which is mapped to an empty string.
		return cookies == null ? "" : cookies;
	}
}
