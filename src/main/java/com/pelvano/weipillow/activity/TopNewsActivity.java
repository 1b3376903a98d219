/*
 * Hosts three fragment pages in a ViewPager beneath a row of three tab labels, with a cursor image
 * that slides under the active tab. A tab tap first animates the cursor and switches the pager
 * only when that animation ends. A swipe reaches onPageSelected, which recolors the labels and
 * animates the cursor. Both paths share lastPosition and currentPosition: each slide runs from the
 * third of the screen at lastPosition to the third at currentPosition, then records the target.
 * The adapter hands back the three fragments built in onCreate.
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
import com.pelvano.weipillow.fragment.MostWorldFragment;
import com.pelvano.weipillow.fragment.TopNewsFragment;
import com.pelvano.weipillow.fragment.WonderfulSelFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读界面
 * 
 */
public class TopNewsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Display width in pixels; each tab slot and each cursor step spans a third of it.
	 */
	private int screenWidth;
	private ImageView ivCursor;
	/**
	 * Pixel width of the indicator bitmap, used only to center the cursor within the first third.
	 */
	private int cursorWidth;
	/**
	 * Tab indexes from 0 to 2; after every slide lastPosition is set to the target so the next
	 * slide starts where this one stopped.
	 */
	private int currentPosition;
	private int lastPosition;

	private TextView tvTopNews;
	private TextView tvMostWorld;
	private TextView tvWonderfulSelect;
	private ViewPager mViewPager;
	private List<Fragment> fragmentList;

	private Fragment topNewsFragment;
	private Fragment mostWorldFragment;
	private Fragment wonderfulSelFragment;

	/**
	 * Returns the pager built in initView; it is null until onCreate has run.
	 */
	public ViewPager getmViewPager() {
		return mViewPager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_news);
		// The list only supplies the page count; getItem returns the fragment fields by index, so
		// the order added here must match the switch there.
		fragmentList = new ArrayList<Fragment>();
		topNewsFragment = new TopNewsFragment();
		mostWorldFragment = new MostWorldFragment();
		wonderfulSelFragment = new WonderfulSelFragment();
		fragmentList.add(topNewsFragment);
		fragmentList.add(mostWorldFragment);
		fragmentList.add(wonderfulSelFragment);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics SDK can time visits to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		ivCursor = (ImageView) findViewById(R.id.iv_cursor);
		cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.top_indicator).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Centers the cursor in the first third, e.g. a 1080-pixel screen and a 120-pixel bitmap
		// give (360 - 120) / 2 = 120.
		int offset = (screenWidth / 3 - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		lastPosition = 0;
		matrix.postTranslate(offset, 0);
		// The matrix shifts the drawing inside the ImageView, while the later TranslateAnimations
		// move the whole view, so the two offsets add together.
		ivCursor.setImageMatrix(matrix);
		findViewById(R.id.iv_title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_bar)).setText("阅读");

		tvTopNews = (TextView) findViewById(R.id.tv_top_news);
		tvTopNews.setOnClickListener(this);
		tvMostWorld = (TextView) findViewById(R.id.tv_see_world);
		tvMostWorld.setOnClickListener(this);
		tvWonderfulSelect = (TextView) findViewById(R.id.tv_see_select);
		tvWonderfulSelect.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_top_news);
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// A limit of 3 keeps both other pages of the three alive, so swiping never destroys a
		// fragment.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_news:
			currentPosition = 0;
			// Moving from tab 1 to tab 0 on a 1080-pixel screen slides the x delta from 360 to 0
			// over 150 ms.
			TranslateAnimation animation = new TranslateAnimation(lastPosition * screenWidth / 3, currentPosition * screenWidth / 3, 0, 0);
			animation.setDuration(150);
			// Keeps the cursor at the end position; without it the view would snap back to the
			// first tab after each slide.
			animation.setFillAfter(true);
			ivCursor.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// lastPosition already equals the target by now, so the onPageSelected this
					// triggers slides over zero distance and only recolors the labels.
					mViewPager.setCurrentItem(0);
				}
			});
			lastPosition = currentPosition;
			break;
		case R.id.tv_see_world:
			currentPosition = 1;
			animation = new TranslateAnimation(lastPosition * screenWidth / 3, currentPosition * screenWidth / 3, 0, 0);
			animation.setDuration(150);
			animation.setFillAfter(true);
			ivCursor.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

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
			currentPosition = 2;
			animation = new TranslateAnimation(lastPosition * screenWidth / 3, currentPosition * screenWidth / 3, 0, 0);
			animation.setDuration(150);
			animation.setFillAfter(true);
			ivCursor.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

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
		case R.id.iv_title_back:
			finish();
		default:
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
		// Reached by swipes and by setCurrentItem after a tab tap; the chosen label turns black
		// and the other two grey.
		switch (position) {
		case 0:
			tvTopNews.setTextColor(Color.parseColor("#000000"));
			tvMostWorld.setTextColor(Color.parseColor("#666666"));
			tvWonderfulSelect.setTextColor(Color.parseColor("#666666"));

			currentPosition = 0;
			TranslateAnimation animation = new TranslateAnimation(lastPosition * screenWidth / 3, currentPosition * screenWidth / 3, 0, 0);
			animation.setDuration(150);
			animation.setFillAfter(true);
			ivCursor.startAnimation(animation);
			lastPosition = currentPosition;
			break;
		case 1:
			tvTopNews.setTextColor(Color.parseColor("#666666"));
			tvMostWorld.setTextColor(Color.parseColor("#000000"));
			tvWonderfulSelect.setTextColor(Color.parseColor("#666666"));
			currentPosition = 1;
			animation = new TranslateAnimation(lastPosition * screenWidth / 3, currentPosition * screenWidth / 3, 0, 0);
			animation.setDuration(150);
			animation.setFillAfter(true);
			ivCursor.startAnimation(animation);
			lastPosition = currentPosition;

			break;
		case 2:
			tvTopNews.setTextColor(Color.parseColor("#666666"));
			tvMostWorld.setTextColor(Color.parseColor("#666666"));
			tvWonderfulSelect.setTextColor(Color.parseColor("#000000"));
			currentPosition = 2;
			animation = new TranslateAnimation(lastPosition * screenWidth / 3, currentPosition * screenWidth / 3, 0, 0);
			animation.setDuration(150);
			animation.setFillAfter(true);
			ivCursor.startAnimation(animation);
			lastPosition = currentPosition;
			break;
		default:
			break;
		}
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Three, the size of the list filled in onCreate.
			return fragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// A position outside 0 to 2 returns null; a fragment is rebuilt only if its field has
			// been cleared.
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (topNewsFragment == null) {
					topNewsFragment = new TopNewsFragment();
				}
				fragment = topNewsFragment;
				break;
			case 1:
				if (mostWorldFragment == null) {
					mostWorldFragment = new MostWorldFragment();
				}
				fragment = mostWorldFragment;
				break;
			case 2:
				if (wonderfulSelFragment == null) {
					wonderfulSelFragment = new WonderfulSelFragment();
				}
				fragment = wonderfulSelFragment;
				break;
			}
			return fragment;
		}
	}
}
