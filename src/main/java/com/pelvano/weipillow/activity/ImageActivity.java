/*
 * Shows a paged list of image posts, loads more rows on pull-up and opens a post's photos on tap.
 * onCreate binds the views, then pullToRefresh fetches page 1 and builds the adapter around
 * dataList. loadMore later appends further pages to that same list and notifies the adapter, so it
 * relies on the first page having arrived. Both requests share page: the first resets it to 1, and
 * each load-more advances it and steps it back if the request or its parsing fails. A tapped row
 * hands its smeta string to ImageDetailActivity.
 */
package com.pelvano.weipillow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.adapter.ImageAdapter;
import com.pelvano.weipillow.bean.ImageData;
import com.pelvano.weipillow.utils.DensityUtil;
import com.pelvano.weipillow.utils.HttpUtil;

import java.util.List;

import org.apache.http.Header;

/**
 * 图片
 */
public class ImageActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected static final String TAG = "ImageActivity";
	private boolean isFirstIn = true;

	private TextView tvTitle;
	private PullToRefreshLayout ptrl;
	private PullableListView mListView;

	private View pbLoading;

	private ImageAdapter adapter;

	/**
	 * Number of the last page requested; it starts at 1 and is sent as the page query parameter.
	 */
	private int page = 1;
	/**
	 * Filled by the first-page request and appended to by load-more; onItemClick reads from it by
	 * position.
	 */
	private List<ImageData> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_news);

		initView();

		pullToRefresh();
	}

	/**
	 * 第一次刷新
	 */
	private void pullToRefresh() {
		// Restarting at 1 makes later load-more calls count on from the first page.
		page = 1;
		HttpUtil.get("http://api.sleepapp.example/index.php?m=list&a=posts&cid=16&count=2&page=" + page,
				new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				pbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					// The body is a JSON object whose posts field holds the array; bad JSON or a
					// missing field lands in the catch and leaves the list as it was.
					String posts = JSON.parseObject(response).getString("posts");
					dataList = JSON.parseArray(posts, ImageData.class);
					// A new adapter replaces any earlier one, so this request sets the list's
					// contents rather than adding to them.
					adapter = new ImageAdapter(ImageActivity.this, dataList);
					mListView.setAdapter(adapter);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				pbLoading.setVisibility(View.GONE);

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("图片页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("图片页");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		pbLoading = findViewById(R.id.pb_image);

		tvTitle = (TextView) findViewById(R.id.tv_title_bar);
		tvTitle.setText("图片");
		findViewById(R.id.iv_title_back).setOnClickListener(this);

		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
		ptrl.setOnRefreshListener(this);

		mListView = (PullableListView) findViewById(R.id.refresh_listview_news);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		}

	}

	/**
	 * Closes the pull-down header at once with result 0; the list keeps its current items.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 刷新完成
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Waits 500 ms on the main thread before requesting the next page.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadMore(pullToRefreshLayout);
			}
		}, 500);
	}

	/**
	 * 加载更多
	 */
	protected void loadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Advanced before the request so that the URL asks for the next page, e.g. 1 becomes 2.
		page++;
		HttpUtil.get("http://api.sleepapp.example/index.php?m=list&a=posts&cid=16&count=2&page=" + page,
				new JsonHttpResponseHandler() {

			private int tempPage;

			@Override
			public void onStart() {
				pbLoading.setVisibility(View.VISIBLE);
				// Keeps the page number this request asked for, so that a failure can step back
				// from it.
				tempPage = page;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Rolls back one page: tempPage 2 sets page to 1, so the next pull-up asks for
				// page 2 again.
				page = --tempPage;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					String posts = JSON.parseObject(response).getString("posts");
					dataList.addAll(JSON.parseArray(posts, ImageData.class));
					adapter.notifyDataSetChanged();
					// Scrolls 50 dp over 100 ms so that some newly appended rows come into view.
					mListView.smoothScrollBy(DensityUtil.dip2px(ImageActivity.this, 50), 100);
				} catch (Exception e) {
					e.printStackTrace();
					page = --tempPage;
				}
			}

			@Override
			public void onFinish() {
				pbLoading.setVisibility(View.GONE);
				// Ends the pull-up footer whether the request succeeded or not.
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
		ImageData imageData = dataList.get(position);
		Intent intent = new Intent(this, ImageDetailActivity.class);
		intent.putExtra("smeta", imageData.getSmeta());
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
	}
}
