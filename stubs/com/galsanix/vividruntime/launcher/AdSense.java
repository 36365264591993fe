package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad service (not to be had here): a placeholder banner of a fixed height, added
 * to the given container and shown on the jacket's menu page only.
 */
public final class AdSense {
	private static final int BANNER_HEIGHT = 50;

	private final TextView banner;

	public AdSense(Context context, ViewGroup container) {
		banner = new TextView(context);
		banner.setText("AD");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.LTGRAY);
		banner.setVisibility(View.GONE);
		container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BANNER_HEIGHT));
	}

	/** @return the banner's height in pixels, the room the page leaves for it */
	public int getBannerHeight() {
		return BANNER_HEIGHT;
	}

	public void showBanner() {
		banner.setVisibility(View.VISIBLE);
	}

	public void hideBanner() {
		banner.setVisibility(View.GONE);
	}
}
