/*
 * Binds night-bar posts to rows showing the title and a shortened post time. The list stays owned
 * by the caller, and a null or empty list gives no rows.
 */
package com.pelvano.weipillow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvano.weipillow.R;
import com.pelvano.weipillow.bean.NightBarPostData;

import java.util.List;

/**
 * 夜吧帖子列表Adapter
 *
 */
public class InNightBarAdapter extends BaseAdapter {

	private List<NightBarPostData> dataList;
	private Context context;

	public InNightBarAdapter(Context context, List<NightBarPostData> dataList) {
		this.dataList = dataList;
		this.context = context;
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
		if (dataList == null || dataList.size() == 0) return null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_in_nightbar, null);
		}
		TextView tvTitle = ViewHolder.get(convertView, R.id.tv_item_intitle);
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_item_intime);

		NightBarPostData data = dataList.get(position);
		
		tvTitle.setText(data.getPost_title());
		
		String postDate = data.getPost_date();
		int firstIndex = postDate.indexOf("-");
		int lastIndex = postDate.lastIndexOf(":");
		// Keeps the text from after the first "-" to before the last ":", so "yyyy-MM-dd HH:mm:ss"
		// shows as "MM-dd HH:mm". Without a "-" the cut starts at index 0; without a ":" substring
		// throws.
		postDate = postDate.substring(firstIndex+1, lastIndex);
		
		tvTime.setText(postDate);

		return convertView;
	}
}
