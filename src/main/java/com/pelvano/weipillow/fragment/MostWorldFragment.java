/*
 * Loads grouped news posts into a map that a TopNewsAdapter reads, shown in the inherited list.
 * onCreateView builds the map and adapter, then calls getData. The callbacks of getData show the
 * loading view, parse the reply into the map, notify the adapter and hide the loading view. A
 * second getData overload sends an offset and also closes the pull-to-refresh load-more state.
 */
package com.pelvano.weipillow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.activity.TopNewsActivity;
import com.pelvano.weipillow.adapter.TopNewsAdapter;
import com.pelvano.weipillow.utils.HttpUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 最世界
 *
 */
public class MostWorldFragment extends BaseNewsFragment {

    protected static final String TAG = "TopNewsFragment";
    private TopNewsAdapter adapter;
    /**
     * Keys are group indexes 0, 1, 2 and so on from the reply; LinkedHashMap iterates them in
     * first-insertion order.
     */
    private Map<Integer, JSONArray> dataMap;
    /**
     * Holds the reply's lastOffset field as text.
     */
    private String totalCount;
    /**
     * Sent as the offset query parameter by the load-more request; starts at 1.
     */
    private int offset = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View base = super.onCreateView(inflater, container, savedInstanceState);
        dataMap = new LinkedHashMap<Integer, JSONArray>();
        // The cast throws ClassCastException unless the host activity is a TopNewsActivity.
        adapter = new TopNewsAdapter(getActivity(), dataMap, ((TopNewsActivity) getActivity()).getmViewPager());
        mListView.setAdapter(adapter);
        // Runs after the adapter is set, so the first reply has a list to refresh.
        getData();
        return base;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("最世界");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("最世界");
    }

    private void getData() {
        HttpUtil.get("http://api.news.example/index.php?m=list&a=dayPosts&cid=20", new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                llLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString) {
                super.onFailure(statusCode, headers, throwable, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response != null) {
                        // org.json getString throws if a key is missing; the catch below then logs
                        // it and the adapter is not notified.
                        totalCount = response.getString("lastOffset");
                        String postsGroup = response.getString("postsGroup");
                        JSONArray parseArray = JSON.parseArray(postsGroup);
                        // Each element of postsGroup must itself be an array, and entry i lands
                        // under key i, replacing any earlier entry. Example: a first reply of
                        // three groups fills keys 0 to 2, and a later reply of two groups replaces
                        // keys 0 and 1 but leaves key 2.
                        for (int i = 0; i < parseArray.size(); i++) {
                            JSONArray jsonArray = parseArray.getJSONArray(i);
                            dataMap.put(i, jsonArray);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // onFinish follows success or failure alike, so the loading view is hidden either
                // way.
                llLoading.setVisibility(View.GONE);
            }
        });
    }

    private void getData(final PullToRefreshLayout pullToRefreshLayout) {
        RequestParams param = new RequestParams();
        param.put("offset", Integer.valueOf(offset));
        // Same endpoint as getData(); only the offset parameter differs.
        HttpUtil.get("http://api.news.example/index.php?m=list&a=dayPosts&cid=20", param, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                llLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString) {
                super.onFailure(statusCode, headers, throwable, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response != null) {
                        totalCount = response.getString("lastOffset");
                        String postsGroup = response.getString("postsGroup");
                        JSONArray parseArray = JSON.parseArray(postsGroup);
                        for (int i = 0; i < parseArray.size(); i++) {
                            JSONArray jsonArray = parseArray.getJSONArray(i);
                            dataMap.put(i, jsonArray);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                llLoading.setVisibility(View.GONE);
                // Called in onFinish so the load-more indicator stops after a failure too.
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
    }
}
