/*
 * Signs a user in with name and password and returns the account to the caller. Tapping the login
 * button posts both fields. When errorCode is "0", the first entry of members is saved into userSP
 * as id, userName and userPicUrl, the same values are sent back through setResult, and the screen
 * closes. Any other code shows the server's errorMsg. The right-hand title action opens
 * registration instead.
 */
package com.pelvano.weipillow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.bean.UserData;
import com.pelvano.weipillow.utils.HttpUtil;
import com.pelvano.weipillow.utils.IntentUtil;
import com.pelvano.weipillow.view.CircleImageView;

import org.apache.http.Header;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private String from;
	/**
	 * Created once and reused for every login tap; each tap puts both fields again before posting.
	 */
	private RequestParams param;

	private CircleImageView ivAvater;
	private TextView tvUserName;
	private EditText edUserName;
	private EditText edPwd;
	private View llLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		from = getIntent().getStringExtra("key");
		param = new RequestParams();

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("登录页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录页");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title_bar)).setText("登录");
		TextView tvRight = (TextView) findViewById(R.id.tv_title_right);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setOnClickListener(this);
		tvRight.setText("注册");
		findViewById(R.id.iv_title_back).setOnClickListener(this);

		ivAvater = (CircleImageView) findViewById(R.id.iv_login_avarter);
		tvUserName = (TextView) findViewById(R.id.tv_login_name);
		edUserName = (EditText) findViewById(R.id.et_login_name);
		edPwd = (EditText) findViewById(R.id.et_login_pwd);
		findViewById(R.id.tv_login).setOnClickListener(this);

		llLoading = findViewById(R.id.ll_loading);
		// Stays hidden until a request starts; onStart shows it and onFinish hides it again after
		// success or failure.
		llLoading.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.tv_login:
			// Both fields are sent exactly as typed, empty strings included; the server decides
			// whether they are valid.
			param.put("user_name", edUserName.getText().toString());
			param.put("user_pass", edPwd.getText().toString());

			HttpUtil.post("http://api.sleepapp.example/index.php?m=list&a=doLogin", param, new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					llLoading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					try {
						if (!TextUtils.isEmpty(response)) {
							JSONObject send = JSON.parseObject(response);
							String code = send.getString("errorCode");
							if ("0".equals(code)) {
								String members = send.getString("members");
								// Only the first member is used; an empty array makes get(0)
								// throw, and the catch below absorbs that so the screen stays
								// open.
								UserData userData = JSON.parseArray(members, UserData.class).get(0);
								String id = userData.getID();
								String userName = userData.getUser_login_name();
								String userPicUrl = userData.getUser_pic_url();
								// Other screens read these keys back; InNightBarActivity, for
								// instance, uses the stored "id" when it is given no user.
								userSP.edit().putString("id", id).commit();
								userSP.edit().putString("userName", userName).commit();
								userSP.edit().putString("userPicUrl", userPicUrl).commit();
								Intent intent = new Intent(LoginActivity.this,UserCenterActivity.class);
								intent.putExtra("id", id);
								intent.putExtra("userName", userName);
								intent.putExtra("userPicUrl", userPicUrl);
								// Result code 0 carries the account fields, so the caller can
								// update without rereading userSP.
								setResult(0,intent);
								finish();
								// Applied right after finish so that the slide animations replace
								// the default exit transition.
								overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							} else {
								String msg = send.getString("errorMsg");
								Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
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

			break;
		case R.id.tv_title_right:
			IntentUtil.startActivity(this, RegistActivity.class);
			break;
		}

	}
}
