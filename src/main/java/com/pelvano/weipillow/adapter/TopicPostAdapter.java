/*
 * Binds a list of CommentData to reply rows that show the commenter's avatar, name, floor number
 * with a trimmed time, the content, and at most two nested replies. Views are cached in a
 * ViewHoler stored as the row's tag, and every per-row state (divider, "more" marker, reply
 * children) is reset before binding because rows are recycled. Nested replies come as a JSON
 * string on each comment and are parsed into SubCommentData on every bind. Tapping an avatar or a
 * reply author's name opens UserCenterActivity, marking whether that user's id matches the id
 * saved in the "user" preferences.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.activity.UserCenterActivity;
import com.pelvano.weipillow.bean.CommentData;
import com.pelvano.weipillow.bean.SubCommentData;
import com.pelvano.weipillow.view.CircleImageView;

import java.util.List;

public class TopicPostAdapter extends BaseAdapter {
	private Context mContext;
	private List<CommentData> dataList;
	private Picasso picasso;
	/**
	 * Holds the signed-in user's id under "id", read at click time to tell the user's own profile
	 * from someone else's.
	 */
	private SharedPreferences  userSp;
	public TopicPostAdapter(List<CommentData> dataList, Context mContext) {
		this.dataList = dataList;
		this.mContext = mContext;
		picasso = Picasso.with(mContext);
		userSp=mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (dataList == null || dataList.size() == 0) {
			return null;
		}
		ViewHoler holer = null;
		// The ViewHoler is created and tagged only for a freshly inflated row; recycled rows get
		// theirs back from the tag.
		if (convertView == null) {
			holer = new ViewHoler();
			convertView = View.inflate(mContext, R.layout.item_topic_post, null);
			holer.ivUserIcon = (CircleImageView) convertView.findViewById(R.id.iv_user_comment);
			holer.tvReply = (TextView) convertView.findViewById(R.id.tv_post_reply);
			holer.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name_comment);
			holer.tvPostTime = (TextView) convertView.findViewById(R.id.tv_post_time_comment);
			holer.tvPostcontent = (TextView) convertView.findViewById(R.id.tv_post_content_comment);
			holer.llReply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
			holer.line = convertView.findViewById(R.id.view_line);
			holer.tvMore = convertView.findViewById(R.id.tv_post_more);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}
		// Both views are reset to GONE first, because a recycled row may still show them from an
		// earlier comment.
		holer.line.setVisibility(View.GONE);
		holer.tvMore.setVisibility(View.GONE);
		final CommentData commentData = dataList.get(position);
		picasso.load("http://api.app-host.example/data/user_head_img/"+commentData.getUser_pic_url()).placeholder(R.drawable.user_center).error(R.drawable.user_center).into(holer.ivUserIcon);
		holer.tvUserName.setText(commentData.getUser_login_name());
		String date = commentData.getCreatetime();
		// Keeps the text between the first '-' and the last ':', so a "yyyy-MM-dd HH:mm:ss" value
		// becomes "MM-dd HH:mm".
		int start = date.indexOf("-");
		int index = date.lastIndexOf(":");
		date = date.substring(start + 1, index);
		// Floors are numbered from position + 2, so the first comment in the list is labelled
		// floor 2.
		holer.tvPostTime.setText((position + 2) + "楼 " + date);
		holer.tvPostcontent.setText(commentData.getContent());
		String subCommentDatas = commentData.getSub_comments();
		// Reply views are added rather than reused, so old ones must be cleared or a recycled row
		// would pile up replies.
		holer.llReply.removeAllViews();

		if (!TextUtils.isEmpty(subCommentDatas)) {
			List<SubCommentData> subCommentList = JSON.parseArray(subCommentDatas, SubCommentData.class);
			// An empty parsed list keeps the divider's space (INVISIBLE), while a missing reply
			// string leaves it GONE from the reset above.
			if (subCommentList==null||subCommentList.size() == 0) {
				holer.line.setVisibility(View.INVISIBLE);
			} else {
				holer.line.setVisibility(View.VISIBLE);
			}
			for (int i = 0; subCommentList != null && i < subCommentList.size(); i++) {
				// Only the first two replies are inflated; on reaching a third one the "more"
				// marker is shown and the loop stops.
				if (i == 2) {
					holer.tvMore.setVisibility(View.VISIBLE);
					break;
				}
				final SubCommentData subCommentData = subCommentList.get(i);
				View view = View.inflate(mContext, R.layout.item_reply, null);
				TextView tvName = (TextView) view.findViewById(R.id.tv_reply_name);
				TextView tvContent = (TextView) view.findViewById(R.id.tv_reply_content);
				tvName.setText(subCommentData.getUser_login_name()+":");
				tvContent.setText(subCommentData.getContent());
				
				tvName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String userName = subCommentData.getUser_login_name();
						String userPicUrl=subCommentData.getUser_pic_url();
						Intent intent=new Intent(mContext,UserCenterActivity.class);
						String postAuthor=userSp.getString("id", "");
						// Compares the reply author's uid with the stored user id (empty string
						// when none is saved) to set "from" to "main" for the user's own profile,
						// otherwise "nightbar".
						if (subCommentData.getUid().equals(postAuthor)) {
							intent.putExtra("from", "main");
						} else {
							intent.putExtra("from", "nightbar");
						}
						intent.putExtra("post_author",subCommentData.getUid());
						intent.putExtra("userName",userName);
						intent.putExtra("userPicUrl",userPicUrl);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
					}
				});
				holer.llReply.addView(view);
			}
		}
		// Same profile launch as for reply names, but for the comment's own author.
		holer.ivUserIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = commentData.getUser_login_name();
				String userPicUrl=commentData.getUser_pic_url();
				Intent intent=new Intent(mContext,UserCenterActivity.class);
				String postAuthor=userSp.getString("id", "");
				if (commentData.getUid().equals(postAuthor)) {
					intent.putExtra("from", "main");
				} else {
					intent.putExtra("from", "nightbar");
				}
				intent.putExtra("post_author",commentData.getUid());
				intent.putExtra("userName",userName);
				intent.putExtra("userPicUrl",userPicUrl);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's views after the first findViewById lookups; line and tvMore are plain Views
	 * because only their visibility is changed.
	 */
	private class ViewHoler {
		private CircleImageView ivUserIcon;// 评论人头像
		private TextView tvReply;// 评论
		private TextView tvUserName;// 用户名称
		private TextView tvPostTime;// 发表时间
		private TextView tvPostcontent;// 评论内容
		private LinearLayout llReply;// 回复列表（展示两条，有更多需要点击进入全部评论）
		private View line;// 分割线
		private View tvMore;// 更多回复
	}
}
