/*
 * Home screen that sends each of seven tappable views to its own screen and reports page visits to
 * MobclickAgent. onCreate makes this activity the one click listener for all seven views. onClick
 * then picks the target activity class by view id and passes it to IntentUtil.startActivity.
 */
package com.pelvano.weipillow.activity;

import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.utils.IntentUtil;

/**
 * 主页: 阅读, 图片, 视频, 音频, 晚安吧, 个人中心和定时
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.iv_main_news).setOnClickListener(this);
		findViewById(R.id.iv_main_photo).setOnClickListener(this);
		findViewById(R.id.iv_main_video).setOnClickListener(this);
		findViewById(R.id.iv_main_radio).setOnClickListener(this);
		findViewById(R.id.iv_main_bar).setOnClickListener(this);
		findViewById(R.id.iv_main_usercenter).setOnClickListener(this);
		findViewById(R.id.tv_main_clock).setOnClickListener(this);
	}

	/**
	 * Page start and resume are paired with the page end and pause calls in onPause, so each visit
	 * to this page opens and closes one record.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("主页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("主页");
		MobclickAgent.onPause(this);
	}

	/**
	 * An id with no case does nothing. A new entry needs both a setOnClickListener call in
	 * onCreate and a case here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_main_news:
			IntentUtil.startActivity(this, TopNewsActivity.class);
			break;
		case R.id.iv_main_photo:
			IntentUtil.startActivity(this, ImageActivity.class);
			break;
		case R.id.iv_main_video:
			IntentUtil.startActivity(this, VideoActivity.class);
			break;
		case R.id.iv_main_radio:
			IntentUtil.startActivity(this, RadioActivity.class);
			break;
		case R.id.iv_main_bar:
			IntentUtil.startActivity(this, NightBarActivity.class);
			break;
		case R.id.iv_main_usercenter:
			IntentUtil.startActivity(this, UserCenterActivity.class);
			break;
		case R.id.tv_main_clock:
			IntentUtil.startActivity(this, TimeActivity.class);
			break;
		}
	}
}
