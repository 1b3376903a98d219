/*
 * Shows the users the signed-in user follows and opens a user's profile when a row is tapped.
 * onCreate wires the list to an inner adapter that reads straight from dataList, then getData
 * fetches the follow list with the stored user id. A good response replaces dataList in place and
 * notifies the adapter. The loading view is shown from request start until finish, whatever the
 * outcome.
 */
package com.pelvano.weipillow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.adapter.ViewHolder;
import com.pelvano.weipillow.bean.UserData;
import com.pelvano.weipillow.global.ConstantValues;
import com.pelvano.weipillow.utils.HttpUtil;
import com.pelvano.weipillow.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的关注
 */
public class MyFocusActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Backing list shared by the adapter and onItemClick. It is only changed inside onSuccess, so
	 * tapped positions match adapter positions.
	 */
	private List<UserData> dataList = new ArrayList<UserData>();
	private FocusAdapter adapter;
	private View llLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_focus);

		((TextView) findViewById(R.id.tv_title_bar)).setText("我的关注");
		findViewById(R.id.iv_title_back).setOnClickListener(this);
		llLoading = findViewById(R.id.ll_loading);
		ListView mListView = (ListView) findViewById(R.id.lv_focus);
		adapter = new FocusAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的关注");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的关注");
		MobclickAgent.onPause(this);
	}

	private void getData() {
		RequestParams params = new RequestParams();
		// When no id is stored, the default empty string is sent as user_id.
		params.put("user_id", userSP.getString("id", ""));
		HttpUtil.get(ConstantValues.FOLLOWS_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				llLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				try {
					if (!TextUtils.isEmpty(responseBody)) {
						JSONObject object = JSON.parseObject(responseBody);
						// Only errorCode "0" counts as success. Any other code shows the server's
						// errorMsg and leaves the current list as it was.
						if ("0".equals(object.getString("errorCode"))) {
							// Clear then addAll keeps the same list instance the adapter reads, so
							// notifyDataSetChanged picks up the new rows.
							dataList.clear();
							dataList.addAll(JSON.parseArray(object.getString("follows"), UserData.class));
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(MyFocusActivity.this, object.getString("errorMsg"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// Parse failures are only logged. The user sees no message.
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, hiding the loading view either way.
				llLoading.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_title_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserData user = dataList.get(position);
		Intent intent = new Intent(this, UserCenterActivity.class);
		// UserCenterActivity receives the followed user's id under post_author, plus the name and
		// avatar path shown in this row.
		intent.putExtra("from", "nightbar");
		intent.putExtra("post_author", user.getID());
		intent.putExtra("userName", user.getUser_login_name());
		intent.putExtra("userPicUrl", user.getUser_pic_url());
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
	}

	/**
	 * Adapter with no data of its own: count and items come straight from the outer dataList.
	 */
	private class FocusAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered. ViewHolder caches child
			// lookups in the row's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(MyFocusActivity.this, R.layout.list_item_layout, null);
			}
			UserData user = dataList.get(position);
			TextView tvName = ViewHolder.get(convertView, R.id.user_name);
			CircleImageView ivAvatar = ViewHolder.get(convertView, R.id.user_avatar);
			tvName.setText(user.getUser_login_name());
			// The avatar URL is HEAD_URL plus the user's picture path. The user_center image shows
			// while loading and after a failed load.
			picasso.load(ConstantValues.HEAD_URL + user.getUser_pic_url())
					.placeholder(R.drawable.user_center)
					.error(R.drawable.user_center).into(ivAvatar);
			return convertView;
		}
	}
}
