/*
 * Shows three sleep-record fragments in a ViewPager under three tab labels, with an image cursor
 * that slides under the selected label. Tapping a label animates the cursor from the previous
 * tab's third of the screen to the tapped one, and switches the page only when that animation
 * ends. Swiping to a page recolours the labels and animates the cursor the same way. lastPosition
 * and currentPosition are shared by both paths and hold tab indexes 0 to 2. initView must run
 * before any click or page callback, because it sets screenWidth and the cursor's starting offset.
 */
package com.pelvano.weipillow.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.fragment.AvgRecordFragment;
import com.pelvano.weipillow.fragment.BaseSleepRecordFragment;
import com.pelvano.weipillow.fragment.LastRecordFragment;
import com.pelvano.weipillow.fragment.NetFriendRecordFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠记录
 */
public class SleepRecordActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private TextView tvRecord, tvLast, tvHistoryAvg;
	private ImageView ivCursor;
	private ViewPager mViewPager;
	private List<BaseSleepRecordFragment> fragmentList;
	private NetFriendRecordFragment netFriendRecordFragment;
	private LastRecordFragment lastRecordFragment;
	private AvgRecordFragment avgRecordFragment;

	/**
	 * Width in pixels of the indicator bitmap, used only to centre the cursor under the first tab.
	 */
	private int cursorWidth;

	/**
	 * Tab index where the cursor was last sent; it is the start point of the next cursor
	 * animation.
	 */
	private int lastPosition;
	private int currentPosition;

	/**
	 * Display width in pixels; each of the three tabs takes a third of it, and every cursor offset
	 * is index * screenWidth / 3.
	 */
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_record);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	private void initView() {
		((TextView)findViewById(R.id.tv_title_bar)).setText("睡眠记录");
		findViewById(R.id.tv_title_right).setVisibility(View.GONE);
		findViewById(R.id.iv_title_back).setOnClickListener(this);

		ivCursor = (ImageView) findViewById(R.id.iv_cursor);
		// The bitmap is decoded only to read its width.
		cursorWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_indicator).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Centres the cursor in the first third: a 1080-pixel screen and a 120-pixel cursor give
		// (360 - 120) / 2 = 120 pixels of left margin.
		int margin = (screenWidth / 3 - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		lastPosition = 0;
		// The margin goes into the image matrix, and the later TranslateAnimations move the whole
		// view by whole thirds on top of it, so the cursor stays centred under every tab.
		matrix.postTranslate(margin, 0);
		ivCursor.setImageMatrix(matrix);

		tvRecord = (TextView) findViewById(R.id.tv_top_news);
		tvRecord.setOnClickListener(this);
		tvLast = (TextView) findViewById(R.id.tv_see_world);
		tvLast.setOnClickListener(this);
		tvHistoryAvg = (TextView) findViewById(R.id.tv_see_select);
		tvHistoryAvg.setOnClickListener(this);

		// List order matches pager positions 0, 1, 2, and the adapter's page count is this list's
		// size.
		fragmentList = new ArrayList<BaseSleepRecordFragment>();
		netFriendRecordFragment = new NetFriendRecordFragment();
		lastRecordFragment = new LastRecordFragment();
		avgRecordFragment = new AvgRecordFragment();
		fragmentList.add(netFriendRecordFragment);
		fragmentList.add(lastRecordFragment);
		fragmentList.add(avgRecordFragment);

		mViewPager = (ViewPager) findViewById(R.id.viewpager_top_news);
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// With three pages, a limit of 3 keeps every page alive instead of destroying it when it
		// scrolls away.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.tv_top_news:
			currentPosition = 0;
			// Moves the cursor from the previous tab's offset to the first tab's. Coming from tab
			// 2 on a 1080-pixel screen, it goes from 2 * 1080 / 3 = 720 to 0. setFillAfter keeps
			// the cursor at the end point once the 300 ms run is over.
			TranslateAnimation animation = new TranslateAnimation(lastPosition
					* screenWidth / 3, currentPosition * screenWidth / 3, 0, 0);
			animation.setDuration(300);
			animation.setFillAfter(true);
			ivCursor.startAnimation(animation);
			// The pager switches only in onAnimationEnd, after the cursor arrives. onPageSelected
			// then recolours the labels. lastPosition already equals the new index by then, so
			// that second cursor animation travels no distance.
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mViewPager.setCurrentItem(0);
				}
			});
			// Updated at once rather than at the end of the animation, so a quick second tap
			// starts from this tab's offset.
			lastPosition = currentPosition;
			break;
		case R.id.tv_see_world:
			currentPosition = 1;
			// Same steps as the first tab, with the cursor ending at the middle third (360 on a
			// 1080-pixel screen).
			TranslateAnimation animation2 = new TranslateAnimation(
					lastPosition * screenWidth / 3, currentPosition
							* screenWidth / 3, 0, 0);
			animation2.setDuration(300);
			animation2.setFillAfter(true);
			ivCursor.startAnimation(animation2);
			animation2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mViewPager.setCurrentItem(1);
				}
			});
			lastPosition = currentPosition;
			break;
		case R.id.tv_see_select:
			// Same steps again, with the cursor ending at the last third (720 on a 1080-pixel
			// screen).
			currentPosition = 2;
			TranslateAnimation animation3 = new TranslateAnimation(
					lastPosition * screenWidth / 3, currentPosition
							* screenWidth / 3, 0, 0);
			animation3.setDuration(300);
			animation3.setFillAfter(true);
			ivCursor.startAnimation(animation3);
			animation3.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mViewPager.setCurrentItem(2);
				}
			});
			lastPosition = currentPosition;
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Runs for swipes and also for setCurrentItem from onClick. The selected label turns black
		// and the other two grey.
		switch (position) {
		case 0:
			tvRecord.setTextColor(Color.parseColor("#000000"));
			tvLast.setTextColor(Color.parseColor("#666666"));
			tvHistoryAvg.setTextColor(Color.parseColor("#666666"));
			currentPosition = 0;
			// Animates from the stored tab to this one. After a swipe from page 1 on a 1080-pixel
			// screen, the cursor goes from 360 to 0.
			TranslateAnimation animation = new TranslateAnimation(lastPosition
					* screenWidth / 3, currentPosition * screenWidth / 3, 0, 0);
			animation.setDuration(300);
			animation.setFillAfter(true);
			ivCursor.startAnimation(animation);
			lastPosition = currentPosition;
			break;
		case 1:
			tvRecord.setTextColor(Color.parseColor("#666666"));
			tvLast.setTextColor(Color.parseColor("#000000"));
			tvHistoryAvg.setTextColor(Color.parseColor("#666666"));
			currentPosition = 1;
			TranslateAnimation animation1 = new TranslateAnimation(lastPosition
					* screenWidth / 3, currentPosition * screenWidth / 3, 0, 0);
			animation1.setDuration(300);
			animation1.setFillAfter(true);
			ivCursor.startAnimation(animation1);
			lastPosition = currentPosition;
			break;
		case 2:
			tvRecord.setTextColor(Color.parseColor("#666666"));
			tvLast.setTextColor(Color.parseColor("#666666"));
			tvHistoryAvg.setTextColor(Color.parseColor("#000000"));
			currentPosition = 2;
			TranslateAnimation animation2 = new TranslateAnimation(lastPosition
					* screenWidth / 3, currentPosition * screenWidth / 3, 0, 0);
			animation2.setDuration(300);
			animation2.setFillAfter(true);
			ivCursor.startAnimation(animation2);
			lastPosition = currentPosition;
			break;
		}
	}

	/**
	 * Hands the pager the fragments held in the activity's fields, and creates a fragment only if
	 * its field is null.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// A position outside 0 to 2 would return null. getCount limits the pager to the three
			// list entries, so it never asks for one.
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (netFriendRecordFragment == null) {
					netFriendRecordFragment = new NetFriendRecordFragment();
				}
				fragment = netFriendRecordFragment;
				break;
			case 1:
				if (lastRecordFragment == null) {
					lastRecordFragment = new LastRecordFragment();
				}
				fragment = lastRecordFragment;
				break;
			case 2:
				if (avgRecordFragment == null) {
					avgRecordFragment = new AvgRecordFragment();
				}
				fragment = avgRecordFragment;
				break;
			}
			
			return fragment;
		}

		@Override
		public int getCount() {
			// Three, as filled in initView.
			return fragmentList.size();
		}
	}

}
