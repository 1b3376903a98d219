/*
 * Lists night-bar posts, with pull-to-refresh, paged loading and a post button that requires
 * login. getData fetches the first page and replaces dataList, while onLoadMore asks for page + 1
 * and appends. Both go through parsePosts, which returns null on any failure. A receiver
 * registered in onCreate and unregistered in onDestroy reloads the first page when a post is sent.
 */
package com.pelvano.weipillow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.adapter.NightBarAdapter;
import com.pelvano.weipillow.bean.NightBarPostData;
import com.pelvano.weipillow.global.ConstantValues;
import com.pelvano.weipillow.utils.HttpUtil;
import com.pelvano.weipillow.utils.IntentUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 晚安吧: 帖子列表, 下拉刷新, 上拉加载更多, 发帖
 */
public class NightBarActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

	private List<NightBarPostData> dataList = new ArrayList<NightBarPostData>();
	private NightBarAdapter adapter;
	private View llLoading;
	/**
	 * Number of the last page merged into dataList. It starts at 1 because getData loads the first
	 * page.
	 */
	private int page = 1;
	private RefreshReceiver refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nightbar);

		((TextView) findViewById(R.id.tv_title_bar)).setText("晚安吧");
		findViewById(R.id.iv_title_back).setOnClickListener(this);
		findViewById(R.id.fl_send_post).setOnClickListener(this);
		llLoading = findViewById(R.id.ll_loading);
		((PullToRefreshLayout) findViewById(R.id.refresh_layout_nightbar)).setOnRefreshListener(this);
		PullableListView mListView = (PullableListView) findViewById(R.id.refresh_listview_nightbar);
		adapter = new NightBarAdapter(this, dataList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		// 发帖成功后SendPostActivity发出广播, 收到后重新加载
		refreshReceiver = new RefreshReceiver();
		// The receiver lives from onCreate to onDestroy, so a post sent while this activity is in
		// the background still triggers a reload.
		registerReceiver(refreshReceiver, new IntentFilter("com.pelvano.refresh.nightbar"));

		// Null means no pull gesture is in progress, so onFinish only hides the loading view.
		getData(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("晚安吧");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("晚安吧");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate. Without it the receiver would stay
		// registered after this activity is gone.
		unregisterReceiver(refreshReceiver);
	}

	/**
	 * 加载第一页, 完成后结束下拉刷新
	 */
	private void getData(final PullToRefreshLayout pullToRefreshLayout) {
		HttpUtil.get(ConstantValues.NIGHTBAR_MAIN_URL, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				llLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				List<NightBarPostData> posts = parsePosts(responseBody);
				if (posts != null) {
					// Resetting page here makes load-more continue from page 2 after a refresh,
					// however many pages were loaded before.
					page = 1;
					dataList.clear();
					dataList.addAll(posts);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFinish() {
				llLoading.setVisibility(View.GONE);
				if (pullToRefreshLayout != null) {
					// Ends the pull animation after success or failure alike.
					pullToRefreshLayout.refreshFinish(0);
				}
			}
		});
	}

	/**
	 * Returns the posts array for errorCode "0". It returns null for an empty body, for a non-zero
	 * code (after a toast of errorMsg) and for a parse exception. Callers treat null as failure
	 * and an empty list as no more data.
	 */
	private List<NightBarPostData> parsePosts(String responseBody) {
		try {
			if (!TextUtils.isEmpty(responseBody)) {
				JSONObject object = JSON.parseObject(responseBody);
				if ("0".equals(object.getString("errorCode"))) {
					return JSON.parseArray(object.getString("posts"), NightBarPostData.class);
				}
				Toast.makeText(this, object.getString("errorMsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		getData(pullToRefreshLayout);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page + 1));
		HttpUtil.get(ConstantValues.NIGHTBAR_MAIN_URL_MORE, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				List<NightBarPostData> posts = parsePosts(responseBody);
				// page advances only when posts arrive, so a failed page is asked for again on the
				// next pull. Example: with page 2 loaded, a pull asks for page 3. If page 3 is
				// empty, the toast shows and page stays 2.
				if (posts != null && posts.size() > 0) {
					page++;
					dataList.addAll(posts);
					adapter.notifyDataSetChanged();
				} else if (posts != null) {
					Toast.makeText(NightBarActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
				// This request does not use the loading view. Only the layout's load-more state is
				// ended, after success or failure.
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.fl_send_post:
			// A missing stored id counts as logged out. Login is started for a result with request
			// code 0.
			if (TextUtils.isEmpty(userSP.getString("id", ""))) {
				Toast.makeText(this, "请您先登录哦", Toast.LENGTH_SHORT).show();
				IntentUtil.startActivityForResult(this, LoginActivity.class, 0);
			} else {
				IntentUtil.startActivity(this, SendPostActivity.class);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, TopicPostActivity.class);
		// The whole post object is passed as a Serializable extra.
		intent.putExtra("nightBarData", dataList.get(position));
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
	}

	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast on the refresh action reloads the first page, dropping pages added by
			// load-more.
			getData(null);
		}
	}
}
