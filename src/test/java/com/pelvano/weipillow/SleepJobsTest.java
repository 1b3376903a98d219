/*
 * Checks the sleep timer, sleep record and sleep habit screens against the stub server. The record
 * and habit screens keep their fragments in private fields, which tab reaches by reflection to get
 * each tab's list of charts; bars reads the first data set of one row's chart. The timer tests
 * drag the hour and minute pickers with synthetic touches and confirm. They then read the alarm
 * from the alarm manager shadow and fire its saved broadcast to check the notification. Alarm
 * state lasts across TimeActivity instances, so a reopened screen shows through its button label
 * and picker whether an alarm is still set.
 */
package com.pelvano.weipillow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.pelvano.weipillow.activity.SleepAmuseActivity;
import com.pelvano.weipillow.activity.SleepRecordActivity;
import com.pelvano.weipillow.activity.TimeActivity;
import com.pelvano.weipillow.view.ScrollerNumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

/** The sleep timer, sleep record and sleep habits. */
public class SleepJobsTest extends ServerTestBase {

	private static ListView tab(android.support.v4.app.FragmentActivity activity, String field, int listId) {
		// The fragment's view exists only after setup has run, so tab is called after the activity
		// is built.
		Fragment fragment = ReflectionHelpers.getField(activity, field);
		return (ListView) fragment.getView().findViewById(listId);
	}

	/**
	 * Builds a fresh row for the position and returns the entries of its first data set.
	 */
	private static List<BarEntry> bars(ListView list, int position) {
		BarChart chart = list.getAdapter().getView(position, null, list).findViewById(R.id.chart);
		return chart.getData().getDataSets().get(0).getEntries();
	}

	@Test
	public void sleepRecordChartsTheServersRatios() {
		SleepRecordActivity record = Robolectric.buildActivity(SleepRecordActivity.class).setup().get();
		ListView charts = tab(record, "netFriendRecordFragment", R.id.lv_base_sleep_record);
		waitFor(() -> charts.getAdapter() != null);
		// The friends' tab has three chart rows. Row 1 is checked for its five time buckets, and
		// the test takes row 0's chart as five bars.
		assertEquals(3, charts.getAdapter().getCount());
		BarChart chart = charts.getAdapter().getView(1, null, charts).findViewById(R.id.chart);
		BarData data = chart.getData();
		assertEquals(java.util.Arrays.asList("17-22", "22-23", "23-0", "0-1", "1-5"), data.getXVals());
		// ratios of the seeded records, times 100
		float sum = 0;
		for (BarEntry e : data.getDataSets().get(0).getEntries()) {
			sum += e.getVal();
		}
		// The ratios are scaled by 100, so the bars must sum to 100, with a margin of 1 for
		// rounding.
		assertEquals(100f, sum, 1f);
		assertEquals(5, bars(charts, 0).size());
		// Both other record tabs must show their tv_noopen view.
		for (String other : new String[] { "lastRecordFragment", "avgRecordFragment" }) {
			Fragment fragment = ReflectionHelpers.getField(record, other);
			assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.tv_noopen).getVisibility());
		}
	}

	@Test
	public void sleepHabitsChartTheServersRatios() {
		SleepAmuseActivity amuse = Robolectric.buildActivity(SleepAmuseActivity.class).setup().get();
		ListView charts = tab(amuse, "netFriendHabitFragment", R.id.lv_base_sleep_record);
		waitFor(() -> charts.getAdapter() != null);
		assertEquals(3, charts.getAdapter().getCount());
		// Row 2 of the habit charts uses count labels ending in "5+".
		assertEquals(java.util.Arrays.asList("1", "2", "3", "4", "5+"),
				((BarChart) charts.getAdapter().getView(2, null, charts).findViewById(R.id.chart)).getData().getXVals());
		Fragment mine = ReflectionHelpers.getField(amuse, "myHabitFragment");
		assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.tv_noopen).getVisibility());
	}

	@Test
	public void statsShowTheErrorMessageAndSkipABadNumber() throws Exception {
		// An error code of 1 must show errorMsg as a toast and leave the chart list without an
		// adapter.
		answerEverything("{\"errorCode\":\"1\",\"errorMsg\":\"暂无记录\"}");
		SleepRecordActivity record = Robolectric.buildActivity(SleepRecordActivity.class).setup().get();
		waitFor(() -> "暂无记录".equals(toast()));
		assertNull(tab(record, "netFriendRecordFragment", R.id.lv_base_sleep_record).getAdapter());

		// One value, "abc", is not a number, and the same ranges are served for all three
		// statistics.
		String range = "{\"0-5\":\"0.1\",\"5-6\":\"abc\",\"6-7\":\"0.3\",\"7-8\":\"0.2\",\"8+\":\"0.1\"}";
		answerEverything("{\"errorCode\":\"0\",\"stat_users\":{\"sleep_range\":" + range + ",\"sleep_time\":" + range + ",\"up_time\":" + range + "}}");
		SleepRecordActivity bad = Robolectric.buildActivity(SleepRecordActivity.class).setup().get();
		ListView charts = tab(bad, "netFriendRecordFragment", R.id.lv_base_sleep_record);
		// The loading view is found through the list's parent. It must go GONE while the adapter
		// stays null.
		View loading = ((View) charts.getParent()).findViewById(R.id.ll_loading);
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertNull(charts.getAdapter());
	}

	@Test
	public void sleepRecordLeftBeforeTheServersRefusalStaysQuiet() throws Exception {
		leaveBeforeARefusal(SleepRecordActivity.class);
	}

	/**
	 * Down at y 100, one move halfway, then up at 100 + dy, so a positive dy drags downward.
	 */
	private static void drag(ScrollerNumberPicker picker, float dy) {
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + dy / 2, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
	}

	@Test
	public void timerSetsTheNextOccurrenceDailyAndCancelsIt() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager alarms = shadowOf(am);
		TimeActivity time = Robolectric.buildActivity(TimeActivity.class).setup().get();
		ScrollerNumberPicker hour = time.findViewById(R.id.snp_main_hour), minute = time.findViewById(R.id.snp_main_minute);
		// One unit is 40 dp in pixels (at density 1, 40 px), which the test takes as one picker
		// row.
		float unit = 40 * time.getResources().getDisplayMetrics().density;
		// a one-off alarm set and cancelled first
		time.findViewById(R.id.tv_time_confirm).performClick();
		time.findViewById(R.id.tv_time_confirm).performClick();
		// this hour at :00 has begun, so the alarm goes tomorrow
		Calendar now = Calendar.getInstance();
		// Drags by 12 minus the current hour, in rows, which the test expects to bring the wheel
		// from 12 to the current hour. At 15 h, for example, dy is -3 units.
		drag(hour, (12 - now.get(Calendar.HOUR_OF_DAY)) * unit);
		// The minute wheel starts at 30, since the one-off test reads 30 without dragging it.
		// Dragging 30 rows down brings it to 0, so the alarm lands on the current hour at :00.
		drag(minute, 30 * unit);
		// Ticking the box makes the alarm repeat daily.
		time.findViewById(R.id.cb_confirm).performClick();
		time.findViewById(R.id.tv_time_confirm).performClick();

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Expected time is now with minutes, seconds and milliseconds cleared, plus one day. At
		// 14:20, for example, that is 14:00:00.000 tomorrow.
		Calendar expected = (Calendar) now.clone();
		expected.set(Calendar.MINUTE, 0);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		expected.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals("com.pelvano.clock", shadowOf(alarm.operation).getSavedIntent().getAction());
		// While an alarm is set, the hour picker turns down touches, so onTouchEvent returns
		// false.
		assertFalse(hour.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0)));

		// the alarm's broadcast reaches the receiver, which tells the user
		time.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		// The idle runs the receiver. The notification must name the hour as "HH:00", for example
		// "14:00".
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) time.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(shadowOf(shown).getContentText().toString().contains(String.format("%02d:00", now.get(Calendar.HOUR_OF_DAY))));

		// a daily alarm stays set after it went off
		TimeActivity reopened = Robolectric.buildActivity(TimeActivity.class).setup().get();
		assertEquals("取消", ((TextView) reopened.findViewById(R.id.tv_time_confirm)).getText().toString());

		// Tapping the same button on the reopened screen cancels the alarm. No alarm stays
		// scheduled, and the hour picker accepts touches again.
		reopened.findViewById(R.id.tv_time_confirm).performClick();
		assertNull(alarms.getNextScheduledAlarm());
		ScrollerNumberPicker reopenedHour = reopened.findViewById(R.id.snp_main_hour);
		assertTrue(reopenedHour.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0)));
	}

	@Test
	public void laterTimeTodayIsAOneOffAlarm() {
		Calendar now = Calendar.getInstance();
		if (now.get(Calendar.HOUR_OF_DAY) == 23) {
			now.add(Calendar.HOUR_OF_DAY, -1); // keep "the next hour" on the same day
		}
		TimeActivity time = Robolectric.buildActivity(TimeActivity.class).setup().get();
		ScrollerNumberPicker hour = time.findViewById(R.id.snp_main_hour);
		float unit = 40 * time.getResources().getDisplayMetrics().density;
		// Drags to one hour past the current hour. At 10 h, for example, dy is +1 unit, the wheel
		// reads 11, and the alarm is 11:30 today.
		drag(hour, (12 - now.get(Calendar.HOUR_OF_DAY) - 1) * unit);
		time.findViewById(R.id.tv_time_confirm).performClick();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) time.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(now.get(Calendar.HOUR_OF_DAY) + 1, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// An interval of 0 marks a one-off alarm.
		assertEquals(0, alarm.getIntervalMs());

		// once it went off, no alarm is set, nor after only the repeat box is ticked
		time.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		TimeActivity reopened = Robolectric.buildActivity(TimeActivity.class).setup().get();
		// After the one-off alarm fires, a new screen shows the confirm label. Ticking only the
		// box sets nothing, so a third screen still shows that label and its picker takes touches.
		assertEquals("确定", ((TextView) reopened.findViewById(R.id.tv_time_confirm)).getText().toString());
		reopened.findViewById(R.id.cb_confirm).performClick();
		TimeActivity again = Robolectric.buildActivity(TimeActivity.class).setup().get();
		assertEquals("确定", ((TextView) again.findViewById(R.id.tv_time_confirm)).getText().toString());
		ScrollerNumberPicker againHour = again.findViewById(R.id.snp_main_hour);
		assertTrue(againHour.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0)));
	}
}
