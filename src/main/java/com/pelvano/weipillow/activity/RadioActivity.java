/*
 * Shows three audio posts as a swipeable image pager with a dot indicator, title, listen count and
 * description, and starts RadioPlayActivity to play one. getData fetches the posts and unpacks
 * each one's smeta JSON into parallel structures indexed by post position: titles, contents,
 * imageUrls and audioUrls. setViewPager then builds one ImageView and one dot per post and selects
 * page 0; onPageSelected keeps dot, title, count and description in step with the page. Play,
 * random pick and image taps all read those shared structures by the same index and pass
 * everything to the player.
 */
package com.pelvano.weipillow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.pelvano.weipillow.bean.RadioData;
import com.pelvano.weipillow.utils.DensityUtil;
import com.pelvano.weipillow.utils.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;

public class RadioActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener  {

	private ViewPager mViewPager;
	private TextView tvImageDescription;
	private LinearLayout llPointGroup;
	/**
	 * Index of the page whose dot is currently enabled; onPageSelected disables it and then
	 * records the new page.
	 */
	private int previousPosition = 0;
	/**
	 * Flat list of every audio URL across all posts, appended in post order; an index lines up
	 * with a post only when each post has exactly one audio entry.
	 */
	private List<String> audioUrls;
	protected static final String TAG = "RadioActivity";
	private String[] titles;
	/**
	 * Key is the post index, value holds that post's photo paths; the whole map is handed to the
	 * player as a Serializable extra.
	 */
	private Map<Integer,String[]> imageUrls;
	private List<RadioData> radioList;
	private String[] contents;
	private TextView tvCount;
	private TextView tvDesc;
	private View llLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio);
		
		initView();
		
		getData();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics calls are paired: page start and session resume here, page end and session
		// pause in onPause.
		MobclickAgent.onPageStart("音频页"); 
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("音频页"); 
	    MobclickAgent.onPause(this);
	}
	
	private void initView() {
		llLoading = findViewById(R.id.ll_loading);
		tvCount = (TextView) findViewById(R.id.tv_radio_count);
		tvDesc = (TextView) findViewById(R.id.tv_radio_desc);
		findViewById(R.id.iv_play_common).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_bar)).setText("音频");
		findViewById(R.id.iv_title_back).setOnClickListener(this);
		findViewById(R.id.rv_random).setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_common);
		// Pager height is 60% of screenWidth, truncated to int; for example a 1080 px wide screen
		// gives a 648 px tall pager.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (0.6 * screenWidth));
		mViewPager.setLayoutParams(params);
		llPointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
		tvImageDescription = (TextView) findViewById(R.id.tv_image_description);
		findViewById(R.id.iv_common_next).setOnClickListener(this);
	}

	private void getData() {
		// limit=3 caps the reply at three posts; the pager, its dots and the random pick all work
		// with a fixed count of three.
		String url = "http://api.sleepapp.example/index.php?m=list&a=posts&cid=18&limit=3";
		HttpUtil.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					// There is no empty check here: a null or malformed body throws inside the
					// try, and setViewPager never runs, so the adapter stays null.
					JSONObject object = JSON.parseObject(responseString);
					String posts = object.getString("posts");
					radioList = JSON.parseArray(posts, RadioData.class);
					titles = new String[radioList.size()];
					contents = new String[radioList.size()];
					imageUrls = new LinkedHashMap<Integer,String[]>();
					audioUrls = new ArrayList<String>();
					for(int i = 0; i < radioList.size();i++){
						titles[i] = radioList.get(i).getPost_title();
						contents[i] = radioList.get(i).getPost_content();
						// smeta is itself a JSON string holding photo and audio arrays, so it is
						// parsed a second time.
						String smeta = radioList.get(i).getSmeta();
						JSONObject jsonObject = JSON.parseObject(smeta);
						String photo = jsonObject.getString("photo");
						List<CommonData> photos = JSON.parseArray(photo, CommonData.class);
						
						String urls[] = new String[photos.size()];
						for(int m = 0;m<photos.size();m++){
							urls[m] = photos.get(m).getUrl();
						}
						// For example, a post at index 1 with two photos stores {1 -> [p0, p1]};
						// the pager shows p0 and the player receives p1.
						imageUrls.put(i, urls);
						
						String audio = jsonObject.getString("audio");
						List<CommonData> audios = JSON.parseArray(audio, CommonData.class);
						for(int n = 0;n < audios.size();n++){
							audioUrls.add(audios.get(n).getUrl());
						}
					}
					// Runs only after all structures are filled, since it reads titles, imageUrls
					// and radioList.
					setViewPager();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish() {
				// llLoading is hidden here but not shown in onStart, so it is visible only through
				// the layout's initial state.
				llLoading.setVisibility(View.GONE);
			}
		});
	}
	
	private void setViewPager() {
		// FinalBitmap loads each photo asynchronously, showing defaultPic while loading and on
		// failure.
		FinalBitmap fb = FinalBitmap.create(this);
		Bitmap defaultPic = BitmapFactory.decodeResource(this.getResources(), R.drawable.moren);
		
		List<ImageView> imageViewList = new ArrayList<ImageView>();
		// The count of three matches getCount and the request limit; each page shows its post's
		// first photo, urls[0], under the upload path.
		for(int i = 0; i < 3; i++){
			ImageView iv = new ImageView(this);
			String[] urls = imageUrls.get(i);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			fb.display(iv, "http://api.sleepapp.example/data/upload/"+urls[0], defaultPic, defaultPic);
			
			imageViewList.add(iv);
			
			View pointView = new View(this);
			int dp5 = DensityUtil.dip2px(this, 5);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp5, dp5);
			params.leftMargin = DensityUtil.dip2px(this, 5);
			pointView.setLayoutParams(params);
			// Dots start disabled; the enabled state marks the current page, set below for page 0
			// and by onPageSelected afterwards.
			pointView.setEnabled(false);
			pointView.setBackgroundResource(R.drawable.point_bg);
			llPointGroup.addView(pointView);
		}
		
		
		
		MyPagerAdapter mAdapter = new MyPagerAdapter(imageViewList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(0);
		
		//设置默认标题与描述
		tvCount.setText("收听：  "+radioList.get(0).getView_count()+"次");
		tvDesc.setText(radioList.get(0).getPost_content());
		
		// previousPosition is still 0 here, so the first title and the first dot are selected.
		tvImageDescription.setText(titles[previousPosition]);//设置第一个点为当前显示
		llPointGroup.getChildAt(previousPosition).setEnabled(true);
		
		
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so play uses the page showing at the moment of the click.
		int currentItem = mViewPager.getCurrentItem();
		
		switch (v.getId()) {
		case R.id.rv_random://随便
			// Random and play both need the parsed data, which exists only once setViewPager has
			// set the adapter.
			if (mViewPager.getAdapter() == null) {
				// the posts have not arrived yet
				break;
			}
			// nextInt(3) yields 0, 1 or 2; that post's audio, second photo and title go to the
			// player, and a view is reported for its object_id.
			int nextInt = new Random().nextInt(3);
			String[] urls = imageUrls.get(nextInt);
			startPlayActivity(audioUrls.get(nextInt),urls[1],titles[nextInt]);
			
			RadioData radioData = radioList.get(nextInt);
			String objectId = radioData.getObject_id();
			updateCounts(objectId);
			
			
			
			break;
		case R.id.iv_common_next://下一首
			// Advances one page while currentItem + 1 is at most the pager's current child count;
			// otherwise a toast points to the random button.
			if (currentItem + 1 <= mViewPager.getChildCount()) {
				mViewPager.setCurrentItem(currentItem + 1);
				
			}else{
				Toast.makeText(this, "已至最后一条，您可以点击\"随便\"按钮获取更多音频", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.iv_play_common:
			if (mViewPager.getAdapter() == null) {
				break;
			}
			RadioData data = radioList.get(currentItem);
			String object_id = data.getObject_id();
			updateCounts(object_id);
			
			// All lookups use one index, so the audio, the second photo and the title come from
			// the same post.
			String audioUrl = audioUrls.get(currentItem);
			String[] iamgeUrls = imageUrls.get(currentItem);
			String title = titles[currentItem];
			startPlayActivity(audioUrl,iamgeUrls[1],title);
			break;
		case R.id.iv_title_back:
			finish();
			break;
		}
	}
	/**
	 * Sends tid as a query parameter; the empty handler ignores the reply, so the count shown on
	 * screen is not refreshed.
	 */
	private void updateCounts(String tid) {
		
		RequestParams params = new RequestParams();
		params.put("tid", tid);
		HttpUtil.get("http://api.sleepapp.example/index.php?m=list&a=updatePostViewCount", params, new JsonHttpResponseHandler(){
			
		});
		
	}

	private void startPlayActivity(String audioUrl,String imageUrl,String title) {
		Intent intent = new Intent(RadioActivity.this,RadioPlayActivity.class);
		intent.putExtra("audioUrl", audioUrl);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("title", title);
		
		// The full lists and titles go along so the player can move between posts; the list and
		// map are cast so putExtra accepts them as Serializable.
		intent.putExtra("audioUrls",(Serializable) audioUrls);
		intent.putExtra("imageUrls",(Serializable) imageUrls);
		
		Bundle bundle = new Bundle();
		bundle.putStringArray("titles",titles);
		intent.putExtras(bundle);
		
		
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// titles, radioList and the dots each hold three entries after setViewPager, covering
		// every page index.
		tvImageDescription.setText(titles[position]);//设置描述
		
		// The new dot is enabled before the previous one is disabled, and previousPosition moves
		// forward, so one dot stays on.
		llPointGroup.getChildAt(position).setEnabled(true);
		llPointGroup.getChildAt(previousPosition).setEnabled(false);
		
		previousPosition = position;
		
		//设置浏览收听次数
		tvCount.setText("收听：  "+radioList.get(position).getView_count()+"次");
		tvDesc.setText(radioList.get(position).getPost_content());
		
	}

	private class MyPagerAdapter extends PagerAdapter{
		private List<ImageView> imageViews;

		public MyPagerAdapter(List<ImageView> imageViews) {
			super();
			this.imageViews = imageViews;
		}

		@Override
		public int getCount() {
			// Fixed at three to match the three ImageViews built in setViewPager.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With three views and a count of three, position % size equals position; for example,
			// 2 % 3 is 2.
			mViewPager.removeView(imageViews.get(position % imageViews.size()));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A new listener is attached each time the page is created; tapping the image starts
			// the player like the play button does, but calls no updateCounts.
			imageViews.get(position).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String[] urls = imageUrls.get(position);
					startPlayActivity(audioUrls.get(position),urls[1],titles[position]);
				}
			});
			mViewPager.addView(imageViews.get(position % imageViews.size()));
			
			// The ImageView itself is the page key, which is why isViewFromObject compares by
			// identity.
			return imageViews.get(position % imageViews.size());
		}
		
	}
	
}
