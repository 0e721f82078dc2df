package com.youdao.control.config;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The display metrics of an Activity's screen.
 */
public class ScreenInfo {

	private DisplayMetrics metrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	/** Dots per inch, e.g. 480 on an xxhdpi screen. */
	public int getDensityDpi() {
		return metrics.densityDpi;
	}
}
