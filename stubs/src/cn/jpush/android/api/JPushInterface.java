/*
 * Stand-in for the JPush push service SDK, which is not served here. The app only reports its
 * page lifecycle to it; without a push service there is nothing to report to, so these do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
