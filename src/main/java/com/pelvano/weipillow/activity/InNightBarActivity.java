/*
 * Lists one user's night-bar posts and opens a tapped post. The "key" extra names the user. When
 * it is empty, the logged-in user's id from userSP is used instead and the title changes to match.
 * initView wraps dataList in the adapter first, so getData only has to append the parsed posts and
 * notify it. getData also depends on initView having set tvTitle and llLoading.
 */
package com.pelvano.weipillow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.adapter.InNightBarAdapter;
import com.pelvano.weipillow.bean.NightBarPostData;
import com.pelvano.weipillow.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 他/我的晚安吧
 */
public class InNightBarActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	private InNightBarAdapter adapter;
	private View llLoading;
	private String uid;
	private TextView tvTitle;
	/**
	 * Created up front so that the adapter built in initView shares it before any response
	 * arrives.
	 */
	private List<NightBarPostData> dataList = new ArrayList<NightBarPostData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_nightbar);

		// Empty or absent means the current user's own posts; any other value is another user's
		// id.
		uid = getIntent().getStringExtra("key");

		initView();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("他/我在晚安吧页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("他/我在晚安吧页");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title_bar);
		findViewById(R.id.iv_title_back).setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.lv_post);
		mListView.setOnItemClickListener(this);

		adapter = new InNightBarAdapter(InNightBarActivity.this, dataList);
		mListView.setAdapter(adapter);

		llLoading = findViewById(R.id.ll_loading);
	}

	/**
	 * 获取文章列表
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		if (TextUtils.isEmpty(uid)) {
			// Reads the id that LoginActivity stores; with none stored, an empty string is sent as
			// userid.
			params.put("userid", userSP.getString("id", ""));
			tvTitle.setText("我的晚安吧");
		} else {
			params.put("userid", uid);
			tvTitle.setText("他的晚安吧");
		}

		HttpUtil.get("http://api.sleepapp.example/index.php?m=list&a=queryGoodnightPosts&cid=26", params,
				new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				llLoading.setVisibility(View.GONE);
				Toast.makeText(InNightBarActivity.this, "服务器忙请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				llLoading.setVisibility(View.GONE);
				try {
					// An empty body is ignored, which leaves the list empty with the loading view
					// already hidden.
					if (!TextUtils.isEmpty(response)) {
						JSONObject send = JSON.parseObject(response);
						String code = send.getString("errorCode");
						// The server reports success as errorCode "0"; any other code shows its
						// errorMsg and leaves the list untouched.
						if ("0".equals(code)) {
							String posts = send.getString("posts");
							// Appends rather than replaces, so each call adds one batch of posts
							// to the list.
							dataList.addAll(JSON.parseArray(posts, NightBarPostData.class));
							adapter.notifyDataSetChanged();
						} else {
							String msg = send.getString("errorMsg");
							Toast.makeText(InNightBarActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NightBarPostData nightBarPostData = dataList.get(position);
		Intent intent = new Intent(InNightBarActivity.this, TopicPostActivity.class);
		// The post object travels as an intent extra, so NightBarPostData has to be serializable
		// or parcelable for this putExtra to accept it.
		intent.putExtra("nightBarData", nightBarPostData);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
	}
}
