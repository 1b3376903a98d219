/*
 * Shows one night-bar post, passed in as the serializable extra "nightBarData", as a list header
 * above the post's comments. initHeader fills the avatar, name, trimmed date, title, content and
 * up to three photos from the post itself. getData empties the list, resets the host-only toggle
 * and fetches every comment for the post's tid. The host-only button queries the same endpoint
 * with the author's id added. Returning from login, the comment floor screen or the write-comment
 * screen always reloads through getData.
 */
package com.pelvano.weipillow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.adapter.TopicPostAdapter;
import com.pelvano.weipillow.bean.CommentData;
import com.pelvano.weipillow.bean.CommonData;
import com.pelvano.weipillow.bean.NightBarPostData;
import com.pelvano.weipillow.utils.BaseUtil;
import com.pelvano.weipillow.utils.HttpUtil;
import com.pelvano.weipillow.utils.IntentUtil;
import com.pelvano.weipillow.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 主题贴子
 * 
 */
public class TopicPostActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListView;
	/**
	 * Every request sends this post's tid, and the header reads all of its fields.
	 */
	private NightBarPostData nightBarData;
	/**
	 * The adapter is built on this same list object, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<CommentData> dataList = new ArrayList<CommentData>();
	private TopicPostAdapter adapter;
	private View llLoading;
	private int screenWidth;
	private TextView tvSeeHost;
	/**
	 * 是否只看楼主
	 */
	private boolean isSeeHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before initView runs, because initHeader sizes the photo views from it.
		screenWidth = BaseUtil.getScreenWidth(this);
		setContentView(R.layout.activity_topic_post);
		nightBarData = (NightBarPostData) getIntent().getSerializableExtra("nightBarData");
		// Without the extra, the screen closes at once and no views or requests are set up.
		if (nightBarData == null) {
			finish();
		} else {
			initView();
			getData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name passed to onPageStart must match the one passed to onPageEnd in onPause.
		MobclickAgent.onPageStart("主题帖"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("主题帖");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title_bar)).setText("主题帖");
		TextView tvRight = (TextView) findViewById(R.id.tv_title_right);
		tvRight.setOnClickListener(this);
		tvRight.setText("举报");
		// Hidden, so its click case never fires.
		tvRight.setVisibility(View.GONE);
		findViewById(R.id.iv_title_back).setOnClickListener(this);
		View headerView = View.inflate(this, R.layout.activity_topic_post_header, null);
		initHeader(headerView);
		mListView = (ListView) findViewById(R.id.lv_topic_post);
		// The header takes list position 0, which shifts every comment's position by one; it is
		// added before setAdapter, as older platform versions require.
		mListView.addHeaderView(headerView);
		adapter = new TopicPostAdapter(dataList, this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		llLoading = findViewById(R.id.ll_loading);
		findViewById(R.id.ll_write_comment).setOnClickListener(this);
		findViewById(R.id.ll_see_host).setOnClickListener(this);
		tvSeeHost = (TextView) findViewById(R.id.tv_see_host);
		isSeeHost = false;
	}

	/**
	 * 初始化头部
	 * 
	 */
	private void initHeader(View headerView) {
		CircleImageView ivUserIcon = (CircleImageView) headerView.findViewById(R.id.iv_user_icon);
		TextView tvUserName = (TextView) headerView.findViewById(R.id.tv_user_name);
		TextView tvPostTime = (TextView) headerView.findViewById(R.id.tv_post_time);
		TextView tvpostTitle = (TextView) headerView.findViewById(R.id.tv_post_title);
		TextView tvPostcontent = (TextView) headerView.findViewById(R.id.tv_post_content);
		ImageView ivPic1 = (ImageView) headerView.findViewById(R.id.iv_post_pic1);
		ImageView ivPic2 = (ImageView) headerView.findViewById(R.id.iv_post_pic2);
		ImageView ivPic3 = (ImageView) headerView.findViewById(R.id.iv_post_pic3);
		// All three photo views start hidden, are sized as screen-wide squares, and are shown only
		// for as many photos as the post has.
		ivPic1.setVisibility(View.GONE);
		ivPic2.setVisibility(View.GONE);
		ivPic3.setVisibility(View.GONE);
		// 设置宽度自适应
		ivPic1.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
		ivPic2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
		ivPic3.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
		String picUrl = nightBarData.getUser_pic_url();
		// With no avatar path, the default image is shown and no click listener is attached, so
		// the avatar does nothing.
		if (TextUtils.isEmpty(picUrl)) {
			ivUserIcon.setImageResource(R.drawable.user_center);
		} else {
			// The default avatar shows while the image loads and stays if the load fails.
			picasso.load("http://api.sleepapp.example/data/user_head_img/" + picUrl).placeholder(R.drawable.user_center).error(R.drawable.user_center).into(ivUserIcon);
			ivUserIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String userName = nightBarData.getUser_login_name();
					String userPicUrl = nightBarData.getUser_pic_url();
					Intent intent = new Intent(TopicPostActivity.this, UserCenterActivity.class);
					String uid = userSP.getString("id", "");
					// The "from" extra marks whether the poster is the signed-in user, whose id is
					// kept in userSP.
					if (nightBarData.getPost_author().equals(uid)) {
						intent.putExtra("from", "main");
					} else {
						intent.putExtra("from", "nightbar");
					}
					intent.putExtra("post_author", nightBarData.getPost_author());
					intent.putExtra("userName", userName);
					intent.putExtra("userPicUrl", userPicUrl);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
				}
			});
		}
		String userName = nightBarData.getUser_login_name();
		if (TextUtils.isEmpty(userName)) {
			// An empty login name falls back to a fixed label.
			tvUserName.setText("管理员");
		} else {
			tvUserName.setText(userName);
		}
		String date = nightBarData.getPost_date();
		if (TextUtils.isEmpty(date)) {
			tvPostTime.setVisibility(View.GONE);
		} else {
			// Keeps the text after the first dash and before the last colon, so yyyy-MM-dd
			// HH:mm:ss becomes MM-dd HH:mm. A date with no colon, or whose last colon precedes its
			// first dash, makes substring throw.
			int indexOf = date.indexOf("-");
			int lastIndexOf = date.lastIndexOf(":");
			date = date.substring(indexOf + 1, lastIndexOf);
			tvPostTime.setText(date);
		}

		String title = nightBarData.getPost_title();
		tvpostTitle.setText(title);
		String content = nightBarData.getPost_content();
		tvPostcontent.setText(content);
		// smeta is a JSON string whose "photo" field holds an array of objects with a url each.
		String smeta = nightBarData.getSmeta();
		if (!TextUtils.isEmpty(smeta)) {
			JSONObject parseObject = JSON.parseObject(smeta);
			String photo = parseObject.getString("photo");
			if (!TextUtils.isEmpty(photo)) {
				List<CommonData> parseArray = JSON.parseArray(photo, CommonData.class);
				// Shows one photo view per entry, filled in list order.
				switch (parseArray.size()) {
				case 3:
					ivPic1.setVisibility(View.VISIBLE);
					picasso.load("http://api.sleepapp.example/data/upload/" + parseArray.get(0).getUrl()).placeholder(R.drawable.moren).error(R.drawable.moren)
							.into(ivPic1);
					ivPic2.setVisibility(View.VISIBLE);
					picasso.load("http://api.sleepapp.example/data/upload/" + parseArray.get(1).getUrl()).placeholder(R.drawable.moren).error(R.drawable.moren)
							.into(ivPic2);
					ivPic3.setVisibility(View.VISIBLE);
					picasso.load("http://api.sleepapp.example/data/upload/" + parseArray.get(2).getUrl()).placeholder(R.drawable.moren).error(R.drawable.moren)
							.into(ivPic3);
					break;

				case 2:
					ivPic1.setVisibility(View.VISIBLE);
					picasso.load("http://api.sleepapp.example/data/upload/" + parseArray.get(0).getUrl()).placeholder(R.drawable.moren).error(R.drawable.moren)
							.into(ivPic1);
					ivPic2.setVisibility(View.VISIBLE);
					picasso.load("http://api.sleepapp.example/data/upload/" + parseArray.get(1).getUrl()).placeholder(R.drawable.moren).error(R.drawable.moren)
							.into(ivPic2);
					break;
				case 1:
					ivPic1.setVisibility(View.VISIBLE);
					picasso.load("http://api.sleepapp.example/data/upload/" + parseArray.get(0).getUrl()).placeholder(R.drawable.moren).error(R.drawable.moren)
							.into(ivPic1);
					break;

				// No photos, or more than three, leave every photo view hidden.
				default:
					break;
				}
			}

		}

	}

	private void getData() {
		// The old comments are cleared before the request and again when the reply arrives, so the
		// reply replaces the list rather than adding to it. The full list shows, so the host-only
		// filter is off.
		if (dataList != null || dataList.size() != 0) {
			dataList.clear();
		}
		// Notifying right after the clear empties the visible list while the request runs.
		adapter.notifyDataSetChanged();
		tvSeeHost.setText("只看楼主");
		isSeeHost = false;
		RequestParams params = new RequestParams();
		// Without a user_id, the endpoint returns every comment on the post.
		params.put("post_id", nightBarData.getTid());
		HttpUtil.get("http://api.sleepapp.example/index.php?m=list&a=singleGoodnightPost", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// Shown while the full-list request runs and hidden in onFinish.
				llLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				// On failure the list stays empty; only the loading view is hidden.
				super.onFailure(statusCode, headers, responseBody, e);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				try {
					if (!TextUtils.isEmpty(responseBody)) {
						JSONObject parseObject = JSON.parseObject(responseBody);
						String code = parseObject.getString("errorCode");
						// Any other errorCode leaves the list empty and shows no message, unlike
						// the host-only request.
						if ("0".equals(code)) {
							String comments = parseObject.getString("comments");
							dataList.clear();
							dataList.addAll(JSON.parseArray(comments, CommentData.class));
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					// Malformed JSON ends up here and leaves the list as it was.
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				// Runs after success or failure alike.
				llLoading.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_write_comment:
			//填写留言
			if (TextUtils.isEmpty(userSP.getString("id", ""))) {
				Toast.makeText(this, "请您先登录哦", Toast.LENGTH_SHORT).show();
				// Request code 0, so coming back from login reloads the comments.
				IntentUtil.startActivityForResult(this, LoginActivity.class, 0);
			} else {
				Intent intent = new Intent(this, WriteCommentActivity.class);
				intent.putExtra("key", nightBarData.getTid());
				intent.putExtra("from", "nightbar");
				// Request code 1; coming back reloads the list so a new comment appears.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
			}
			break;
		case R.id.ll_see_host:
			//只看楼主
			if (!isSeeHost) {
				tvSeeHost.setText("取消只看楼主");
				isSeeHost = true;
				RequestParams params = new RequestParams();
				params.put("post_id", nightBarData.getTid());
				// Adding the author's id limits the reply to the host's own comments.
				params.put("user_id", nightBarData.getPost_author());
				HttpUtil.get("http://api.sleepapp.example/index.php?m=list&a=singleGoodnightPost", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {
						try {
							if (!TextUtils.isEmpty(responseBody)) {
								JSONObject parseObject = JSON.parseObject(responseBody);
								String code = parseObject.getString("errorCode");
								if ("0".equals(code)) {
									String comments = parseObject.getString("comments");
									if (dataList != null || dataList.size() > 0) {
										dataList.clear();
									}
									dataList.addAll(JSON.parseArray(comments, CommentData.class));
									adapter.notifyDataSetChanged();
								} else {
									// A non-zero errorCode shows the server's errorMsg instead of
									// changing the list.
									String msg = parseObject.getString("errorMsg");
									Toast.makeText(TopicPostActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				// Turning the filter off reloads the full comment list, and getData shows it off.
				getData();
			}
			break;
		case R.id.iv_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//打开回复列表
		if (position > 0 && TextUtils.isEmpty(userSP.getString("id", ""))) {
			Toast.makeText(this, "请您先登录哦", Toast.LENGTH_SHORT).show();
			IntentUtil.startActivityForResult(this, LoginActivity.class, 0);
		} else if (position > 0 && !TextUtils.isEmpty(userSP.getString("id", ""))) {
			// Undoes the header offset: the first comment sits at position 1 and index 0.
			CommentData commentData = dataList.get(position - 1);
			Intent intent = new Intent(this, CommentFloorActivity.class);
			// The position passed on still counts the header.
			intent.putExtra("position", position);
			intent.putExtra("commentData", commentData);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored, so even a cancelled login or comment screen reloads the full list
		// and resets the host-only toggle.
		switch (requestCode) {
		case 0:
			// 重新加载数据
			dataList.clear();
			getData();
			break;
		case 1:
			// 重新加载数据
			dataList.clear();
			getData();
			break;
		default:
			break;
		}
	}
}
