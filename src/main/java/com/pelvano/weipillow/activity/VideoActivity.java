/*
 * Shows three video posts fetched from a list endpoint as a swipeable image pager with dot
 * indicators, and updates the title, play count and description for whichever page is selected.
 * onCreate builds the views, then getData issues an asynchronous GET whose onSuccess fills titles,
 * contents, imageUrls and videoUrls from the JSON and only then calls setViewPager to build the
 * pages and attach the adapter. onPageSelected keeps the dots and texts in step through
 * previousPosition. The play and random buttons, and a tap on a page, open VideoPlayActivity with
 * a post's tid; play and random also report a view through updateCounts.
 */
package com.pelvano.weipillow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.bean.CommonData;
import com.pelvano.weipillow.bean.VideoData;
import com.pelvano.weipillow.utils.DensityUtil;
import com.pelvano.weipillow.utils.HttpUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;

public class VideoActivity extends BaseActivity implements OnClickListener,
		OnPageChangeListener {

	private ViewPager mViewPager;
	private TextView tvTitle;
	private LinearLayout llPointGroup;
	private TextView tvImageDescription;
	private TextView tvDesc;
	// 上一个页面选中的位置
	private int previousPosition = 0;
	private String[] titles;
	private String[] contents;
	/**
	 * Keyed by the post's index in videoList; each value holds that post's photo URLs taken from
	 * its smeta JSON, of which setViewPager uses only the first.
	 */
	private Map<Integer, String[]> imageUrls;
	private TextView tvCount;
	private View llLoading;
	private List<VideoData> videoList;
	/**
	 * One flat list of every "vedio" URL across all posts, so its indices do not line up with
	 * videoList when a post has zero or several videos.
	 */
	private List<String> videoUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		initView();
		getData();
	}

	/**
	 * onPageStart here pairs with onPageEnd in onPause so the analytics page time covers only the
	 * visible period.
	 */
	public void onResume() {
	    super.onResume();
	    	
	    //友盟统计代码
	    MobclickAgent.onPageStart("视频");	  
	    //友盟统计代码    
		MobclickAgent.onResume( this );
	}

	public void onPause() {
	    super.onPause();
	    	
	    //友盟统计代码    
	    MobclickAgent.onPageEnd("视频");	    
	    //友盟统计代码    
	    MobclickAgent.onPause( this );	    
	 }

	/**
	 * 初始化控件
	 */
	private void initView() {
		llLoading = findViewById(R.id.ll_loading);
		tvCount = (TextView) findViewById(R.id.tv_video_count);
		tvDesc = (TextView) findViewById(R.id.tv_video_desc);
		
		findViewById(R.id.iv_play_common).setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title_bar);
		tvTitle.setText("视频");
		findViewById(R.id.iv_title_back).setOnClickListener(this);
		findViewById(R.id.rv_video_random).setOnClickListener(this);
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager_common);
		// Pager height is 60% of screenWidth, so a 1080 px wide screen gives a 648 px tall pager.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (0.6 * screenWidth));
		mViewPager.setLayoutParams(lp);
		llPointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
		tvImageDescription = (TextView) findViewById(R.id.tv_image_description);
		
		findViewById(R.id.iv_common_next).setOnClickListener(this);
	}

	private void getData() {
		// The request is asynchronous, so onCreate returns before any data exists; titles,
		// videoList and the adapter stay null until onSuccess finishes.
		HttpUtil.get("http://api.media.example/index.php?m=list&a=posts&cid=17&limit=5", new JsonHttpResponseHandler() {
        	 

    		@Override
    		public void onStart() {
    			super.onStart();			
    		}
    		
    		@Override
    		public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
    			super.onFailure(statusCode, headers, responseBody, e);
    		}
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, String responseBody) {
    			try {
    				// The "posts" field is taken as a JSON string and parsed again into VideoData
    				// objects.
    				String posts = JSON.parseObject(responseBody).getString("posts");    				
    				videoList = JSON.parseArray(posts, VideoData.class);
    				titles = new String[videoList.size()];
    				contents = new String[videoList.size()];
    				imageUrls = new LinkedHashMap<Integer, String[]>();
    				videoUrls = new ArrayList<String>();
    				for (int i = 0; i < videoList.size(); i++) {
    					titles[i] = videoList.get(i).getPost_title();
    					contents[i] = videoList.get(i).getPost_content();
    					// smeta is itself a JSON string inside each post, so it is parsed a second
    					// time to reach its "photo" and "vedio" arrays.
    					String smeta = videoList.get(i).getSmeta();
    					JSONObject jsonObject = JSON.parseObject(smeta);
    					String photo = jsonObject.getString("photo");
    					List<CommonData> photos = JSON.parseArray(photo, CommonData.class);
    					String[] urls = new String[photos.size()];
    					for (int j = 0; j < photos.size(); j++) {
    						urls[j] = photos.get(j).getUrl();
						}
    					imageUrls.put(i, urls);
    					
    					// The key is spelled "vedio" as it stands; a post without it yields a null
    					// list, which the check below skips.
    					String video = jsonObject.getString("vedio");
    					List<CommonData> videos = JSON.parseArray(video, CommonData.class);
    					if (videos != null) {
    						for (int j = 0; j < videos.size(); j++) {
    							videoUrls.add(videos.get(j).getUrl());
							}    						
    					}
    					
					}
    				// Called only after every array is filled; any parse exception jumps past it,
    				// leaving the adapter null, which the play and random branches of onClick test
    				// for.
    				setViewPager();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}    		
    		
    		@Override
    		public void onFinish() {
    			// onFinish runs after both success and failure, so the loading view is hidden
    			// either way.
    			llLoading.setVisibility(View.GONE);
    		}
    	});
	}
	
	/**
	 * Builds exactly three pages, one ImageView per post for indices 0 to 2, each showing the
	 * post's first photo with the default drawable as both loading and failure image, plus one
	 * indicator dot per page.
	 */
	protected void setViewPager() {
		FinalBitmap fb = FinalBitmap.create(this);
		Bitmap loadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.moren);
		List<ImageView> imageViewList = new ArrayList<ImageView>();
		for (int i = 0; i < 3; i++) {
			ImageView iv = new ImageView(this);
			String[] urls = imageUrls.get(i);
			iv.setScaleType(ScaleType.FIT_XY);
			// urls[0] is the first photo of post i, appended to the upload path.
			fb.display(iv, "http://api.media.example/data/upload/" + urls[0], loadBitmap,loadBitmap);
			imageViewList.add(iv);

			// 创建指示器
			View pointView = new View(this);
			// Each dot is a 5 dp square with a 5 dp left margin, converted to pixels for this
			// screen.
			int px = DensityUtil.dip2px(this, 5);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px, px);
			lp.leftMargin = DensityUtil.dip2px(this, 5);
			pointView.setLayoutParams(lp);
			// Dots start disabled; the enabled state marks the current page, set below for page 0
			// and afterwards in onPageSelected.
			pointView.setEnabled(false);
			pointView.setBackgroundResource(R.drawable.point_bg);
			llPointGroup.addView(pointView);
		}
		
		MyPagerAdapter mAdapter = new MyPagerAdapter(imageViewList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(0);
		// The count and description for page 0 are filled in directly here rather than through
		// onPageSelected.
		tvCount.setText("播放：  " + videoList.get(0).getView_count() + "次");
		tvDesc.setText(videoList.get(0).getPost_content());
		// previousPosition is still 0 at this point, so the title and the enabled dot both match
		// page 0.
		tvImageDescription.setText(titles[previousPosition]);
		llPointGroup.getChildAt(previousPosition).setEnabled(true);		
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so every branch acts on the page showing when the click happened.
		int currentItem = mViewPager.getCurrentItem();
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.iv_common_next:
			// Advances one page while currentItem + 1 does not exceed the pager's attached child
			// count; otherwise a toast points to the random button.
			if (currentItem + 1 <= mViewPager.getChildCount()) {
				mViewPager.setCurrentItem(currentItem + 1);
			} else {
				Toast.makeText(this, "已至最后一条，您可以点击\"随便\"按钮获取更多视频", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_play_common:
			// The adapter is attached only in setViewPager, so a null adapter means videoList has
			// not been filled yet.
			if (mViewPager.getAdapter() == null) {
				// the videos have not arrived yet
				break;
			}
			// The post's tid builds the player URL, while its object_id is what updateCounts
			// sends.
			VideoData data = videoList.get(currentItem);
			startPlayActivity(data.getTid());
			updateCounts(data.getObject_id());
			break;
		case R.id.rv_video_random:
			if (mViewPager.getAdapter() == null) {
				break;
			}
			// nextInt(3) gives 0, 1 or 2, the same range as the three pages.
			int nextInt = new Random().nextInt(3);
			startPlayActivity(videoList.get(nextInt).getTid());
			updateCounts(videoList.get(nextInt).getObject_id());
			break;
		}
	}
	
	/**
	 * Fires a GET with the given id as "tid" and an empty handler, so the response and any failure
	 * are ignored.
	 */
	private void updateCounts(String tid) {
		RequestParams params = new RequestParams();
		params.put("tid", tid);
		HttpUtil.get("http://api.media.example/index.php?m=list&a=updatePostViewCount", params, new JsonHttpResponseHandler() {
		});
	}

	/**
	 * Serves the three prebuilt ImageViews; it adds and removes them on mViewPager itself, which
	 * is the container the pager passes in.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private List<ImageView> imageViews;

		public MyPagerAdapter(List<ImageView> imageViews) {
			this.imageViews = imageViews;
		}
		@Override
		public int getCount() {
			// Fixed at 3 to match the three views and dots built in setViewPager.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With three views, position % 3 maps 0, 1 and 2 to themselves.
			mViewPager.removeView(imageViews.get(position % imageViews.size()));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The listener is set again each time the page is instantiated and opens the player
			// for that page's post tid.
			imageViews.get(position).setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					startPlayActivity(videoList.get(position).getTid());
				}
			});
			mViewPager.addView(imageViews.get(position % imageViews.size()));
			return imageViews.get(position % imageViews.size());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// 当前位置的文本描述和点
		tvImageDescription.setText(titles[position]);
		// The new dot is enabled before the previous one is disabled, and previousPosition is
		// updated last so the next call disables this dot.
		llPointGroup.getChildAt(position).setEnabled(true);
		// 上一个位置的点
		llPointGroup.getChildAt(previousPosition).setEnabled(false);
		// 记录上一个点的位置
		previousPosition = position;
		tvCount.setText("播放：  " + videoList.get(position).getView_count() + "次");
		tvDesc.setText(videoList.get(position).getPost_content());
	}
	
	
	/**
	 * The parameter receives a post tid, not a full URL; VideoPlayActivity reads it from the
	 * "videoUrl" extra and appends it to its own base URL.
	 */
	private void startPlayActivity(String videoUrl) {
		Log.i(TAG, "" + videoUrl);
		Intent intent = new Intent(VideoActivity.this, VideoPlayActivity.class);
		intent.putExtra("videoUrl", videoUrl);
		// Overrides any earlier flags on the intent with FLAG_ACTIVITY_NEW_TASK alone.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// 指定Activity切换动画
		overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
	}
	/**
	 * Log tag used by startPlayActivity.
	 */
	protected static final String TAG = "VideoActivity";
}
