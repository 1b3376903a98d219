/*
 * Shows the shared sleep-record layout with an empty list and the not-open view visible, and
 * reports the page to Umeng analytics while it is on screen.
 */
package com.pelvano.weipillow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

/**
 * 平均记录
 */
public class AvgRecordFragment extends BaseSleepRecordFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View base = super.onCreateView(inflater, container, savedInstanceState);
		// Runs after the base has inflated and bound the views; clearing the adapter leaves the
		// list empty so only tvNoOpen shows.
		mListView.setAdapter(null);
		tvNoOpen.setVisibility(View.VISIBLE);
		return base;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("历史平均");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("历史平均");
	}
}
