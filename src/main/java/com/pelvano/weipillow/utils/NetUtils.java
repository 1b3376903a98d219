/*
 * Hands the connectivity check unchanged to NetWorkUtil.checkNetwork.
 */
package com.pelvano.weipillow.utils;

import android.content.Context;

public class NetUtils {

	public static boolean isNetworkConnected(Context context) {
		return NetWorkUtil.checkNetwork(context);
	}
}
