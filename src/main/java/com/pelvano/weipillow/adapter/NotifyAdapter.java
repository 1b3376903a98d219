/*
 * Binds message-center notifications to rows showing the sender, a shortened time, a read marker,
 * the quoted comment, and a line describing the reply. comment_detail is a JSON string parsed both
 * for the time and, depending on message_type, for the reply text. parent_comment is parsed for
 * the comment that was answered. Each row's views are found once and kept in a ViewHolder tag for
 * recycling.
 */
package com.pelvano.weipillow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.bean.NotifyData;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心Adapter
 *
 */
public class NotifyAdapter extends BaseAdapter{

    private Context context;
    private List<NotifyData> dataList = null;

    public NotifyAdapter(Context context, List<NotifyData> list) {
        this.context = context;
        // A null list is replaced by an empty one, so the other methods need no null checks. A
        // supplied list is kept as is, so changes to it show after notifyDataSetChanged.
        dataList = list == null ? new ArrayList<>() : list;
    }

    @Override
    public int getCount() {
        return dataList.size();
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
        if (dataList.size() == 0) return null;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_notify, null);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_notify_name);
            holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_notify_time);
            holder.ivTip = (ImageView) convertView.findViewById(R.id.iv_notify_tip);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_notiify_title);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_notify_content);
            
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        NotifyData notifyData = dataList.get(position);
        holder.tvUserName.setText(notifyData.getFrom_username());
        
        //时间
        String comment_detail = notifyData.getComment_detail();
        JSONObject jsonObject = JSON.parseObject(comment_detail);
        // comment_detail must parse to a JSON object with a "createtime" string. The text between
        // its first "-" and last ":" is kept, so "yyyy-MM-dd HH:mm:ss" shows as "MM-dd HH:mm".
        String createtime = jsonObject.getString("createtime");
        int firstIndex = createtime.indexOf("-");
        int lastIndex = createtime.lastIndexOf(":");
        createtime = createtime.substring(firstIndex+1, lastIndex);
        holder.tvCreateTime.setText(createtime);

        String is_read = notifyData.getIs_read();
        // Only "1" and "2" change the marker: "1" makes it visible, and "2" makes it invisible
        // while it still takes up space. Any other value leaves the marker as the recycled row had
        // it.
        if ("1".equals(is_read)) {
            holder.ivTip.setVisibility(View.VISIBLE);
        }else if ("2".equals(is_read)) {
            holder.ivTip.setVisibility(View.INVISIBLE);
        }
        
        //父评论内容
        String parent_comment = notifyData.getParent_comment();
        JSONObject parent_json = JSON.parseObject(parent_comment);
        String parentContent = "";
        // When parent_comment yields no object, the quoted text stays empty.
        if (parent_json != null) {
            parentContent = parent_json.getString("content");
        }
        holder.tvContent.setText(parentContent);
        
        /* 1帖子评论 2楼层回复 */
        String message_type = notifyData.getMessage_type();
        String comment = notifyData.getComment_detail();//显示消息内容
        // Type "1" describes a reply to the post by its title and replaces the quoted text with
        // this reply's own content. Type "2" keeps the parent comment as the quote and puts the
        // reply in the description. Other types get a fixed description.
        if ("1".equals(message_type)) {
            holder.tvDesc.setText("回复了你的帖子："+notifyData.getPost_title());
            JSONObject parseObject = JSON.parseObject(comment);
            String content = parseObject.getString("content");
            holder.tvContent.setText(content);
        } else if ("2".equals(message_type)) {
            JSONObject parseObject = JSON.parseObject(comment);
            String content = parseObject.getString("content");
            holder.tvDesc.setText("回复了你的评论："+content);
        } else {
            holder.tvDesc.setText("回复了你的评论.");
        }
        return convertView;
    }
    
    private class ViewHolder {
        private TextView tvUserName;
        private TextView tvCreateTime;
        private ImageView ivTip;
        private TextView tvContent;
        private TextView tvDesc;
        
    }

}
