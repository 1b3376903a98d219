/*
 * Robolectric tests for the reading, picture, video and radio screens against the test server:
 * they wait for lists and texts to fill, move pagers, click views and follow started intents into
 * the next screen. Some tests edit a server answer first, or stop the server, to reach empty and
 * failure cases. The radio tests register media with ShadowMediaPlayer and use RealSleepClock, so
 * the player's progress thread sleeps for real while main-looper time is moved on by the test.
 */
package com.pelvano.weipillow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvano.weipillow.activity.ImageActivity;
import com.pelvano.weipillow.activity.ImageDetailActivity;
import com.pelvano.weipillow.activity.NewsWebActivity;
import com.pelvano.weipillow.activity.RadioActivity;
import com.pelvano.weipillow.activity.RadioPlayActivity;
import com.pelvano.weipillow.activity.TopNewsActivity;
import com.pelvano.weipillow.activity.VideoActivity;
import com.pelvano.weipillow.activity.VideoPlayActivity;
import com.pelvano.weipillow.activity.WriteCommentActivity;
import com.pelvano.weipillow.bean.NewsData;
import com.pelvano.weipillow.global.ConstantValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Reading, pictures, video, radio. */
public class MediaJobsTest extends ServerTestBase {

	/**
	 * Base address of the radio tracks; tests register radio_N.wav under it so the player's data
	 * source matches.
	 */
	private static final String RADIO = "http://api.sleepradio.example/data/upload/";

	/**
	 * Reads a private fragment field by reflection and returns the list in that fragment's view;
	 * the field names must match the activity's.
	 */
	private static ListView tabList(TopNewsActivity activity, String field) {
		Fragment fragment = ReflectionHelpers.getField(activity, field);
		return (ListView) fragment.getView().findViewById(R.id.refresh_listview_base);
	}

	@Test
	public void readingTabsShowDayGroupsAndAStoryTakesAComment() {
		TopNewsActivity news = Robolectric.buildActivity(TopNewsActivity.class).setup().get();
		ListView top = tabList(news, "topNewsFragment"), world = tabList(news, "mostWorldFragment"), select = tabList(news, "wonderfulSelFragment");
		// The three tabs load independently, so all three counts are awaited together.
		waitFor(() -> top.getAdapter().getCount() == 3 && world.getAdapter().getCount() == 2 && select.getAdapter().getCount() == 2);
		View card = top.getAdapter().getView(0, null, top);
		assertEquals("09-15", ((TextView) card.findViewById(R.id.tv_item_topnews_date)).getText().toString());
		assertEquals("晚睡的人如何补觉", ((TextView) card.findViewById(R.id.tv_item_topnews_desc)).getText().toString());
		// The first day group holds two stories: its second row shows and its third is hidden.
		assertEquals(View.VISIBLE, card.findViewById(R.id.rl_item_topnews_second).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.rl_item_topnews_third).getVisibility());

		ViewPager pager = news.findViewById(R.id.viewpager_top_news);
		news.findViewById(R.id.tv_see_world).performClick();
		// The tab click is given 500 ms of main-looper time before the page and the black title
		// colour are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Color.BLACK, ((TextView) news.findViewById(R.id.tv_see_world)).getCurrentTextColor());
		// Moving the pager directly must also turn that tab's title black.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.BLACK, ((TextView) news.findViewById(R.id.tv_see_select)).getCurrentTextColor());

		View story = select.getAdapter().getView(0, null, select);
		story.findViewById(R.id.iv_item_topnews).performClick();
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals("每日精选", detail.getStringExtra("title"));
		NewsData data = (NewsData) detail.getSerializableExtra("newsData");
		NewsWebActivity web = open(detail);
		assertEquals("每日精选", ((TextView) web.findViewById(R.id.tv_title_bar)).getText().toString());
		// The web screen loads the article address built from the story's tid.
		assertEquals(ConstantValues.ARTICLE_DETAIL_URL + data.getTid(), shadowOf((WebView) web.findViewById(R.id.webview_news)).getLastLoadedUrl());

		web.findViewById(R.id.rl_send_comment).performClick();
		WriteCommentActivity write = open(shadowOf(web).getNextStartedActivity());
		write.findViewById(R.id.tv_title_right).performClick();
		// An empty comment is refused with a toast and the screen stays open.
		assertEquals("内容不能为空哦", toast());
		((EditText) write.findViewById(R.id.et_write_comment)).setText("写得好");
		write.findViewById(R.id.tv_title_right).performClick();
		waitFor(write::isFinishing);
		// A filled comment is posted, and the screen finishes with a success toast.
		assertEquals("评论成功", toast());
	}

	@Test
	public void readingLeftBeforeTheServersRefusalArrivesStaysQuiet() throws Exception {
		leaveBeforeARefusal(TopNewsActivity.class);
	}

	@Test
	public void picturesLoadTheNextPageOnPullUpAndOpenAnAlbum() {
		ImageActivity images = Robolectric.buildActivity(ImageActivity.class).setup().get();
		ListView list = images.findViewById(R.id.refresh_listview_news);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// Scrolling to the last row before pulling up asks for the next page, which adds two
		// albums.
		list.setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pullUp(images.findViewById(R.id.refresh_layout));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitFor(() -> list.getAdapter().getCount() == 4);

		shadowOf(list).performItemClick(0);
		ImageDetailActivity detail = open(shadowOf(images).getNextStartedActivity());
		// The album opens on its first photo; paging updates both counter and caption.
		assertEquals("1 / 2", ((TextView) detail.findViewById(R.id.tv_count_detail)).getText().toString());
		assertEquals("夜色第一张", ((TextView) detail.findViewById(R.id.tv_desc_detail)).getText().toString());
		((ViewPager) detail.findViewById(R.id.view_pager_detail)).setCurrentItem(1);
		assertEquals("2 / 2", ((TextView) detail.findViewById(R.id.tv_count_detail)).getText().toString());
		assertEquals("夜色第二张", ((TextView) detail.findViewById(R.id.tv_desc_detail)).getText().toString());
	}

	@Test
	public void albumsWithOnlyACoverOrNoPhotosShowAndOpen() throws Exception {
		// Takes the first-page answer, cuts the first album to one photo, empties the second
		// album's metadata, and hands the edited answer to answerEverything.
		JSONObject answer = get("http://api.sleepapp.example/index.php?m=list&a=posts&cid=16&count=2&page=1");
		JSONArray posts = answer.getJSONArray("posts");
		JSONObject smeta = JSON.parseObject(posts.getJSONObject(0).getString("smeta"));
		smeta.put("photo", smeta.getJSONArray("photo").subList(0, 1));
		posts.getJSONObject(0).put("smeta", smeta.toJSONString());
		posts.getJSONObject(1).put("smeta", "{}");
		answerEverything(answer.toJSONString());

		ImageActivity images = Robolectric.buildActivity(ImageActivity.class).setup().get();
		ListView list = images.findViewById(R.id.refresh_listview_news);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// An album with no photos shows a zero count in its title.
		assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_item_title)).getText().toString().endsWith("(0P)"));
		shadowOf(list).performItemClick(0);
		ImageDetailActivity cover = open(shadowOf(images).getNextStartedActivity());
		assertEquals("1 / 1", ((TextView) cover.findViewById(R.id.tv_count_detail)).getText().toString());
		// With only one photo left the counter reads 1 / 1.
		assertEquals("封面", ((TextView) cover.findViewById(R.id.tv_desc_detail)).getText().toString());
		shadowOf(list).performItemClick(1);
		// An album without photos still opens, but its detail screen finishes itself at once.
		assertTrue(open(shadowOf(images).getNextStartedActivity()).isFinishing());
	}

	@Test
	public void videoAndRadioPlayNothingBeforeTheirPostsArrive() {
		// With the server stopped no posts arrive, so play and random must start nothing.
		stopServer();
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
		video.findViewById(R.id.iv_play_common).performClick();
		video.findViewById(R.id.rv_video_random).performClick();
		assertNull(shadowOf(video).getNextStartedActivity());
		RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
		radio.findViewById(R.id.iv_play_common).performClick();
		radio.findViewById(R.id.rv_random).performClick();
		assertNull(shadowOf(radio).getNextStartedActivity());
	}

	@Test
	public void videoPagesPlayAndCountAView() throws Exception {
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
		TextView title = video.findViewById(R.id.tv_image_description);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("视频: 雨声", title.getText().toString());
		assertEquals("播放：  10次", ((TextView) video.findViewById(R.id.tv_video_count)).getText().toString());

		video.findViewById(R.id.iv_common_next).performClick();
		assertEquals("视频: 海浪", title.getText().toString());
		video.findViewById(R.id.iv_play_common).performClick();
		Intent play = shadowOf(video).getNextStartedActivity();
		// The videoUrl extra carries the post id, which the player address must end with; playing
		// must also raise that post's view count to 21, polled by querying the list directly.
		String tid = play.getStringExtra("videoUrl");
		waitFor(() -> {
			try {
				return "21".equals(get("http://api.media.example/index.php?m=list&a=posts&cid=17&limit=5").getJSONArray("posts").getJSONObject(1).getString("view_count"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		VideoPlayActivity player = open(play);
		WebView page = player.findViewById(R.id.webview_video_play);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("post_id=" + tid));
		// a link followed inside the page
		shadowOf(page).setCanGoBack(true);
		// With history present, Back goes back inside the page instead of closing the player.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(player.isFinishing());

		video.findViewById(R.id.rv_video_random).performClick();
		// The random button also starts a player.
		assertEquals(VideoPlayActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The player's progress thread calls SystemClock.sleep, which on Robolectric's clock would move
	 * the whole device's time on; here a thread other than the main one really sleeps.
	 */
	@Implements(SystemClock.class)
	public static class RealSleepClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				// Main-thread sleeps still move Robolectric's clock without blocking.
				ShadowPausedSystemClock.advanceBy(Duration.ofMillis(millis));
			} else {
				try {
					// Other threads block for real time and leave the paused clock alone; an
					// interrupt is kept as the thread's flag.
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	@Test
	@Config(shadows = RealSleepClock.class)
	public void radioPlaysPausesSeeksAndMovesOnToTheNextTrack() {
		for (int i = 1; i <= 3; i++) {
			// Each track is registered as a 600000 ms clip with no preparation delay, so the
			// player can prepare it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RADIO + "radio_" + i + ".wav"), new ShadowMediaPlayer.MediaInfo(600000, 0));
		}
		RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
		TextView title = radio.findViewById(R.id.tv_image_description);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("收听：  5次", ((TextView) radio.findViewById(R.id.tv_radio_count)).getText().toString());
		radio.findViewById(R.id.iv_play_common).performClick();
		Intent intent = shadowOf(radio).getNextStartedActivity();
		assertEquals("radio_1.png", intent.getStringExtra("imageUrl"));

		RadioPlayActivity play = open(intent);
		try {
			// The finally block runs even when an assertion fails.
			playRadio(play);
		} finally {
			// ends the player's progress thread
			play.finish();
		}
	}

	@Test
	@Config(shadows = RealSleepClock.class)
	public void radioPlaysWithoutItsCoverAndNothingOnceLeft() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RADIO + "radio_1.wav"), new ShadowMediaPlayer.MediaInfo(600000, 0));
		// the covers are not found
		answerEverything(get("http://api.sleepradio.example/index.php?m=list&a=posts&cid=18&limit=3").toJSONString());
		RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
		TextView title = radio.findViewById(R.id.tv_image_description);
		waitFor(() -> title.getText().length() > 0);
		radio.findViewById(R.id.iv_play_common).performClick();
		RadioPlayActivity play = open(shadowOf(radio).getNextStartedActivity());
		waitFor(() -> play.mediaPlayer != null && play.mediaPlayer.isPlaying());
		play.finish();

		radio.findViewById(R.id.iv_play_common).performClick();
		// A player finished at once has, after pending work settles, created no MediaPlayer.
		RadioPlayActivity left = open(shadowOf(radio).getNextStartedActivity());
		left.finish();
		settle();
		assertNull(left.mediaPlayer);
	}

	private static void playRadio(RadioPlayActivity play) {
		// Playback starts asynchronously, so the test waits for the first track to be playing.
		waitFor(() -> play.mediaPlayer != null && play.mediaPlayer.isPlaying());
		MediaPlayer player = play.mediaPlayer;
		assertEquals(DataSource.toDataSource(RADIO + "radio_1.wav"), shadowOf(player).getDataSource());
		// The same button pauses and then resumes.
		play.findViewById(R.id.iv_play_detail).performClick();
		assertFalse(player.isPlaying());
		play.findViewById(R.id.iv_play_detail).performClick();
		assertTrue(player.isPlaying());

		SeekBar seek = play.findViewById(R.id.sb_play);
		// The bar's range is the track length in milliseconds.
		assertEquals(600000, seek.getMax());
		// a finger on the bar keeps the progress thread off it
		seek.setPressed(true);
		seek.setProgress(300000);
		// Releasing the bar seeks to 300000 ms, which the player reports as 300 s.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		seek.setPressed(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(300, player.getCurrentPosition() / 1000);

		// 301 s of main-looper time runs past the remaining 300 s of track 1, so completion moves
		// to track 2 with its title and source.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
		assertEquals("电台: 轻音乐", ((TextView) play.findViewById(R.id.tv_play_title)).getText().toString());
		assertEquals(DataSource.toDataSource(RADIO + "radio_2.wav"), shadowOf(player).getDataSource());

		((CheckBox) play.findViewById(R.id.check_box)).setChecked(true);
		// With the box ticked, reaching the end of track 2 after 601 s closes the player instead
		// of moving on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
		assertTrue(play.isFinishing());
	}
}
