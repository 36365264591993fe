/*
 * Wraps the game page's WebView and a banner TextView. refresh reloads the page, and drawBanner
 * records the flag and sets the banner to the game's title or to empty text.
 */
package com.galsanix.vividruntime.launcher;

import android.webkit.WebView;
import android.widget.TextView;

/**
 * The game's jacket: its web page in the loader's WebView, and the banner with the game's name
 * over it, drawn on the menu page only.
 */
public final class Jacket {
	private final WebView webView;
	private final TextView banner;
	private final String title;
	private boolean drawBanner;

	public Jacket(WebView webView, TextView banner, String title) {
		this.webView = webView;
		this.banner = banner;
		this.title = title;
	}

	/** Loads the jacket page again, e.g. after the loader learnt of an update. */
	public void refresh() {
		webView.reload();
	}

	public boolean isDrawBanner() {
		return drawBanner;
	}

	public void drawBanner(boolean draw) {
		drawBanner = draw;
		// Turning the banner off empties its text rather than hiding the view.
		banner.setText(draw ? title : "");
	}
}
