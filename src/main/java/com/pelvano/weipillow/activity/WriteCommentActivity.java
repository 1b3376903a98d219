/*
 * Lets the user type a comment and posts it, together with the post id from the "key" extra and
 * the user id from userSP, to one of two endpoints chosen by the "from" extra. Empty text is
 * rejected with a toast before any request is made. When the server answers with errorCode "0", a
 * success toast is shown, a result code is set (1 for the nightbar endpoint, 0 for the other) and
 * the activity finishes. Any other code leaves the screen open with no message, while a network
 * failure or unparsable reply shows a "server busy" toast.
 */
package com.pelvano.weipillow.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.utils.HttpUtil;

import org.apache.http.Header;

public class WriteCommentActivity extends BaseActivity implements OnClickListener {

	private EditText etComment;
	/**
	 * "nightbar" selects the goodnight comment endpoint; any other value, including a missing
	 * extra, selects the general one.
	 */
	private String from;
	/**
	 * Taken from the "key" extra and sent as post_id.
	 */
	private String tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_comment);
		from = getIntent().getStringExtra("from");
		tid = getIntent().getStringExtra("key");
		initView();
	}
	
	public void onResume() {
	    super.onResume();
	    	
	    //友盟统计代码
	    MobclickAgent.onPageStart("写评论");	  
	    //友盟统计代码    
		MobclickAgent.onResume( this );
	}

	public void onPause() {
	    super.onPause();
	    	
	    //友盟统计代码    
	    MobclickAgent.onPageEnd("写评论");	    
	    //友盟统计代码    
	    MobclickAgent.onPause( this );	    
	 }

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar);
		tvTitle.setText("写评论");
		TextView tvRight = (TextView) findViewById(R.id.tv_title_right);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setOnClickListener(this);		
		tvRight.setText("发表");
		findViewById(R.id.iv_title_back).setOnClickListener(this);

		etComment = (EditText) findViewById(R.id.et_write_comment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.tv_title_right:
			String comment = etComment.getText().toString();
			// isEmpty is true only for null or zero length, so a comment made only of spaces is
			// still posted.
			if (TextUtils.isEmpty(comment)) {
				Toast.makeText(this, "内容不能为空哦", Toast.LENGTH_SHORT).show();
			} else {
				// 提交服务器
				String userId = userSP.getString("id", "");
				RequestParams params = new RequestParams();
				params.put("post_id", tid);
				params.put("content", etComment.getText().toString());
				
				// Calling equals on the literal avoids a NullPointerException when "from" is null.
				if ("nightbar".equals(from)) {
					// This endpoint takes the user id as user_id, while the other branch sends it
					// as uid.
					params.put("user_id", userId);
					HttpUtil.post("http://api.media.example/index.php?m=list&a=addGoodnightComment",
							params, new JsonHttpResponseHandler() {
								@Override
								public void onFailure(int statusCode, Header[] headers,	String responseBody, Throwable e) {
									Toast.makeText(WriteCommentActivity.this, "服务器忙，请稍后重试", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers, String responseBody) {
									try {
										if (!TextUtils.isEmpty(responseBody)) {
											String code = JSON.parseObject(responseBody).getString("errorCode");
											// Only errorCode "0" counts as success; any other code
											// leaves the activity open with no message.
											if ("0".equals(code)) {
												Toast.makeText(WriteCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
												// Result 1 marks a nightbar comment, letting the
												// caller tell it apart from the 0 set in the other
												// branch.
												setResult(1);
												finish();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(WriteCommentActivity.this, "服务器忙，请稍后重试", Toast.LENGTH_SHORT).show();
									}
								}
							});
				} else {
					params.put("uid", userId);
					// The general endpoint also needs post_table set to "comments".
					params.put("post_table", "comments");
					HttpUtil.post("http://api.media.example/index.php?m=list&a=addComments",
							params, new JsonHttpResponseHandler() {
								@Override
								public void onFailure(int statusCode, Header[] headers,	String responseBody, Throwable e) {
									Toast.makeText(WriteCommentActivity.this, "服务器忙，请稍后重试", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers, String responseBody) {
									try {
										if (!TextUtils.isEmpty(responseBody)) {
											String code = JSON.parseObject(responseBody).getString("errorCode");
											if ("0".equals(code)) {
												Toast.makeText(WriteCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
												setResult(0);
												finish();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(WriteCommentActivity.this, "服务器忙，请稍后重试", Toast.LENGTH_SHORT).show();
									}
								}
							});
				}

			}

			break;
		}
	}
}
