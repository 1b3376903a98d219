/*
 * Launch screen that, when it is the root of its task, watches connectivity and routes the user
 * onward. With a network it waits two seconds, then sends first-time users to FirstActivity and
 * everyone else through checkDay. checkDay asks a server whether a forbidden period is on, then
 * opens DayActivity with an audio url and alt, or MainActivity. Without a network it shows a
 * progress bar, and NetReceiver calls checkDay when a later broadcast reports a connection. The
 * isFirst flag is shared between the receiver and onDestroy.
 */
package com.pelvano.weipillow.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.bean.CommonData;
import com.pelvano.weipillow.bean.RadioData;
import com.pelvano.weipillow.utils.HttpUtil;
import com.pelvano.weipillow.utils.IntentUtil;
import com.pelvano.weipillow.utils.NetUtils;
import com.pelvano.weipillow.utils.NetWorkUtil;

import java.util.List;

import org.apache.http.Header;

/**
 * 欢迎页面
 */
public class SplashActivity extends Activity {

	private View contenView;
	private SharedPreferences userSP;
	/**
	 * Pause in milliseconds before the splash moves on.
	 */
	private final long DELAYMILLIS = 2000;
	private NetReceiver mReceiver = null;
	private IntentFilter mFilter = null;
	/**
	 * True until NetReceiver gets its first broadcast. onDestroy reads it to decide whether to
	 * unregister the receiver.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If this activity is not the task root, the splash closes at once. None of the setup
		// below runs, so mReceiver stays null.
		if (!isTaskRoot()) {
			finish();
		} else {
			//注册广播,监听网络状态
			mReceiver = new NetReceiver();
			mFilter = new IntentFilter();
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mReceiver, mFilter);
			
			userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
			// Resets the stored flag to "0" on each launch; checkDay overwrites it with the
			// server's value when the response has errorCode "0".
			userSP.edit().putString("isForbidden", "0").commit();
			contenView = View.inflate(this, R.layout.activity_splash, null);
			View pbLoading = contenView.findViewById(R.id.pb_splash);
			pbLoading.setVisibility(View.GONE);
			setContentView(contenView);
			
			if (NetWorkUtil.checkNetwork(SplashActivity.this)) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The preference defaults to true, so the very first launch goes to
						// FirstActivity and stores false. Every later launch calls checkDay.
						if (userSP.getBoolean("isFirst", true)) {
							IntentUtil.startActivity(SplashActivity.this,
									FirstActivity.class);
							userSP.edit().putBoolean("isFirst", false)
									.commit();
							finish();
						} else {
							checkDay();
						}
					}
				}, DELAYMILLIS);
			}else {
				// No network: only the progress bar is shown, and moving on depends on
				// NetReceiver.
				pbLoading.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void checkDay() {
		// Only errorCode "0" leads to another screen. An empty body, any other code, or an
		// exception while parsing leaves the user on the splash.
		HttpUtil.get("http://api.sleepapp.example/index.php?m=list&a=getForbiddenTime", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				try {
					if (!TextUtils.isEmpty(responseBody)) {
						JSONObject jsonObj = JSON.parseObject(responseBody);
						String errorCode = jsonObj.getString("errorCode");
						if ("0".equals(errorCode)) {
							String isForbidden = jsonObj
									.getString("isForbidden");
							userSP.edit().putString("isForbidden", isForbidden)
									.commit();
							if ("1".equals(isForbidden)) {
								String post = jsonObj.getString("post");
								// Takes the first post's smeta JSON, then its audio array, then
								// the first audio entry's url and alt. An empty array throws, and
								// the catch below takes it.
								List<RadioData> listRadio = JSON.parseArray(
										post, RadioData.class);
								String smeta = listRadio.get(0).getSmeta();
								JSONObject jsonSmata = JSON
										.parseObject(smeta);
								String audio = jsonSmata.getString("audio");
								List<CommonData> listCommon = JSON
										.parseArray(audio, CommonData.class);
								String url = listCommon.get(0).getUrl();
								String alt = listCommon.get(0).getAlt();
								Intent intent = new Intent(SplashActivity.this,
										DayActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("alt", alt);
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.alpha_discover_in);
								finish();
							} else {
								Intent intent = new Intent(SplashActivity.this, MainActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.alpha_discover_in);
								finish();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("启动页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("启动页");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 反注册广播
		if (!isFirst) {
			unregisterReceiver(mReceiver);
		}
	}

	private class NetReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (ConnectivityManager.CONNECTIVITY_ACTION
					.equals(action)) {
				// The first broadcast received only clears isFirst. Each later broadcast that
				// reports a connection calls checkDay again.
				boolean isConnected = NetUtils.isNetworkConnected(context);
				if (isConnected) {
					if (!isFirst) {
						checkDay();
					}
				}
				isFirst = false;
			}
		}
		
	}
	

}
