/*
 * Drives the night-bar screens against the stub server that ServerTestBase starts, covering
 * paging, opening topics, the login gates, sending a post with a picture, filtering replies, floor
 * replies and per-user post lists. Each test builds activities with Robolectric and calls waitFor,
 * which runs the main looper until a list adapter reaches an expected row count. It then taps
 * views and checks the next started intent or the latest toast. newestPost reads the first post
 * straight from the server, and topic wraps it in the extra that TopicPostActivity reads, so the
 * topic tests all work on that post. Login is only a preferences write, so whether it comes before
 * a tap decides whether the login screen or the feature opens.
 */
package com.pelvano.weipillow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvano.weipillow.activity.CommentFloorActivity;
import com.pelvano.weipillow.activity.InNightBarActivity;
import com.pelvano.weipillow.activity.LoginActivity;
import com.pelvano.weipillow.activity.NightBarActivity;
import com.pelvano.weipillow.activity.SendPostActivity;
import com.pelvano.weipillow.activity.TopicPostActivity;
import com.pelvano.weipillow.activity.UserCenterActivity;
import com.pelvano.weipillow.activity.WriteCommentActivity;
import com.pelvano.weipillow.adapter.SendPostPicAdapter;
import com.pelvano.weipillow.bean.NightBarPostData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The night bar list, sending posts, topics, comments and replies, my / his posts. */
public class NightBarJobsTest extends ServerTestBase {

	/**
	 * Prefix for direct server queries: the action name follows "a=", and further parameters are
	 * chained with "&".
	 */
	private static final String API = "http://api.nightpost.example/index.php?m=list&a=";

	/**
	 * Reads the main page over HTTP without going through the app, takes the first entry of
	 * "posts" as raw JSON and binds it to NightBarPostData. The test therefore expects the server
	 * to hold at least one post.
	 */
	private static NightBarPostData newestPost() throws Exception {
		return JSON.parseObject(get(API + "goodnightMainPage&type=mainpage").getJSONArray("posts").getString(0), NightBarPostData.class);
	}

	/**
	 * The extra key "nightBarData" is the one the list test reads back from the intent that a row
	 * click starts, so a test can open a topic directly, the same way the list does.
	 */
	private static Intent topic(NightBarPostData post) {
		return new Intent(RuntimeEnvironment.getApplication(), TopicPostActivity.class).putExtra("nightBarData", post);
	}

	/**
	 * Returns -1 while no adapter is set, so a waitFor comparing against a count stays false until
	 * the first load instead of failing on a null adapter.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	@Test
	public void listLoadsMoreOpensTopicsAndAsksToLogInBeforeSending() {
		NightBarActivity bar = Robolectric.buildActivity(NightBarActivity.class).setup().get();
		ListView list = bar.findViewById(R.id.refresh_listview_nightbar);
		// The first page fills 10 rows.
		waitFor(() -> rows(list) == 10);
		// Puts the last of the 10 rows in view and lets the looper run 100 ms before the upward
		// drag that asks for the next page.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pullUp(bar.findViewById(R.id.refresh_layout_nightbar));
		// The second page adds two rows: 10 + 2 = 12.
		waitFor(() -> rows(list) == 12);

		// Position 11 is the twelfth row, so the started intent must carry the post whose title
		// ends in 12.
		shadowOf(list).performItemClick(11);
		Intent topic = shadowOf(bar).getNextStartedActivity();
		assertEquals("晚安吧 第12帖", ((NightBarPostData) topic.getSerializableExtra("nightBarData")).getPost_title());

		// No user id is stored yet, so the send button shows the login toast and starts
		// LoginActivity instead of the send screen.
		bar.findViewById(R.id.fl_send_post).performClick();
		assertEquals("请您先登录哦", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(bar).getNextStartedActivity().getComponent().getClassName());
		login("1", "xiaoming", "u1.png");
		// getNextStartedActivity removes intents in order; the login intent was taken above, so
		// this one is the send screen opened after login wrote an id.
		bar.findViewById(R.id.fl_send_post).performClick();
		assertEquals(SendPostActivity.class.getName(), shadowOf(bar).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sentPostUploadsItsPictureFirstThenShowsInTheList() throws Exception {
		// Marks external storage as mounted before the picture steps run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("1", "xiaoming", "u1.png");
		NightBarActivity bar = Robolectric.buildActivity(NightBarActivity.class).setup().get();
		ListView list = bar.findViewById(R.id.refresh_listview_nightbar);
		// The list is loaded before sending, so the new post can later be seen arriving at row 0
		// of this still-open list.
		waitFor(() -> rows(list) == 10);

		SendPostActivity send = Robolectric.buildActivity(SendPostActivity.class).setup().get();
		// The title is checked before the content: with both empty the title toast shows, and with
		// only a title the content toast shows.
		send.findViewById(R.id.tv_title_right).performClick();
		assertEquals("标题不能为空哦", toast());
		((EditText) send.findViewById(R.id.et_send_title)).setText("今晚的月亮");
		send.findViewById(R.id.tv_title_right).performClick();
		assertEquals("内容不能为空哦", toast());
		((EditText) send.findViewById(R.id.et_send_content)).setText("很圆");

		// Tapping the first grid cell opens the menu dialog, and item 1 of that dialog starts a
		// picker intent whose result the test supplies.
		GridView grid = send.findViewById(R.id.noScrollgridview);
		shadowOf(grid).performItemClick(0);
		clickDialogItem(1);
		Intent pick = shadowOf(send).getNextStartedActivity();
		// The picture is copied into the cache directory so the returned file Uri points to a real
		// file.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "moon.png");
		Files.copy(Paths.get("stubs/server/media/upload/pic_b.png"), picked.toPath());
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The pick leads to a crop intent. Cancelling it must leave the grid at 1 cell, so a
		// cancelled crop adds nothing.
		Intent crop = shadowOf(send).getNextStartedActivity();
		shadowOf(send).receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertEquals(1, grid.getAdapter().getCount());
		// The crop intent's EXTRA_OUTPUT Uri names the file the screen reads back. The test writes
		// the picture there itself before reporting RESULT_OK, and the grid then grows from 1 to 2
		// cells.
		Files.copy(picked.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
		shadowOf(send).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals(2, grid.getAdapter().getCount());

		// try/finally removes the uploaded files even when an assertion fails, so the upload
		// folder holds the same files on every run.
		try {
			// the server refuses a blank content after the picture is up; the user mends it and sends again
			((EditText) send.findViewById(R.id.et_send_content)).setText(" ");
			send.findViewById(R.id.tv_title_right).performClick();
			// Reads the send screen's private "paths" list by reflection. The test takes a size of
			// 1, after the refused send, as the sign that the picture is still queued for the
			// second attempt.
			waitFor(() -> ReflectionHelpers.<List<?>>getField(send, "paths").size() == 1);
			((EditText) send.findViewById(R.id.et_send_content)).setText("很圆");
			send.findViewById(R.id.tv_title_right).performClick();
			// isFinishing turning true means the send screen closed itself after the server
			// accepted the post.
			waitFor(send::isFinishing);
			// Builds a fresh row for position 0 on each poll, with no convertView, until the list
			// shows the new title.
			waitFor(() -> "今晚的月亮".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_post_title)).getText().toString()));
			// smeta is a JSON string inside the post. Its photo array must hold exactly one entry,
			// so the refused first send left no second photo.
			JSONArray photos = JSON.parseObject(newestPost().getSmeta()).getJSONArray("photo");
			assertEquals(1, photos.size());
			File uploaded = new File("stubs/server/media/upload", photos.getJSONObject(0).getString("url"));
			// Byte equality shows that the stored upload is the picked file, unchanged.
			assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(uploaded.toPath())));
		} finally {
			// Uploads by the user logged in above, id "1", are named with the prefix u1_, so only
			// these files are removed.
			for (File uploaded : new File("stubs/server/media/upload").listFiles((dir, name) -> name.startsWith("u1_"))) {
				uploaded.delete();
			}
		}
	}

	@Test
	public void aPictureCellReusedAfterADeleteShowsItsImage() {
		// Builds the cell for position 3 first, which is past the three paths, and keeps it. After
		// cell 0's delete button is tapped, that view is reused as convertView for position 2, and
		// its image view must be visible again.
		SendPostPicAdapter cells = new SendPostPicAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList("a.jpg", "b.jpg", "c.jpg")));
		View full = cells.getView(3, null, null);
		cells.getView(0, null, null).findViewById(R.id.tv_item_delete).performClick();
		assertEquals(View.VISIBLE, cells.getView(2, full, null).findViewById(R.id.item_grid_image).getVisibility());
	}

	@Test
	public void topicShowsRepliesFiltersToTheHostAndTakesAComment() throws Exception {
		NightBarPostData post = newestPost();
		TopicPostActivity topic = Robolectric.buildActivity(TopicPostActivity.class, topic(post)).setup().get();
		ListView list = topic.findViewById(R.id.lv_topic_post);
		// The seeded topic gives 4 rows. Row 1 must hold two reply children and a visible "more"
		// view.
		waitFor(() -> rows(list) == 4);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals(2, ((LinearLayout) first.findViewById(R.id.ll_reply)).getChildCount());
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_post_more).getVisibility());

		// The host filter toggles: one tap goes from 4 rows to 2 and changes the label, and a
		// second tap restores 4 rows.
		topic.findViewById(R.id.ll_see_host).performClick();
		waitFor(() -> rows(list) == 2);
		assertEquals("取消只看楼主", ((TextView) topic.findViewById(R.id.tv_see_host)).getText().toString());
		topic.findViewById(R.id.ll_see_host).performClick();
		waitFor(() -> rows(list) == 4);

		topic.findViewById(R.id.ll_write_comment).performClick();
		assertEquals("请您先登录哦", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
		login("3", "moon", "u3.png");
		topic.findViewById(R.id.ll_write_comment).performClick();
		Intent writeIntent = shadowOf(topic).getNextStartedActivity();
		// open builds the writer from the intent the topic started, as the system would.
		WriteCommentActivity write = open(writeIntent);
		write.findViewById(R.id.tv_title_right).performClick();
		assertEquals("内容不能为空哦", toast());
		((EditText) write.findViewById(R.id.et_write_comment)).setText("我也来");
		write.findViewById(R.id.tv_title_right).performClick();
		waitFor(write::isFinishing);
		// The topic only learns of the new comment through its activity result, so the writer's
		// result code is passed to it here by hand. The reload then shows 4 + 1 = 5 rows.
		shadowOf(topic).receiveResult(writeIntent, shadowOf(write).getResultCode(), null);
		waitFor(() -> rows(list) == 5);
	}

	@Test
	public void topicRowsShowOnlyTheirOwnRepliesAndGoWhileTheListReloads() throws Exception {
		NightBarPostData post = newestPost();
		// Fetches this post's real answer, removes the replies of comment 1, and serves that one
		// answer for every request, so the second comment row has no replies.
		JSONObject answer = get(API + "singleGoodnightPost&post_id=" + post.getTid());
		answer.getJSONArray("comments").getJSONObject(1).remove("sub_comments");
		answerEverything(answer.toJSONString());
		TopicPostActivity topic = Robolectric.buildActivity(TopicPostActivity.class, topic(post)).setup().get();
		ListView list = topic.findViewById(R.id.lv_topic_post);
		waitFor(() -> rows(list) == 4);
		View row = list.getAdapter().getView(1, null, list);
		// A row built for position 1, which has replies, is reused for position 2 and must come
		// back with zero reply children, so reuse clears the earlier replies.
		assertEquals(0, ((LinearLayout) list.getAdapter().getView(2, row, list).findViewById(R.id.ll_reply)).getChildCount());

		// stopServer also stops the fixed-answer server, so any later request fails while the
		// shown rows stay on screen.
		stopServer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(list.getChildCount() > 1);
		View stale = list.getChildAt(1);
		// With nobody logged in, the row click starts login. The test cancels it and then taps
		// where the old row 1 sat, using raw down and up events 10 px below that row's top. Once
		// the looper runs, the list must hold one child only.
		shadowOf(list).performItemClick(1);
		Intent login = shadowOf(topic).getNextStartedActivity();
		shadowOf(topic).receiveResult(login, Activity.RESULT_CANCELED, null);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, stale.getTop() + 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, stale.getTop() + 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void floorShowsRepliesAndAReplyTellsTheOneAnswered() throws Exception {
		// Logging in first makes the row tap open the floor screen rather than login.
		login("3", "moon", "u3.png");
		TopicPostActivity topic = Robolectric.buildActivity(TopicPostActivity.class, topic(newestPost())).setup().get();
		ListView list = topic.findViewById(R.id.lv_topic_post);
		waitFor(() -> rows(list) == 4);
		// Position 1 must give the floor titled with 2.
		shadowOf(list).performItemClick(1);
		CommentFloorActivity floor = open(shadowOf(topic).getNextStartedActivity());
		assertEquals("2楼", ((TextView) floor.findViewById(R.id.tv_title_bar)).getText().toString());
		ListView replies = floor.findViewById(R.id.lv_comment_floor);
		waitFor(() -> rows(replies) == 4);

		floor.findViewById(R.id.tv_send).performClick();
		// Empty text gives the toast and sends nothing, so the next step starts from the same 4
		// replies.
		assertEquals("评论的内容不能为空哦", toast());
		((EditText) floor.findViewById(R.id.ed_comment)).setText("晚安");
		floor.findViewById(R.id.tv_send).performClick();
		// The sent reply makes 4 + 1 = 5 rows.
		waitFor(() -> rows(replies) == 5);
		// Reads the newest message queued for uid 2. It must come from "moon", the name logged in
		// above, with message_type "2".
		JSONObject message = get(API + "queryMessageByUid&uid=2").getJSONArray("comment_positon").getJSONObject(0);
		assertEquals("moon", message.getString("from_username"));
		assertEquals("2", message.getString("message_type"));
	}

	@Test
	public void myAndHisPostsOpenTheirTopics() {
		login("2", "lily", "u2.png");
		UserCenterActivity own = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		own.findViewById(R.id.tv_innightbar_mine).performClick();
		// The own-posts button starts InNightBarActivity, which open builds from that intent.
		InNightBarActivity mine = open(shadowOf(own).getNextStartedActivity());
		ListView list = mine.findViewById(R.id.lv_post);
		waitFor(() -> rows(list) == 4);
		assertEquals("我的晚安吧", ((TextView) mine.findViewById(R.id.tv_title_bar)).getText().toString());
		shadowOf(list).performItemClick(0);
		NightBarPostData post = (NightBarPostData) shadowOf(mine).getNextStartedActivity().getSerializableExtra("nightBarData");
		// The first post's author is "2", the id logged in above, so the list holds this user's
		// own posts.
		assertEquals("2", post.getPost_author());

		// otherUser builds the intent for user 3's centre. Its post list also loads 4 rows but
		// shows the other title.
		UserCenterActivity hisCentre = Robolectric.buildActivity(UserCenterActivity.class, otherUser("3", "moon")).setup().get();
		hisCentre.findViewById(R.id.tv_in_nightbar).performClick();
		InNightBarActivity other = open(shadowOf(hisCentre).getNextStartedActivity());
		ListView hisList = other.findViewById(R.id.lv_post);
		waitFor(() -> rows(hisList) == 4);
		assertEquals("他的晚安吧", ((TextView) other.findViewById(R.id.tv_title_bar)).getText().toString());
	}
}
