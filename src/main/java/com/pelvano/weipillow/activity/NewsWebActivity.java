/*
 * Shows one article in a WebView, with a button to write a comment on it. The article arrives as a
 * serialized NewsData extra, and its tid builds both the detail URL and the comment key. The title
 * bar text comes from a separate title extra.
 */
package com.pelvano.weipillow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.bean.NewsData;
import com.pelvano.weipillow.global.ConstantValues;

/**
 * 文章详情
 */
public class NewsWebActivity extends BaseActivity implements View.OnClickListener {

	private NewsData newsData;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_web_activity);
		// The newsData extra is required, because its tid is read below and again by the comment
		// button.
		newsData = (NewsData) getIntent().getSerializableExtra("newsData");

		((TextView) findViewById(R.id.tv_title_bar)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.iv_title_back).setOnClickListener(this);
		findViewById(R.id.rl_send_comment).setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webview_news);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(ConstantValues.ARTICLE_DETAIL_URL + newsData.getTid());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("文章详情");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("文章详情");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.rl_send_comment:
			Intent intent = new Intent(this, WriteCommentActivity.class);
			// WriteCommentActivity gets the article tid as key and "news" as its source marker.
			intent.putExtra("key", newsData.getTid());
			intent.putExtra("from", "news");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
			break;
		}
	}
}
