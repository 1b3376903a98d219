/*
 * Shows the signed-in user's notifications in a list and opens the related post when one is
 * tapped. initView wires the back button and the list, then getData fetches the messages for the
 * uid stored in userSP and hands the parsed NotifyData list to a NotifyAdapter. Tapping a row
 * looks up its post_id in that same dataList, fetches the single post and starts TopicPostActivity
 * with the first post in the reply. Both requests show llLoading on start and hide it on finish,
 * whether the call succeeded or failed.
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
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.adapter.NotifyAdapter;
import com.pelvano.weipillow.bean.NightBarPostData;
import com.pelvano.weipillow.bean.NotifyData;
import com.pelvano.weipillow.utils.HttpUtil;

import java.util.List;

import org.apache.http.Header;

public class NotifyActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Set only by a successful getData response; onItemClick indexes into it by row position, so
	 * rows can only exist once it is filled.
	 */
	private List<NotifyData> dataList;
	private NotifyAdapter adapter;
	private View llLoading;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);

		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title_bar)).setText("通知");
		llLoading = findViewById(R.id.ll_loading);

		findViewById(R.id.iv_title_back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_notify);
		// The list starts with no adapter; one is created on the first successful response.
		mListView.setAdapter(null);
		mListView.setOnItemClickListener(this);
		
		getData();
	}

	private void getData() {
		// Falls back to an empty uid when no id is stored, and that empty value is still sent in
		// the query.
		String uid = userSP.getString("id", "");
		String url = "http://api.sleepapp.example/index.php?m=list&a=queryMessageByUid&uid="
				+ uid;
		HttpUtil.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				llLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(NotifyActivity.this, "服务器忙请稍后重试", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					// An empty body is ignored without a message; parse errors or missing fields
					// land in the catch below, leaving the list as it was.
					if (!TextUtils.isEmpty(responseString)) {
						JSONObject object = JSON.parseObject(responseString);
						String code = object.getString("errorCode");
						// Only an errorCode of "0" counts as success; any other value shows the
						// server's errorMsg as a toast.
						if ("0".equals(code)) {
							String comments = object.getString("comment_positon");
							dataList = JSON.parseArray(comments, NotifyData.class);
							// The first response creates the adapter and attaches it to the list;
							// later responses only call notifyDataSetChanged on that existing
							// adapter.
							if (adapter == null) {
								adapter = new NotifyAdapter(NotifyActivity.this,dataList);
								mListView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							String msg = object.getString("errorMsg");
							Toast.makeText(NotifyActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				llLoading.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is the row index, which matches dataList because the adapter was built from it.
		NotifyData data = dataList.get(position);
		String url = "http://api.sleepapp.example/index.php?m=list&a=singleGoodnightPost&post_id="+data.getPost_id();
		HttpUtil.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				llLoading.setVisibility(View.VISIBLE);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString) {
				Toast.makeText(NotifyActivity.this, "服务器忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					if (!TextUtils.isEmpty(responseString)){
						JSONObject object = JSON.parseObject(responseString);
						String code = object.getString("errorCode");
						if ("0".equals(code)) {
							String post = object.getString("post");
							List<NightBarPostData> postDatas = JSON.parseArray(post, NightBarPostData.class);
							// Only the first element of the post array is used; an empty array
							// throws here and the catch swallows it, so nothing opens.
							NightBarPostData data = postDatas.get(0);
							
							Intent intent = new Intent(NotifyActivity.this,TopicPostActivity.class);
							// TopicPostActivity reads the post under the "nightBarData" key.
							intent.putExtra("nightBarData", data);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
						}else{
							String errorMsg = object.getString("errorMsg");
							Toast.makeText(NotifyActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				llLoading.setVisibility(View.GONE);
			}
			
		});
	}
}
