/*
 * Base screen for sleep-record pages. onCreateView reads the "user" preferences and the screen
 * height, inflates one layout, then binds a list, a loading view and a not-open view into
 * protected fields for subclasses to use after calling super.
 */
package com.pelvano.weipillow.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvano.weipillow.R;
import com.pelvano.weipillow.utils.BaseUtil;

public class BaseSleepRecordFragment extends Fragment {

    protected View view;
    protected View llLoading;
    protected View tvNoOpen;
    protected int screenHeight;
    protected SharedPreferences userSP;
    protected ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userSP = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        screenHeight = BaseUtil.getScreenHeight(getActivity());
        // Inflating with a null parent means the root's XML layout parameters are not applied
        // here.
        view = inflater.inflate(R.layout.fragment_base_sleep_record, null);
        initView();
        return view;
    }

    /**
     * Needs view to be inflated first; both views start hidden so each subclass decides which one
     * to show.
     */
    private void initView() {
        mListView = (ListView) view.findViewById(R.id.lv_base_sleep_record);
        llLoading = view.findViewById(R.id.ll_loading);
        llLoading.setVisibility(View.GONE);
        tvNoOpen = view.findViewById(R.id.tv_noopen);
        tvNoOpen.setVisibility(View.GONE);
    }

}
