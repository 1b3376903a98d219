/*
 * Returns the display width or height in pixels, taken from the resources' current display
 * metrics.
 */
package com.pelvano.weipillow.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class BaseUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
