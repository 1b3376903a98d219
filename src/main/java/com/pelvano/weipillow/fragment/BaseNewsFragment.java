/*
 * Base fragment whose view gives subclasses a ListView and a loading view to fill. The loading
 * view starts hidden.
 */
package com.pelvano.weipillow.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvano.weipillow.R;

/**
 * 阅读页三个标签共用的布局: 列表和加载框
 */
public class BaseNewsFragment extends Fragment {

	/**
	 * Both fields are null until onCreateView runs, so subclasses must not use them earlier.
	 */
	protected ListView mListView;
	protected View llLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_topnews_base, null);
		mListView = (ListView) view.findViewById(R.id.refresh_listview_base);
		llLoading = view.findViewById(R.id.ll_loading);
		llLoading.setVisibility(View.GONE);
		return view;
	}
}
