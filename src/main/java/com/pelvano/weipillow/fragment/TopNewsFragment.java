/*
 * Shows the top-news list: onCreateView creates an insertion-ordered map of post groups, passes it
 * to TopNewsAdapter along with the host activity's view pager, and starts the first fetch. Both
 * getData variants send the current offset to the top-news endpoint. Each parses the "postsGroup"
 * array into the shared map by group position and tells the adapter to redraw. A loading view is
 * shown in onStart and hidden in onFinish. The PullToRefreshLayout variant also ends the layout's
 * load-more state and, on failure, moves offset back relative to its value when the request
 * started. onResume and onPause bracket an analytics page view.
 */
package com.pelvano.weipillow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.activity.TopNewsActivity;
import com.pelvano.weipillow.adapter.TopNewsAdapter;
import com.pelvano.weipillow.global.ConstantValues;
import com.pelvano.weipillow.utils.HttpUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 头条fragment
 * 
 */
public class TopNewsFragment extends BaseNewsFragment{
	protected static final String TAG = "TopNewsFragment";
	/**
	 * Paging value sent as the "offset" query parameter; it starts at 0, and in this class only
	 * the pull-to-refresh failure paths assign it.
	 */
	private int offset = 0;
	/**
	 * Holds the response's "lastOffset" string; this class writes it but never reads it.
	 */
	private String totalCount;
	/**
	 * Keys are group positions within one response, so each response writes 0..n-1 over existing
	 * entries instead of appending, and higher keys left by a longer earlier response stay in
	 * place.
	 */
	private Map<Integer, JSONArray> dataMap;
	private TopNewsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View contentView = super.onCreateView(inflater, container, savedInstanceState);
		
		dataMap = new LinkedHashMap<Integer, JSONArray>();

		// The cast requires the host activity to be a TopNewsActivity, or a ClassCastException is
		// thrown here.
		adapter = new TopNewsAdapter(getActivity(), dataMap,((TopNewsActivity)getActivity()).getmViewPager());

		mListView.setAdapter(adapter);
		// The map and adapter must exist before this call, because the asynchronous success
		// callback writes to the map and notifies the adapter.
		getData();
		return contentView;
	}

	@Override
	public void onResume(){
		
		super.onResume();
		// This page name must match the onPageEnd call in onPause so the analytics session is
		// paired.
		MobclickAgent.onPageStart("今日头条");
	}
	
	@Override
	public void onPause(){
		
		super.onPause();
		MobclickAgent.onPageEnd("今日头条");
	}

	// 拉去头条的json数据
	private void getData() {

		RequestParams param = new RequestParams();
		param.put("offset", String.valueOf(offset));
		HttpUtil.get(ConstantValues.TOP_NEWS_URL, param, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {

				// 展示loading动画
				llLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
				
				// The callback can arrive after the fragment is detached, when getActivity returns
				// null, so the toast is skipped.
				if (getActivity() != null) {
					Toast. makeText(getActivity(), "服务器忙，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				try {

					if (response != null) {
						// A missing key makes getString throw JSONException; the catch below then
						// leaves the map unchanged.
						totalCount = response.getString("lastOffset");
						String postsGroup = response.getString("postsGroup");
						// The postsGroup string is reparsed with fastjson because the map and
						// adapter use fastjson arrays, not org.json ones.
						JSONArray jsonArray = JSON.parseArray(postsGroup);
						JSONArray innerJArr;
						for (int i = 0; i < jsonArray.size(); i++) {

							innerJArr = jsonArray.getJSONArray(i);
							// Example: a response with three groups writes keys 0, 1 and 2.
							dataMap.put(i, innerJArr);
						}

						// 通知适配器更新数据
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {

				// 隐藏loading动画
				llLoading.setVisibility(View.GONE);
			}
		});
	}
	
	// 拉去头条的json数据
	private void getData(final PullToRefreshLayout pullToRefreshLayout) {

		RequestParams param = new RequestParams();
			
		param.put("offset", String.valueOf(offset));
		HttpUtil.get(ConstantValues.TOP_NEWS_URL, param, new JsonHttpResponseHandler() {

			// Per-request copy of offset, so the failure paths compute from the value at request
			// start even if offset changes later.
			private int temOffset = 0;
			@Override
			public void onStart() {

				// 展示loading动画
				llLoading.setVisibility(View.VISIBLE);
				temOffset = offset;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
				
				// Example: if offset was 0 when the request started, it becomes -1.
				offset = temOffset - 1;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				try {

					if (response != null) {
						totalCount = response.getString("lastOffset");
						String postsGroup = response.getString("postsGroup");
						JSONArray jsonArray = JSON.parseArray(postsGroup);
						JSONArray innerJArr;
						for (int i = 0; i < jsonArray.size(); i++) {

							innerJArr = jsonArray.getJSONArray(i);
							dataMap.put(i, innerJArr);
						}

						// 通知适配器更新数据
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {

					e.printStackTrace();
					// A parse error sets offset the same way as a network failure.
					offset = temOffset - 1;
				}
			}

			@Override
			public void onFinish() {

				// 隐藏loading动画
				llLoading.setVisibility(View.GONE);
				// onFinish runs after both success and failure, so the load-more state always
				// ends.
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
	}
}
