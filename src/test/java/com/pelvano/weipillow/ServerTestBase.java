/*
 * Base for the Robolectric tests. Before each test it resets the app's shared HTTP client and
 * starts the stub server with a forbidden window that does not include the current time, and after
 * each test it stops the stub and any fixed-answer server. Helpers let a test swap the stub for a
 * server with one canned answer, read server JSON directly, run the main looper until a condition
 * holds, send fake gestures, write a login to preferences and open started activities. Client
 * answers arrive on the main looper, so every wait keeps running it. answerEverything stops the
 * running servers before it binds its own.
 */
package com.pelvano.weipillow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.loopj.android.http.AsyncHttpClient;
import com.pelvano.weipillow.utils.HttpUtil;

import org.robolectric.util.ReflectionHelpers;

import java.time.LocalTime;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server for each test; its forbidden window starts out away from now. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	/**
	 * Set by startServer and null after stopServer. Tests call setForbiddenWindow on it to move
	 * the window mid-test.
	 */
	protected StubServer server;
	/** Stands in for the server after answerEverything. */
	private com.sun.net.httpserver.HttpServer fixed;

	@Before
	public void startServer() throws Exception {
		// Drops the previous test's connections before the new server starts, so no request reuses
		// a socket opened to the old one.
		dropConnections();
		server = StubServer.start(window(false));
	}

	@After
	public void stopServer() {
		// The null checks let stopServer run twice: some tests call it part-way through, and JUnit
		// calls it again afterwards.
		if (server != null) {
			server.stop();
			server = null;
		}
		if (fixed != null) {
			fixed.stop(0);
			fixed = null;
		}
	}

	/** The app's one HTTP client outlives a test: a new test starts without the last one's connections, on its own pool. */
	private static void dropConnections() {
		// Reads the private static "client" by reflection. An idle time of 0 ms closes every idle
		// pooled connection.
		AsyncHttpClient client = ReflectionHelpers.getStaticField(HttpUtil.class, "client");
		client.getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
		// A fresh pool per test also ends the previous test's hold on its requests.
		client.setThreadPool(new KeepingPool());
	}

	/**
	 * The client's answers wait on the main looper until a test idles it, and they reach their
	 * handler only through a weak reference: this pool holds each request, and so its handler,
	 * until the test ends, or a garbage collection in between drops the answer.
	 */
	private static class KeepingPool extends java.util.concurrent.ThreadPoolExecutor {
		/**
		 * Requests are never removed from this list; it is released only when the next test
		 * installs a new pool.
		 */
		private final java.util.List<Runnable> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

		KeepingPool() {
			// Core size 0 with an unbounded maximum and a SynchronousQueue gives every request its
			// own thread at once. Idle threads end after 60 s.
			super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new java.util.concurrent.SynchronousQueue<>());
		}

		@Override
		public java.util.concurrent.Future<?> submit(Runnable request) {
			// The request is recorded before it is submitted, so it is already held when it starts
			// running.
			requests.add(request);
			return super.submit(request);
		}
	}

	/** In place of the stand-in server: one that gives every request the same answer. */
	protected void answerEverything(String json) throws Exception {
		answerEverything(200, json, 0);
	}

	/** The same with this status, after a delay; media are not found, after half a second. */
	protected void answerEverything(int status, String answer, long delayMillis) throws Exception {
		stopServer();
		// Binds port 80 on the loopback address; a backlog of 0 lets the system choose the queue
		// length.
		fixed = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 80), 0);
		fixed.createContext("/", ex -> {
			// Only /index.php counts as the API. Every other path, such as media, gets a 404 with
			// no body after 500 ms.
			boolean api = "/index.php".equals(ex.getRequestURI().getPath());
			try {
				// An interrupted sleep restores the interrupt flag and still sends the answer.
				Thread.sleep(api ? delayMillis : 500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] body = answer.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			// A length of -1 sends the headers with no body.
			ex.sendResponseHeaders(api ? status : 404, api ? body.length : -1);
			if (api) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		fixed.start();
	}

	/** A JSON answer of the server, asked for straight from the test. */
	protected static com.alibaba.fastjson.JSONObject get(String url) throws Exception {
		// The stream is closed by try-with-resources, and the body is decoded as UTF-8 before it
		// is parsed.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** A finger dragged up over a pull-to-refresh layout. */
	protected static void pullUp(android.view.View layout) {
		// All events share the time t. The finger goes down at y 400, moves up in 20 px steps from
		// 380 to 100 (15 moves) and lifts at 100, a 300 px upward drag.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 380; y >= 100; y -= 20) {
			layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** A forbidden window that holds the server's clock now, or one that does not. */
	protected static String window(boolean holdsNow) {
		// With holdsNow the window runs from now minus 1 h to now plus 1 h; otherwise from now
		// plus 2 h to now plus 3 h. For example, at 14:37 the results are "13:37-15:37" and
		// "16:37-17:37". LocalTime wraps past midnight, so at 23:10 with false the result is
		// "01:10-02:10".
		LocalTime now = LocalTime.now();
		LocalTime from = holdsNow ? now.minusHours(1) : now.plusHours(2);
		return String.format("%02d:%02d-%02d:%02d", from.getHour(), from.getMinute(), from.plusHours(holdsNow ? 2 : 1).getHour(), from.getMinute());
	}

	/** Runs the main looper until the condition holds (answers from the server arrive on it). */
	protected static void waitFor(BooleanSupplier condition) {
		// Each wait may take up to 40 s. fail throws an AssertionError that ends the test.
		long end = System.currentTimeMillis() + 40000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// idle runs every task already due, and the 20 ms sleep gives the network threads time
			// to post their answers.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last idle runs whatever the step that made the condition true posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for a second, for answers that should change nothing. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 1000;
		// Uses a time-only condition, so the looper keeps being run for a full second whatever the
		// screen does.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Opens the screen and leaves it before the server's refusal arrives, which then shows nothing. */
	protected void leaveBeforeARefusal(Class<? extends Activity> screen) throws Exception {
		// Answers 500 after 500 ms, and the screen is destroyed right after setup, so the refusal
		// arrives after it has gone. settle then gives it a second to arrive.
		answerEverything(500, "busy", 500);
		Robolectric.buildActivity(screen).setup().pause().stop().destroy();
		settle();
		assertNull(toast());
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent waitForStarted(Activity activity) {
		final Intent[] next = new Intent[1];
		// The intent is stored in an array from inside the lambda because getNextStartedActivity
		// removes it once read.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertNotNull(next[0]);
		return next[0];
	}

	/** Taps an item of the menu dialog that DialogUtil shows. */
	protected static void clickDialogItem(int position) {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.ListView list = dialog.findViewById(R.id.dialog_content_list);
		// Clicks with the row view the adapter builds for that position, with the position also
		// used as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	protected static void login(String id, String name, String pic) {
		// commit writes synchronously, so an activity built next already sees the login.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("user", android.content.Context.MODE_PRIVATE).edit()
				.putString("id", id).putString("userName", name).putString("userPicUrl", pic).commit();
	}

	/** Another user's centre, opened as the night bar and the follow list open it. */
	protected static Intent otherUser(String id, String name) {
		// The picture name follows the same pattern the login calls use: id "3" gives "u3.png".
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.pelvano.weipillow.activity.UserCenterActivity.class)
				.putExtra("from", "nightbar").putExtra("post_author", id).putExtra("userName", name).putExtra("userPicUrl", "u" + id + ".png");
	}

	protected static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** Opens the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			// Loads the class named by the intent's component. setup then runs it through create,
			// start and resume.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
