/*
 * Shows one post's photos as a swipeable pager with a page counter and a caption. onCreate parses
 * the photo array in the smeta extra into dataList and builds one PhotoView per entry. initView
 * then attaches MyPagerAdapter, which hands out those prebuilt views by position. Each page first
 * tries a local bitmap cache and otherwise downloads its image through ImageLoader, storing the
 * result. onPageSelected keeps the counter and caption in step with the visible page and resets
 * its zoom.
 */
package com.pelvano.weipillow.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.bean.CommonData;
import com.pelvano.weipillow.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片详情
 */
public class ImageDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final String TAG = "ImageDetailActivity";

	private ViewPager mViewPager;
	private MyPagerAdapter adapter;
	private View pbLoading;
	private TextView tvCount;
	private TextView tvDescription;

	/**
	 * Holds one view per dataList entry at the same index; the adapter indexes both lists by
	 * position, so they must stay the same length.
	 */
	private List<PhotoView> imageViewList;
	private List<CommonData> dataList;

	private FileUtils fileUtils;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);

		fileUtils = new FileUtils(this);
		imageLoader = ImageLoader.getInstance();

		// smeta is a JSON string whose photo field holds the array of photo entries, each with a
		// url and an alt caption.
		String smeta = getIntent().getStringExtra("smeta");
		String photos = JSON.parseObject(smeta).getString("photo");
		dataList = JSON.parseArray(photos, CommonData.class);
		// The first photo is the album's cover: it is left out unless it is the only one. A post
		// without photos has nothing to show.
		if (dataList == null || dataList.isEmpty()) {
			finish();
			return;
		}
		if (dataList.size() > 1) {
			dataList.remove(0);
		}

		// For example, 4 entries minus the cover leave 3 views, each showing the placeholder
		// drawable until its image is set.
		imageViewList = new ArrayList<PhotoView>();
		for (int x = 0; x < dataList.size(); x++) {
			PhotoView photoView = new PhotoView(this);
			photoView.setImageResource(R.drawable.moren);
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageViewList.add(photoView);
		}

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("图片详情页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("图片详情页");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		findViewById(R.id.iv_detail_back).setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.view_pager_detail);
		pbLoading = findViewById(R.id.pb_loading_detail);
		tvCount = (TextView) findViewById(R.id.tv_count_detail);
		tvDescription = (TextView) findViewById(R.id.tv_desc_detail);

		adapter = new MyPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);
		// The page-change listener is registered only after the adapter is set, so nothing has
		// reported page 0 yet; its caption and the counter, e.g. "1 / 3", are set here.
		tvDescription.setText(dataList.get(0).getAlt());
		tvCount.setText("1 / " + dataList.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Position is zero-based, so the counter adds one: position 2 of 3 reads "3 / 3".
		tvCount.setText(position + 1 + " / " + dataList.size());
		tvDescription.setText(dataList.get(position).getAlt());
		// Returns the newly selected photo to scale 1.0 so it does not reappear still zoomed.
		imageViewList.get(position).setScale(1.0f, 0, 0, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_detail_back:
			finish();
			break;
		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// The items are the PhotoViews themselves, because instantiateItem returns the view it
			// adds.
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the same prebuilt view that instantiateItem attached, so it can be added
			// again when the page returns.
			mViewPager.removeView(imageViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final PhotoView child = imageViewList.get(position);

			// The cache is looked up by the full image address, the same string given to
			// displayImage below and therefore the key used when the download is stored.
			final Bitmap bitmap = fileUtils.getCacheBitmap("http://api.sleepapp.example/data/upload/" + dataList.get(position).getUrl());
			if (bitmap != null) {
				child.setImageBitmap(bitmap);
				// One loading indicator serves all pages, so any page whose image is ready hides
				// it.
				pbLoading.setVisibility(View.GONE);
			} else {
				imageLoader.displayImage("http://api.sleepapp.example/data/upload/" + dataList.get(position).getUrl(), child, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						pbLoading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						((ImageView) view).setImageBitmap(loadedImage);
						pbLoading.setVisibility(View.GONE);

						try {
							// Writes the downloaded image to the file cache; if that throws, the
							// bitmap is put into the memory cache instead.
							fileUtils.savaBitmap(imageUri, loadedImage);
						} catch (IOException e) {
							e.printStackTrace();
							fileUtils.addBitmapToMemoryCache(imageUri, loadedImage);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						pbLoading.setVisibility(View.GONE);
					}
				});
			}

			mViewPager.addView(child);
			return child;
		}
	}
}
