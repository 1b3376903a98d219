/*
 * Robolectric tests that drive the account screens against the test server: each test builds an
 * activity, types into its fields, clicks views, then waits on or checks toasts, the "user" shared
 * preferences and the intents the activity starts. Being logged in means an "id" in those
 * preferences, set through the login screen or through the login helper, so tests needing a user
 * call login before building the screen. Started screens are checked by class name and extras, and
 * some are opened in turn to check what they show.
 */
package com.pelvano.weipillow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvano.weipillow.activity.InNightBarActivity;
import com.pelvano.weipillow.activity.LoginActivity;
import com.pelvano.weipillow.activity.MyFocusActivity;
import com.pelvano.weipillow.activity.NotifyActivity;
import com.pelvano.weipillow.activity.ProtocalActivity;
import com.pelvano.weipillow.activity.RegistActivity;
import com.pelvano.weipillow.activity.SleepAmuseActivity;
import com.pelvano.weipillow.activity.SleepRecordActivity;
import com.pelvano.weipillow.activity.TopicPostActivity;
import com.pelvano.weipillow.activity.UserCenterActivity;
import com.pelvano.weipillow.bean.NightBarPostData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Log in, register, agreement, user centres, follows, avatar, notifications. */
public class AccountJobsTest extends ServerTestBase {

	/**
	 * The same preferences file the app's login, registration, logout and avatar steps write to.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/**
	 * Each call takes the next queued start, so repeated calls see successive starts.
	 */
	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loginShowsTheServersErrorThenStoresTheUser() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_name)).setText("xiaoming");
		((EditText) login.findViewById(R.id.et_login_pwd)).setText("wrong");
		login.findViewById(R.id.tv_login).performClick();
		// A wrong password shows only the server's error text and stores no id.
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertEquals("", prefs().getString("id", ""));

		((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
		login.findViewById(R.id.tv_login).performClick();
		// Success finishes the screen, stores id and picture, and returns the user name in the
		// result intent.
		waitFor(login::isFinishing);
		assertEquals("1", prefs().getString("id", ""));
		assertEquals("u1.png", prefs().getString("userPicUrl", ""));
		assertEquals("xiaoming", shadowOf(login).getResultIntent().getStringExtra("userName"));
	}

	@Test
	public void registerRefusesTakenAndEmptyNamesThenLogsIn() {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		regist.findViewById(R.id.tv_regist_protocal).performClick();
		// The agreement link opens the agreement screen, whose text must mention the user
		// agreement.
		ProtocalActivity protocal = open(shadowOf(regist).getNextStartedActivity());
		assertTrue(((TextView) protocal.findViewById(R.id.tv_protocal_content)).getText().toString().contains("用户协议"));

		((EditText) regist.findViewById(R.id.et_regist_pwd)).setText("pw");
		regist.findViewById(R.id.tv_regist).performClick();
		waitFor(() -> "用户名和密码不能为空".equals(toast()));
		((EditText) regist.findViewById(R.id.et_regist_name)).setText("lily");
		regist.findViewById(R.id.tv_regist).performClick();
		waitFor(() -> "用户名已存在".equals(toast()));

		((EditText) regist.findViewById(R.id.et_regist_name)).setText("star");
		regist.findViewById(R.id.tv_regist).performClick();
		// A free name registers, stores the user and starts that user's own centre, which shows
		// the new name.
		Intent center = waitForStarted(regist);
		assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
		assertEquals("star", prefs().getString("userName", ""));
		UserCenterActivity own = open(center);
		assertEquals("star", ((TextView) own.findViewById(R.id.tv_user_name)).getText().toString());
	}

	@Test
	public void ownCentreOpensItsScreensAndLogsOut() {
		// Without a stored id the follows entry leads to the login screen.
		UserCenterActivity loggedOut = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		loggedOut.findViewById(R.id.tv_my_focus).performClick();
		assertEquals(LoginActivity.class.getName(), started(loggedOut));

		login("1", "xiaoming", "u1.png");
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		View dot = center.findViewById(R.id.iv_right);
		// The dot becomes visible asynchronously, so it is awaited before its drawable and click
		// are checked.
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.ball, shadowOf(dot.getBackground()).getCreatedFromResId());
		dot.performClick();
		assertEquals(NotifyActivity.class.getName(), started(center));
		center.findViewById(R.id.tv_sleep_record_my).performClick();
		assertEquals(SleepRecordActivity.class.getName(), started(center));
		center.findViewById(R.id.tv_sleep_amuse_my).performClick();
		assertEquals(SleepAmuseActivity.class.getName(), started(center));
		center.findViewById(R.id.tv_innightbar_mine).performClick();
		assertEquals(InNightBarActivity.class.getName(), started(center));

		center.findViewById(R.id.tv_my_focus).performClick();
		MyFocusActivity focus = open(shadowOf(center).getNextStartedActivity());
		ListView list = focus.findViewById(R.id.lv_focus);
		// The logged-in user follows one user; clicking that row opens that user's page with their
		// id and the nightbar source.
		waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		Intent his = shadowOf(focus).getNextStartedActivity();
		assertEquals("2", his.getStringExtra("post_author"));
		assertEquals("nightbar", his.getStringExtra("from"));

		center.findViewById(R.id.tv_user_logout).performClick();
		// The first dialog item confirms logout, which clears the stored id and resets the shown
		// name.
		clickDialogItem(0);
		assertEquals("", prefs().getString("id", ""));
		assertEquals("未登录", ((TextView) center.findViewById(R.id.tv_user_name)).getText().toString());
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndStored() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("2", "lily", "u2.png");
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		center.findViewById(R.id.iv_user_avarter).performClick();
		// The second dialog item chooses the gallery, which must start an ACTION_PICK intent.
		clickDialogItem(1);
		Intent pick = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Files.copy(Paths.get("stubs/server/media/user_head_img/u3.png"), picked.toPath());
		// A copied test image comes back as the gallery result; the activity must then ask for a
		// crop, and the test writes the crop output file itself before reporting success.
		shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(center).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(picked.toPath(), cropped.toPath());
		shadowOf(center).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> "上传头像成功".equals(toast()));

		String pic = prefs().getString("userPicUrl", "");
		// The stored picture name ends in .jpg, and the server's copy must match the picked bytes
		// exactly; the finally block deletes it so later runs start clean.
		assertTrue(pic.endsWith(".jpg"));
		File stored = new File("stubs/server/media/user_head_img", pic);
		try {
			assertTrue(java.util.Arrays.equals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(stored.toPath())));
		} finally {
			stored.delete();
		}
	}

	@Test
	public void followAndUnfollowAnotherUser() {
		UserCenterActivity loggedOut = Robolectric.buildActivity(UserCenterActivity.class, otherUser("3", "moon")).setup().get();
		waitFor(() -> true);
		loggedOut.findViewById(R.id.tv_add_focus).performClick();
		assertEquals(LoginActivity.class.getName(), started(loggedOut));

		login("1", "xiaoming", "u1.png");
		UserCenterActivity his = Robolectric.buildActivity(UserCenterActivity.class, otherUser("2", "lily")).setup().get();
		View add = his.findViewById(R.id.tv_add_focus), cancel = his.findViewById(R.id.tv_cancel_focus);
		// The first user already follows the second, so cancel shows; confirming swaps it for the
		// follow button.
		waitFor(() -> cancel.getVisibility() == View.VISIBLE);
		cancel.performClick();
		clickDialogItem(0);
		waitFor(() -> add.getVisibility() == View.VISIBLE);
		// A fresh page for the same user also shows follow, so the change reached the server, not
		// just the view.
		UserCenterActivity reopened = Robolectric.buildActivity(UserCenterActivity.class, otherUser("2", "lily")).setup().get();
		waitFor(() -> reopened.findViewById(R.id.tv_add_focus).getVisibility() == View.VISIBLE);

		add.performClick();
		clickDialogItem(0);
		waitFor(() -> cancel.getVisibility() == View.VISIBLE);
		// The posts entry passes that user's id under "key".
		his.findViewById(R.id.tv_in_nightbar).performClick();
		Intent posts = shadowOf(his).getNextStartedActivity();
		assertEquals(InNightBarActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals("2", posts.getStringExtra("key"));
	}

	@Test
	public void notificationsListMessagesAndOpenThePost() {
		login("1", "xiaoming", "u1.png");
		NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
		ListView list = notify.findViewById(R.id.lv_notify);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("lily", ((TextView) row.findViewById(R.id.tv_notify_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_notify_tip).getVisibility());

		shadowOf(list).performItemClick(0);
		// The click starts nothing at once: the post is fetched first, then exactly one topic
		// screen is started with it.
		assertNull(shadowOf(notify).getNextStartedActivity());
		Intent topic = waitForStarted(notify);
		assertEquals(TopicPostActivity.class.getName(), topic.getComponent().getClassName());
		NightBarPostData post = (NightBarPostData) topic.getSerializableExtra("nightBarData");
		assertEquals("晚安吧 第1帖", post.getPost_title());
		assertNull(shadowOf(notify).getNextStartedActivity());
	}
}
