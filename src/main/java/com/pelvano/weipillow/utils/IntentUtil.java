/*
 * Starts another activity from the given one and plays the same slide-in and fade animation pair
 * after each start; the two plain variants go through one method that stores an optional string
 * under the extra "key".
 */
package com.pelvano.weipillow.utils;

import android.app.Activity;
import android.content.Intent;

import com.pelvano.weipillow.R;

/**
 * 页面跳转, 附带的值放在"key"下
 */
public class IntentUtil {

	public static void startActivity(Activity activity, Class<?> cls) {
		// Passes null, so the started screen finds no usable "key" value.
		startActivity(activity, cls, null);
	}

	public static void startActivity(Activity activity, Class<?> cls, String value) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra("key", value);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
	}

	/**
	 * Unlike startActivity, attaches no extra; the answer comes back to the caller's
	 * onActivityResult with this requestCode.
	 */
	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
	}
}
