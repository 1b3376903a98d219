/*
 * Turns the system close-dialogs broadcast into home-key callbacks. startWatch registers one
 * receiver on the stored context and stopWatch removes it. The null check on mReceiver makes
 * repeated calls to either do nothing. The receiver maps the reason "homekey" to onHomePressed and
 * "recentapps" to onHomeLongPressed, and ignores every other reason.
 */
package com.pelvano.weipillow.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听Home键: 系统按下Home键时发出ACTION_CLOSE_SYSTEM_DIALOGS, reason说明原因
 */
public class HomeKeyWatcher {

	private Context mContext;
	private OnHomeKeyPressedListener mListener;
	private HomeReceiver mReceiver;

	public HomeKeyWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomeKeyPressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		if (mReceiver == null) {
			mReceiver = new HomeReceiver();
			mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}

	public void stopWatch() {
		if (mReceiver != null) {
			// Must run before the stored context ends, since the receiver stays registered until
			// it does.
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	public interface OnHomeKeyPressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// The listener may be set or swapped at any time, even while watching. With no
			// listener or no reason, the broadcast is dropped.
			if (mListener == null || reason == null) {
				return;
			}
			if ("homekey".equals(reason)) {
				mListener.onHomePressed();
			} else if ("recentapps".equals(reason)) {
				mListener.onHomeLongPressed();
			}
		}
	}
}
