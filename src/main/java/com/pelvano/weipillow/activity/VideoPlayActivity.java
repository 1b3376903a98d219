/*
 * Plays a video inside a full-screen WebView that loads a page built from a fixed base URL plus
 * the id passed in the "videoUrl" extra. JavaScript is enabled, and every link is loaded back into
 * the same WebView. When the page asks for full-screen video, the WebChromeClient forces
 * landscape, hides the WebView and places the supplied view in flFullScreen, keeping it and its
 * callback in xCustomView and xCustomViewCallback; leaving full screen undoes these steps. The
 * back key and onAppGoBackground check that state first so full screen is exited before anything
 * else happens.
 */
package com.pelvano.weipillow.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;

@SuppressLint("SetJavaScriptEnabled")
public class VideoPlayActivity extends BaseActivity implements OnClickListener {

	private WebView mWebView;
	private FrameLayout flFullScreen;
	/**
	 * Kept as a field so hideCustomView can call its onHideCustomView directly from the back-key
	 * and background paths.
	 */
	private WebChromeClient xwebchromeclient;
	// 全屏是的自定义View
	private View xCustomView;
	// 回调
	private CustomViewCallback xCustomViewCallback;
	// 返回按钮
	private View ivBack;
	private Context context;
	/**
	 * Set true in portrait and false in landscape by onConfigurationChanged.
	 */
	private boolean islandport;
	private String baseUrl = "http://203.0.113.19:82/index.php?m=list&a=vedio&post_id=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video_play);
		context = this;
		// The extra carries the post id that is appended to baseUrl; a missing extra would append
		// the text "null".
		String videoUrl = getIntent().getStringExtra("videoUrl");
		initView();
		// initView must run first because initSetting uses mWebView, and both run before loadUrl
		// so the first load already goes through the custom clients.
		initSetting();
		mWebView.loadUrl(baseUrl + videoUrl);
	}

	public void onResume() {
	    super.onResume();
	    	
	    //友盟统计代码
	    MobclickAgent.onPageStart("视频播放");	  
	    //友盟统计代码    
		MobclickAgent.onResume( this );
	}

	public void onPause() {
	    super.onPause();
	    	
	    //友盟统计代码    
	    MobclickAgent.onPageEnd("视频播放");	    
	    //友盟统计代码    
	    MobclickAgent.onPause( this );	    
	 }

	private void initSetting() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every navigation inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

		});

		// 重写WebChromeClient
		xwebchromeclient = new WebChromeClient() {
			// loading视频的时候View, 可以在这里替换你自定义的View
			private View xprogressvideo;

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {

				// Orientation and WebView visibility change before the check below, so they apply
				// even when a second view is refused.
				VideoPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				mWebView.setVisibility(View.GONE);
				// 如果一个视图已经存在，那么立刻终止
				if (xCustomView != null) {
					// Only one full-screen view is held at a time; a second request is told it is
					// already hidden and is not added.
					callback.onCustomViewHidden();
					return;
				}
				flFullScreen.addView(view);
				xCustomView = view;
				xCustomViewCallback = callback;
				flFullScreen.setVisibility(View.VISIBLE);
			}

			@Override
			public void onHideCustomView() {
				if (xCustomView == null)// 不是全屏播放状态
					return;
				VideoPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				xCustomView.setVisibility(View.GONE);

				// Remove the custom view.
				flFullScreen.removeView(xCustomView);
				// Cleared before the callback fires so inCustomView already reports false
				// afterwards.
				xCustomView = null;
				flFullScreen.setVisibility(View.GONE);
				// Call the saved callback to tell the video player that we have
				// exited full screen mode.
				xCustomViewCallback.onCustomViewHidden();
				mWebView.setVisibility(View.VISIBLE);
			}

			@Override
			public View getVideoLoadingProgressView() {
				// Inflated once on first request and reused after that.
				if (xprogressvideo == null) {
					LayoutInflater inflater = LayoutInflater.from(VideoPlayActivity.this);
					xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
				}
				return xprogressvideo;
			}
		};
		mWebView.setWebChromeClient(xwebchromeclient);
	}

	/**
	 * 配置横屏或者竖屏效果
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			islandport = false;
			// In landscape the back button is hidden and only the back key exits.
			ivBack.setVisibility(View.GONE);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			islandport = true;
			ivBack.setVisibility(View.VISIBLE);

		}

	}

	private void initView() {
		flFullScreen = (FrameLayout) findViewById(R.id.fl_fullscreen);
		ivBack = findViewById(R.id.iv_video_play_back);
		ivBack.setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.webview_video_play);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_video_play_back:
			// finish() below also calls loadUrl(""), so this path runs it twice.
			mWebView.loadUrl("");
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		mWebView.loadUrl("");
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy.
		mWebView.destroy();
		super.onDestroy();
	}

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
	}

	/**
	 * Leaves full screen when the app goes to the background, which also restores portrait
	 * orientation and the WebView.
	 */
	@Override
	protected void onAppGoBackground() {
		if (inCustomView()) {
			hideCustomView();
		}
	}

	/**
	 * The back key first leaves full screen, then steps back in the WebView history, and only when
	 * neither applies loads a blank page and finishes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出全屏播放模式
			if (inCustomView()) {
				hideCustomView();
				return true;
				// WebView可后退
			} else if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				mWebView.loadUrl("about:blank");
				finish();
			}
		}
		// Reached only when the back branch finishes, or for other keys, so the superclass handles
		// those presses.
		return super.onKeyDown(keyCode, event);
	}

}
