/*
 * Binds a list of sub-comment replies to list rows, each showing the replier's full name and the
 * reply text. The caller owns the list and getView reads it directly, so the caller must call
 * notifyDataSetChanged after changing it. Tapping a name opens UserCenterActivity for that
 * replier. The launch is tagged "main" when the replier's uid equals the id saved in the "user"
 * preferences, and "nightbar" otherwise.
 */
package com.pelvano.weipillow.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvano.weipillow.R;
import com.pelvano.weipillow.activity.UserCenterActivity;
import com.pelvano.weipillow.bean.SubCommentData;
import com.pelvano.weipillow.utils.DensityUtil;

import java.util.List;

/**
 * 评论楼层Adapter
 *
 */
public class CommentFloorAdapter extends BaseAdapter{

    private Context context;
    private List<SubCommentData> dataList = null;
    /**
     * Opened once here but read on each name tap, so the comparison uses the id stored at tap
     * time, not at construction.
     */
    private SharedPreferences userSp;

    public CommentFloorAdapter(Context context, List<SubCommentData> dataList) {
        this.context = context;
        this.dataList = dataList;
        userSp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_reply, null);
        }
        LinearLayout llContainer = ViewHolder.get(convertView, R.id.ll_reply);
        TextView tvName = ViewHolder.get(convertView, R.id.tv_reply_name);
        TextView tvContent = ViewHolder.get(convertView, R.id.tv_reply_content);

        // Every reply is indented by 60dp. It is set again on each bind because rows may be
        // recycled.
        llContainer.setPadding(DensityUtil.dip2px(context, 60), 0, 0, 0);
        // Held as a final local so the click listener opens the profile of the reply bound to this
        // row at this moment.
        final SubCommentData subCommentData = dataList.get(position);
        tvName.setText(subCommentData.getFull_name());
        tvContent.setText(subCommentData.getContent());
        tvName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String userName = subCommentData.getUser_login_name();
                String userPicUrl = subCommentData.getUser_pic_url();
                Intent intent = new Intent(context, UserCenterActivity.class);
                String uid = userSp.getString("id", "");
                if (subCommentData.getUid().equals(uid)) {
                    intent.putExtra("from", "main");
                }else {
                    intent.putExtra("from", "nightbar");
                }
                intent.putExtra("post_author", subCommentData.getUid());
                intent.putExtra("userName",userName);
                intent.putExtra("userPicUrl",userPicUrl);
                // The context must be an Activity: the next line casts it to apply the slide-in
                // transition, and any other context would throw ClassCastException.
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_discover_in);
            }
        });

        return convertView;
    }

}
