/*
 * Registers an account: a tap posts the entered name, password and a fixed status of "1" through
 * HttpUtil, showing the loading view and disabling the button until the request ends. When the
 * reply's errorCode is "0", the nested user_reg_info object supplies the id, user id, login name
 * and picture URL, which are stored in userSP before returning to UserCenterActivity. Any other
 * code shows the server's errorMsg.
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
import com.pelvano.weipillow.utils.HttpUtil;
import com.pelvano.weipillow.utils.IntentUtil;

import org.apache.http.Header;

public class RegistActivity extends BaseActivity implements View.OnClickListener{

	private static final String REGISTER_URL = "http://api.sleepradio.example/index.php?m=list&a=register";

	private EditText edName;
	private EditText edPwd;
	private View tvRegist;
	private View llLoading;
	/**
	 * One RequestParams object is reused for every tap, and each tap puts the same three keys
	 * again.
	 */
	private RequestParams param;

	protected static final String TAG = "RegistActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		param = new RequestParams();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("注册页");
	    MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册页");
	    MobclickAgent.onPause(this);
	}
	private void initView() {
		((TextView)findViewById(R.id.tv_title_bar)).setText("注册");
		edName = (EditText) findViewById(R.id.et_regist_name);
		edPwd = (EditText) findViewById(R.id.et_regist_pwd);
		findViewById(R.id.iv_title_back).setOnClickListener(this);
		findViewById(R.id.tv_regist_protocal).setOnClickListener(this);
		tvRegist = findViewById(R.id.tv_regist);
		tvRegist.setOnClickListener(this);
		llLoading = findViewById(R.id.ll_loading);
		llLoading.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_regist:
			param.put("user_name", edName.getText().toString());
			param.put("user_pass",edPwd.getText().toString());
			param.put("user_status", "1");
			// onStart and onFinish wrap the request, so the button cannot send a second
			// registration while one is pending.
			HttpUtil.post(REGISTER_URL, param, new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					llLoading.setVisibility(View.VISIBLE);
					tvRegist.setEnabled(false);
				}
				
				

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
					// Network or HTTP failures show a generic busy message; onFinish still
					// restores the button.
					super.onFailure(statusCode, headers, responseBody, e);
					Toast.makeText(RegistActivity.this, "服务器忙请稍后重试", Toast.LENGTH_SHORT).show();
				}



				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					try {
						// An empty body is ignored, and parse errors are only printed, so the user
						// sees no message in either case.
						if(!TextUtils.isEmpty(responseBody)){
							JSONObject jsonObject = JSON.parseObject(responseBody);
							String errorCode = jsonObject.getString("errorCode");
							if("0".equals(errorCode)){
								String userInfo = jsonObject.getString("user_reg_info");
								// The user record is read out as text and then parsed again into
								// its own object.
								JSONObject resultObject = JSON.parseObject(userInfo);
								String id = resultObject.getString("ID");
								String userID = resultObject.getString("user_id");
								String userName = resultObject.getString("user_login_name");
								String userPicUrl = resultObject.getString("user_pic_url");
								// Each value is committed separately, so the four keys are written
								// one after another.
								userSP.edit().putString("id", id).commit();
								userSP.edit().putString("userID", userID).commit();
								userSP.edit().putString("userName", userName).commit();
								userSP.edit().putString("userPicUrl", userPicUrl).commit();
								Intent intent = new Intent(RegistActivity.this,UserCenterActivity.class);
								// If UserCenterActivity is already in the task, the activities
								// above it are cleared and it comes back to the front.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
								 overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							}else{
								String errorMsg = jsonObject.getString("errorMsg");
								Toast.makeText(RegistActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}



				@Override
				public void onFinish() {
					// Runs after both success and failure, so the loading view always hides and
					// the button is enabled again.
					llLoading.setVisibility(View.GONE);
					tvRegist.setEnabled(true);
				}
				
				
			});
			break;
		case R.id.tv_regist_protocal:
			IntentUtil.startActivity(this, ProtocalActivity.class);
			break;
		case R.id.iv_title_back:
			finish();
			break;
		}

	}

}
