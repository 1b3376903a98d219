/*
 * Binds night-bar posts to feed rows: the author's avatar and login name, a shortened update time,
 * the title, the body, and up to three attached pictures. Each inflated row gets a ViewHoler
 * stored as its tag, so recycled rows skip the view lookups and only rebind data. Pictures come
 * from the post's smeta JSON "photo" array and, like the avatar, load through one shared Picasso
 * instance. Tapping the avatar opens UserCenterActivity for the post's author, tagged "main" when
 * the author is the id saved in the "user" preferences and "nightbar" otherwise.
 */
package com.pelvano.weipillow.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.activity.UserCenterActivity;
import com.pelvano.weipillow.bean.CommonData;
import com.pelvano.weipillow.bean.NightBarPostData;
import com.pelvano.weipillow.utils.BaseUtil;
import com.pelvano.weipillow.view.CircleImageView;

import java.util.List;

public class NightBarAdapter extends BaseAdapter {
	private Context mContext;
	private List<NightBarPostData> dataList;
	private Picasso picasso;
	/**
	 * Read once at construction. Each thumbnail is a square whose side is a quarter of this width.
	 */
	private int screenWidth;
	private SharedPreferences userSp;

	public NightBarAdapter(Context mContext, List<NightBarPostData> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
		screenWidth = BaseUtil.getScreenWidth(mContext);
		userSp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		picasso = Picasso.with(mContext);
	}

	@Override
	public int getCount() {
		return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (dataList == null || dataList.size() == 0) return null;
		ViewHoler vh;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_nightbar, null);
			vh = new ViewHoler();

			vh.ivUserIcon = (CircleImageView) convertView
					.findViewById(R.id.iv_user_icon);
			vh.tvUserName = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			vh.tvPostTime = (TextView) convertView
					.findViewById(R.id.tv_post_time);
			vh.tvpostTitle = (TextView) convertView
					.findViewById(R.id.tv_post_title);
			vh.tvPostcontent = (TextView) convertView
					.findViewById(R.id.tv_post_content);
			vh.ivPic1 = (ImageView) convertView
					.findViewById(R.id.iv_post_pic1);
			vh.ivPic2 = (ImageView) convertView
					.findViewById(R.id.iv_post_pic2);
			vh.ivPic3 = (ImageView) convertView
					.findViewById(R.id.iv_post_pic3);
			convertView.setTag(vh);
		}else {
			vh = (ViewHoler) convertView.getTag();
		}
		// The first picture's params object is resized in place and then set on all three, so they
		// share one instance and one size. On a 1080px screen each becomes 270x270. The cast
		// assumes the pictures sit in a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vh.ivPic1.getLayoutParams();
		layoutParams.height = screenWidth/4;
		layoutParams.width = screenWidth/4;
		vh.ivPic1.setLayoutParams(layoutParams);
		vh.ivPic2.setLayoutParams(layoutParams);
		vh.ivPic3.setLayoutParams(layoutParams);
		
		// All three are hidden first because a recycled row still shows its previous post's
		// pictures. The switch below re-shows only as many as this post has.
		vh.ivPic1.setVisibility(View.GONE);
		vh.ivPic2.setVisibility(View.GONE);
		vh.ivPic3.setVisibility(View.GONE);

		final NightBarPostData nightBarPostData = dataList.get(position);

		//加载图片
		String pic = nightBarPostData.getUser_pic_url();
		// The avatar URL is the user head-image path plus the stored file name, with the
		// user_center drawable shown while loading and if loading fails.
		picasso.load("http://api.sleepapp.example/data/user_head_img/"+pic)
		.placeholder(R.drawable.user_center).error(R.drawable.user_center).into(vh.ivUserIcon);
		// A new listener replaces the old one on every bind. At click time it reads the post again
		// by position rather than using the captured item.
		vh.ivUserIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NightBarPostData clickPostData = dataList.get(position);
				String userName = clickPostData.getUser_login_name();
				String userPicUrl = clickPostData.getUser_pic_url();
				Intent intent = new Intent(mContext, UserCenterActivity.class);
				String uid = userSp.getString("id", "");
				if (clickPostData.getPost_author().equals(uid)) {
					intent.putExtra("from", "main");
				}else {
					intent.putExtra("from", "nightbar");
				}
				intent.putExtra("post_author", clickPostData.getPost_author());
				intent.putExtra("userName",userName);
				intent.putExtra("userPicUrl",userPicUrl);
				// The context must be an Activity, because the next line casts it to set the
				// slide-in transition.
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
			}
		});
		
		//加载名字
		String name = nightBarPostData.getUser_login_name();
		vh.tvUserName.setText(name);
		
		//加载发帖时间
		String postTime = nightBarPostData.getUpdate_source_time();
		int firstIndex = postTime.indexOf("-");
		int lastIndex = postTime.lastIndexOf(":");
		// Keeps the text between the first "-" and the last ":", so "yyyy-MM-dd HH:mm:ss" shows as
		// "MM-dd HH:mm".
		postTime = postTime.substring(firstIndex+1, lastIndex);
		
		vh.tvPostTime.setText(postTime);
		
		//加载帖子标题
		String postTitle = nightBarPostData.getPost_title();
		vh.tvpostTitle.setText(postTitle);
		
		//加载帖子内容
		String postContent = nightBarPostData.getPost_content();
		vh.tvPostcontent.setText(postContent);
		
		//加载图片
		String sMeta = nightBarPostData.getSmeta();
		JSONObject jsonObject = JSON.parseObject(sMeta);
		String photo_str = jsonObject.getString("photo");
		// A missing or empty "photo" value skips this block, leaving all three pictures hidden.
		if (!TextUtils.isEmpty(photo_str)) {
			List<CommonData> photoList = JSON.parseArray(photo_str, CommonData.class);
			// Only counts of one, two or three show pictures, filled in order from the first. Any
			// other count leaves all three hidden.
			switch (photoList.size()) {
			case 1:
				vh.ivPic1.setVisibility(View.VISIBLE);
				picasso.load("http://api.sleepapp.example/data/upload/"+photoList.get(0).getUrl()).placeholder(R.drawable.moren).error(R.drawable.moren).into(vh.ivPic1);
				break;
			case 2:
				vh.ivPic1.setVisibility(View.VISIBLE);
				picasso.load("http://api.sleepapp.example/data/upload/"+photoList.get(0).getUrl()).placeholder(R.drawable.moren).error(R.drawable.moren)
				.into(vh.ivPic1);
				
				vh.ivPic2.setVisibility(View.VISIBLE);
				picasso.load("http://api.sleepapp.example/data/upload/"+photoList.get(1).getUrl()).placeholder(R.drawable.moren).error(R.drawable.moren)
				.into(vh.ivPic2);
				break;
			case 3:
				vh.ivPic1.setVisibility(View.VISIBLE);
				picasso.load("http://api.sleepapp.example/data/upload/"+photoList.get(0).getUrl()).placeholder(R.drawable.moren).error(R.drawable.moren)
				.into(vh.ivPic1);
				
				vh.ivPic2.setVisibility(View.VISIBLE);
				picasso.load("http://api.sleepapp.example/data/upload/"+photoList.get(1).getUrl()).placeholder(R.drawable.moren).error(R.drawable.moren)
				.into(vh.ivPic2);
				
				vh.ivPic3.setVisibility(View.VISIBLE);
				picasso.load("http://api.sleepapp.example/data/upload/"+photoList.get(2).getUrl()).placeholder(R.drawable.moren).error(R.drawable.moren)
				.into(vh.ivPic3);
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHoler {
		private CircleImageView ivUserIcon;//用户图像
		private TextView tvUserName;//用户昵称
		private TextView tvPostTime;//发帖时间
		private TextView tvpostTitle;//帖子标题
		private TextView tvPostcontent;//帖子内容
		private ImageView ivPic1;//帖子贴图1
		private ImageView ivPic2;//帖子贴图2
		private ImageView ivPic3;//帖子贴图3
	}
}
