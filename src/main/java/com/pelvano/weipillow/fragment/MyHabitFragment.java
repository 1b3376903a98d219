/*
 * Shows the shared sleep-record layout with no list content and the not-open view visible. It also
 * marks the page start and end for Umeng analytics on resume and pause.
 */
package com.pelvano.weipillow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

/**
 * 我的习惯
 */
public class MyHabitFragment extends BaseSleepRecordFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View base = super.onCreateView(inflater, container, savedInstanceState);
		mListView.setAdapter(null);
		tvNoOpen.setVisibility(View.VISIBLE);
		return base;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onPause passes the same label to onPageEnd so the two calls pair up as one page visit.
		MobclickAgent.onPageStart("我的习惯页");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的习惯页");
	}
}
