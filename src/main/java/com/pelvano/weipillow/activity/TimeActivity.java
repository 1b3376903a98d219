/*
 * Lets the user pick an hour and minute on two scrolling pickers, then set or cancel a broadcast
 * alarm with action "com.pelvano.clock". The alarm repeats daily when the checkbox is ticked. The
 * time and the checkbox state are kept in userSP, which this class uses but does not declare. A
 * stored non-empty hour means an alarm is set: the next onCreate shows the 取消 label and locks the
 * pickers. isSetting tracks this state between taps, so each confirm tap alternates between
 * setTime and cancleTime.
 */
package com.pelvano.weipillow.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.view.ScrollerNumberPicker;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 定时设置
 */
public class TimeActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String TAG = null;
	private ScrollerNumberPicker mHourPicker;
	private ScrollerNumberPicker mMinutePicker;
	/**
	 * Two-digit strings taken from the picker lists ("00" to "23" and "00" to "59"), updated when
	 * a picker scroll ends.
	 */
	private String mHour;
	private String mMinute;
	private TextView tvConfirm;
	private CheckBox cbConfirm;
	/**
	 * True while an alarm counts as set; it decides whether the next confirm tap sets or cancels.
	 */
	private boolean isSetting;

	static final String M24 = "kk:mm";
	private static final String M12 = "h:mm aa";
	private static final String DM12 = "E h:mm aa";
	private static final String DM24 = "E k:mm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time);
		// An empty string means no alarm is stored.
		mHour = userSP.getString("mHour", "");
		mMinute = userSP.getString("mMinute", "");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("定时页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("定时页");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		findViewById(R.id.iv_time_back).setOnClickListener(this);
		tvConfirm = (TextView) findViewById(R.id.tv_time_confirm);
		tvConfirm.setOnClickListener(this);
		cbConfirm = (CheckBox) findViewById(R.id.cb_confirm);
		cbConfirm.setOnCheckedChangeListener(this);
		if (userSP.getBoolean("isChecked", false)) {
			cbConfirm.setChecked(true);
		} else {
			cbConfirm.setChecked(false);
		}

		mHourPicker = (ScrollerNumberPicker) findViewById(R.id.snp_main_hour);
		ArrayList<String> hours = new ArrayList<String>();
		for (int i = 0; i <= 23; i++) {
			if (i < 10) {
				hours.add("0" + i);
			} else {
				hours.add(String.valueOf(i));
			}
		}
		mHourPicker.setData(hours);
		if (TextUtils.isEmpty(mHour)) {
			// With nothing stored, the picker shows its middle entry: 24 / 2 = 12 gives "12". The
			// field takes the same value, so setTime has an hour even if the picker never moves.
			mHourPicker.setDefault(hours.size() / 2);
			mHour = hours.get(hours.size() / 2);
		} else {
			// Gives -1 if the stored text matches no entry, and that value is passed to setDefault
			// as it is.
			int index = getIndexOfList(hours, mHour);
			mHourPicker.setDefault(index);
		}
		mHourPicker
				.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
					@Override
					public void selecting(int id, String text) {
					}

					@Override
					public void endSelect(int id, String text) {
						mHour = text;
					}
				});
		mMinutePicker = (ScrollerNumberPicker) findViewById(R.id.snp_main_minute);
		ArrayList<String> minutes = new ArrayList<String>();
		for (int j = 0; j <= 59; j++) {
			if (j < 10) {
				minutes.add("0" + j);
			} else {
				minutes.add(String.valueOf(j));
			}

		}
		mMinutePicker.setData(minutes);
		if (TextUtils.isEmpty(mMinute)) {
			// Middle of 60 entries is index 30, so "30".
			mMinutePicker.setDefault(minutes.size() / 2);
			mMinute = minutes.get(minutes.size() / 2);
		} else {
			int index = getIndexOfList(minutes, mMinute);
			mMinutePicker.setDefault(index);
		}
		mMinutePicker
				.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
					@Override
					public void selecting(int id, String text) {
					}

					@Override
					public void endSelect(int id, String text) {
						mMinute = text;
					}
				});

		// A stored hour means an earlier setTime, so the pickers are locked and the button offers
		// to cancel.
		if (!TextUtils.isEmpty(userSP.getString("mHour", ""))) {
			isSetting = true;
			tvConfirm.setText("取消");
			mHourPicker.setEnable(false);
			mMinutePicker.setEnable(false);
		}
	}

	/**
	 * Linear search after padding one-character input to two characters: "7" becomes "07" and
	 * returns index 7. Returns -1 when nothing matches.
	 */
	private int getIndexOfList(ArrayList<String> list, String str) {
		int index = -1;
		if (str.length() == 1) {
			str = "0" + str;
		}
		for (int i = 0; i < list.size(); i++) {
			if (str.equals(list.get(i))) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_time_back:
			finish();
			break;
		case R.id.tv_time_confirm:
			if (!isSetting) {
				tvConfirm.setText("取消");
				isSetting = true;
				setTime();
			} else {
				tvConfirm.setText("确定");
				isSetting = false;
				cancleTime();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Empty strings mark "no alarm" for the next onCreate. The isChecked preference is left
	 * unchanged.
	 */
	private void cancleTime() {
		userSP.edit().putString("mHour", "").commit();
		userSP.edit().putString("mMinute", "").commit();
		mHourPicker.setEnable(true);
		mMinutePicker.setEnable(true);

		// must match the PendingIntent built in setTime() for cancel() to find the alarm
		Intent intent = new Intent("com.pelvano.clock");
		PendingIntent pendingintent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingintent);
		Toast.makeText(this, "时间已取消", Toast.LENGTH_SHORT).show();
	}

	private void setTime() {
		Log.i(TAG, mHour + ":" + mMinute);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Integer.valueOf parses the padded text, so "07" gives 7. Date, year and time zone come
		// from the current time.
		calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(mHour));
		calendar.set(Calendar.MINUTE, Integer.valueOf(mMinute));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		mHourPicker.setEnable(false);
		mMinutePicker.setEnable(false);

		userSP.edit().putString("mHour", mHour).commit();
		userSP.edit().putString("mMinute", mMinute).commit();

		Calendar current = Calendar.getInstance();
		// A time at or before now is moved one day on. At 22:40, picking 07:30 gives today's
		// 07:30, which has passed, so the alarm goes off tomorrow at 07:30.
		if (calendar.getTimeInMillis() <= current.getTimeInMillis()) {
			calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
		}
		// Uses the same action and request code 0 as cancleTime, so its cancel call matches this
		// alarm; FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent.
		Intent intent = new Intent("com.pelvano.clock");
		intent.putExtra("isChecked", cbConfirm.isChecked());
		PendingIntent sender = PendingIntent.getBroadcast(
				getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Ticked: the alarm repeats every INTERVAL_DAY from the first trigger. Unticked: it fires
		// once. In both cases the checkbox state travels in the intent's isChecked extra.
		if (cbConfirm.isChecked()) {
			am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, sender);
		} else {
			am.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
		}
		Toast.makeText(this, "时间已设定", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// The time is stored again only while an alarm is set: the box alone sets none, and a
			// stored hour makes the next onCreate treat the alarm as set.
			if (isSetting) {
				userSP.edit().putString("mHour", mHour).commit();
				userSP.edit().putString("mMinute", mMinute).commit();
			}
			userSP.edit().putBoolean("isChecked", true).commit();
		} else {
			// Unticking only updates the preference. An alarm that is already set keeps its repeat
			// mode until setTime runs again.
			userSP.edit().putBoolean("isChecked", false).commit();
		}
	}

}
