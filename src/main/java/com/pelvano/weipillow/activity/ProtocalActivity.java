/*
 * Shows the user agreement: it sets the title bar text, closes on the back icon, and takes all
 * other content from the activity_protocal layout.
 */
package com.pelvano.weipillow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvano.weipillow.R;

/**
 * 用户协议
 */
public class ProtocalActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocal);
		((TextView) findViewById(R.id.tv_title_bar)).setText("用户协议");
		findViewById(R.id.iv_title_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_title_back) {
			finish();
		}
	}
}
