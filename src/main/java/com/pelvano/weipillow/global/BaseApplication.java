/*
 * Initializes the global ImageLoader singleton once at process start, before any activity runs.
 */
package com.pelvano.weipillow.global;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 图片详情和音频播放页用ImageLoader.getInstance(), 使用前必须初始化
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
