/*
 * Handles the alarm broadcast. It reads the stored hour and minute, clears them for a one-off
 * alarm, and posts a notification that opens TimeActivity. The isChecked extra decides whether the
 * stored time is kept. The time text is read before any clearing, so the notification still shows
 * it.
 */
package com.pelvano.weipillow.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.pelvano.weipillow.R;
import com.pelvano.weipillow.activity.TimeActivity;

/**
 * 定时到了: TimeActivity设定的闹钟(action com.pelvano.clock)到点时提醒用户
 */
public class ClockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences userSP = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Built before the clear below. A missing value leaves its side empty; for example, an
		// hour of 7 with no minute gives "7:".
		String time = userSP.getString("mHour", "") + ":" + userSP.getString("mMinute", "");
		if (!intent.getBooleanExtra("isChecked", false)) {
			// a one-off alarm is over: TimeActivity shows no alarm set, as after cancleTime()
			userSP.edit().putString("mHour", "").putString("mMinute", "").commit();
		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8 and later need a channel before a notification can show. Creating the same
		// channel id again does no harm.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("clock", "定时", NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, "clock");
		} else {
			builder = new Notification.Builder(context);
		}
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, TimeActivity.class),
				PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.clock)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("您设定的时间 " + time + " 到了")
				.setContentIntent(pi)
				.setAutoCancel(true);
		// The fixed id 0 means a later alarm replaces this notification instead of adding a second
		// one.
		nm.notify(0, builder.build());
	}
}
