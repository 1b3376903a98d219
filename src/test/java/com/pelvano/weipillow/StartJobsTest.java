/*
 * Covers start-up routing and the main hub. After its delay, the splash opens the guide on a first
 * start; otherwise it asks the server whether now falls in the forbidden window and opens the main
 * hub or day mode. The tests also cover waiting for a network, error answers, the guide tap,
 * day-mode playback, exiting on a second back press, switching modes when the app returns from the
 * home key, and each hub button. The "user" preferences carry isFirst and isForbidden between
 * screens, and window(true) moves the stub server's window over the current time. Playback runs on
 * Robolectric's media player shadow, keyed on the full audio URL.
 */
package com.pelvano.weipillow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.pelvano.weipillow.activity.DayActivity;
import com.pelvano.weipillow.activity.FirstActivity;
import com.pelvano.weipillow.activity.ImageActivity;
import com.pelvano.weipillow.activity.MainActivity;
import com.pelvano.weipillow.activity.NightBarActivity;
import com.pelvano.weipillow.activity.RadioActivity;
import com.pelvano.weipillow.activity.SplashActivity;
import com.pelvano.weipillow.activity.TimeActivity;
import com.pelvano.weipillow.activity.TopNewsActivity;
import com.pelvano.weipillow.activity.UserCenterActivity;
import com.pelvano.weipillow.activity.VideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Splash routing, guide, day mode, back from background, main hub. */
public class StartJobsTest extends ServerTestBase {

	/**
	 * The full URL the player is expected to receive when day mode is opened with "radio_1.wav" as
	 * its "url" extra.
	 */
	private static final String DAY_AUDIO = "http://api.nightcast.example/data/upload/radio_1.wav";

	private static void notFirstStart() {
		// Storing isFirst as false makes the splash skip the guide and ask the server.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
	}

	private static SplashActivity splashAfterDelay() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs the looper 2000 ms past setup so the splash's delayed step has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		return splash;
	}

	@Test
	public void firstStartOpensGuideAndLaterStartsAskTheServer() {
		SplashActivity splash = splashAfterDelay();
		// The guide opens with no server round trip. The second splash reaching the hub relies on
		// this first start having recorded that it ran.
		assertEquals(FirstActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// second start, outside the forbidden window: main hub
		splash = splashAfterDelay();
		// The hub and day-mode intents follow a server answer, so they are awaited instead of read
		// at once.
		assertEquals(MainActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());

		// inside the window: day mode with the radio post's audio
		server.setForbiddenWindow(window(true));
		splash = splashAfterDelay();
		Intent day = waitForStarted(splash);
		assertEquals(DayActivity.class.getName(), day.getComponent().getClassName());
		assertEquals("radio_1.wav", day.getStringExtra("url"));
		// The answer's forbidden flag is stored as "1" for the other screens to compare against.
		assertEquals("1", splash.getSharedPreferences("user", Context.MODE_PRIVATE).getString("isForbidden", ""));
	}

	@Test
	public void withoutNetworkSplashWaitsForTheConnection() {
		notFirstStart();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network leaves the splash waiting with its progress bar. Setting a
		// connected Wi-Fi network and broadcasting again lets it reach the hub.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// the sticky first broadcast is skipped
		splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.pb_splash).getVisibility());
		assertNull(shadowOf(splash).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(MainActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
	}

	@Test
	public void splashStaysOnAnErrorCodeOrWithoutDayAudio() throws Exception {
		notFirstStart();
		// An error code of 1 must start nothing, yet isForbidden from the same answer is still
		// stored as "0".
		answerEverything("{\"errorCode\":\"1\",\"errorMsg\":\"busy\",\"isForbidden\":\"0\"}");
		SplashActivity failed = splashAfterDelay();
		// Runs the looper another 1.5 s so the answer has arrived before the check that nothing
		// started.
		long answered = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > answered);
		assertNull(shadowOf(failed).getNextStartedActivity());
		assertEquals("0", failed.getSharedPreferences("user", Context.MODE_PRIVATE).getString("isForbidden", ""));

		// A forbidden answer with an empty post array has no audio to play, so the splash stays
		// open.
		answerEverything("{\"errorCode\":\"0\",\"isForbidden\":\"1\",\"post\":[]}");
		SplashActivity noAudio = splashAfterDelay();
		waitFor(() -> "1".equals(noAudio.getSharedPreferences("user", Context.MODE_PRIVATE).getString("isForbidden", "")));
		// Another 500 ms after the flag is stored, so a start that followed it would have shown
		// up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(shadowOf(noAudio).getNextStartedActivity());
		assertFalse(noAudio.isFinishing());
	}

	@Test
	public void guideTapRunsTheSameCheck() {
		server.setForbiddenWindow(window(true));
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		first.findViewById(R.id.ll_content).performClick();
		// The guide tap runs the same server check, goes to day mode and finishes the guide.
		Intent day = waitForStarted(first);
		assertEquals(DayActivity.class.getName(), day.getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	/** Day mode opened with the day's audio, as the splash opens it, and its play tapped. */
	private static ActivityController<DayActivity> playingDay() {
		// Registers a 60000 ms duration and no preparation delay for the URL, so the shadow player
		// can be prepared from it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DAY_AUDIO), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DayActivity.class).putExtra("url", "radio_1.wav");
		ActivityController<DayActivity> controller = Robolectric.buildActivity(DayActivity.class, intent).setup();
		controller.get().findViewById(R.id.ll_play).performClick();
		// The idle runs the player callbacks the play tap posted, so isPlaying is true when the
		// test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The home key, as the system tells the app of it. */
	private static void pressHome(android.app.Activity activity) {
		// The system sends this broadcast with the reason "homekey" when the home key is pressed.
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dayModePlaysPausesAndExitsOnDoubleBack() {
		DayActivity day = playingDay().get();
		MediaPlayer player = ReflectionHelpers.getField(day, "mediaPlayer");
		assertEquals(DataSource.toDataSource(DAY_AUDIO), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		day.findViewById(R.id.ll_play).performClick();
		assertFalse(player.isPlaying());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and keeps the screen open.
		assertTrue(day.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(day.isFinishing());
		SecurityManager old = System.getSecurityManager();
		// Turns System.exit into a SecurityException so the JVM keeps running. The empty
		// checkPermission lets every other check pass, including putting the old manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			day.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the app should exit");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		// The screen is already finishing when exit is reached, so finish runs before the exit
		// call.
		assertTrue(day.isFinishing());
	}

	@Test
	public void backFromBackgroundSwitchesWhenTheStateChanged() {
		// Stores "0" first, then moves the window over now while the hub is stopped, so the resume
		// finds a changed state, starts day mode with the audio and finishes the hub.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("isForbidden", "0").commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		pressHome(main);
		controller.pause().stop();
		server.setForbiddenWindow(window(true));
		controller.restart().resume();
		Intent day = waitForStarted(main);
		assertEquals(DayActivity.class.getName(), day.getComponent().getClassName());
		assertEquals("radio_1.wav", day.getStringExtra("url"));
		assertTrue(main.isFinishing());

		// unchanged state: a resume after the home key stays
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		pressHome(again.get());
		again.pause().stop().restart().resume();
		// One second of looper time, then waitFor with a true condition for one more idle, before
		// checking that the hub stayed open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor(() -> true);
		assertFalse(again.get().isFinishing());
	}

	@Test
	public void dayModeLeftForTheHubReleasesItsAudio() {
		// Stores "1" while the server's window still excludes now, so the resume after the home
		// key sees the state changed and leaves for the hub.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("isForbidden", "1").commit();
		ActivityController<DayActivity> controller = playingDay();
		DayActivity day = controller.get();
		MediaPlayer player = ReflectionHelpers.getField(day, "mediaPlayer");
		assertTrue(player.isPlaying());

		pressHome(day);
		controller.pause().stop().restart().resume();
		assertEquals(MainActivity.class.getName(), waitForStarted(day).getComponent().getClassName());
		assertTrue(day.isFinishing());
		// The shadow state END shows the player was released, not just paused.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void mainHubOpensEachFeature() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] ids = { R.id.iv_main_news, R.id.iv_main_photo, R.id.iv_main_video, R.id.iv_main_radio, R.id.iv_main_bar,
				R.id.iv_main_usercenter, R.id.tv_main_clock };
		Class<?>[] screens = { TopNewsActivity.class, ImageActivity.class, VideoActivity.class, RadioActivity.class,
				NightBarActivity.class, UserCenterActivity.class, TimeActivity.class };
		// getNextStartedActivity removes each intent as it is read, so the i-th tap is matched
		// with the i-th screen.
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
