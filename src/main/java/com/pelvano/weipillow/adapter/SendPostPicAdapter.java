/*
 * Drives the picture grid of the post composer. Each chosen file path is a cell with its decoded
 * image and a delete button, followed by one add cell showing the add-picture icon. Deleting
 * removes the path from the caller's list and calls notifyDataSetChanged, so the grid rebinds with
 * the add cell moved one place earlier.
 */
package com.pelvano.weipillow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.weipillow.R;

import java.util.List;

/**
 * 发帖图片设置Adapter
 *
 */
public class SendPostPicAdapter extends BaseAdapter{
    
	private Context context;
	/**设置图片的list*/
	private List<String> dataList = null;

	public SendPostPicAdapter(Context context, List<String> dataList){
		this.context = context;
		this.dataList = dataList;
	}
    
	@Override
	public int getCount() {
		// One more than the path count, for the add cell. Three paths give four cells, and a null
		// or empty list gives only the add cell.
		return dataList != null && dataList.size() > 0 ? dataList.size() + 1 : 1;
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
		// With no paths, the single add cell is inflated fresh on each call, ignoring convertView,
		// with its delete button hidden.
		if (dataList == null || dataList.size() == 0) {
			View view = View.inflate(context, R.layout.item_send_post_pic, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.item_grid_image);
			view.findViewById(R.id.tv_item_delete).setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.icon_addpic_unfocused);
			return view;
		}
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_send_post_pic,
					null);
		}
		
		ImageView imageView = ViewHolder.get(convertView,
				R.id.item_grid_image);
		final TextView ivDelete = ViewHolder.get(convertView, R.id.tv_item_delete);
		
		// The delete button is hidden by default and shown again only for image cells; the image
		// may have been hidden as the add cell of a full grid.
		ivDelete.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		
		ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the path at the position this row was bound to. The rebind that follows
				// renumbers the later cells.
				dataList.remove(position);
				notifyDataSetChanged();
			}
		});
		if (position == dataList.size()) {
			imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_addpic_unfocused));
			ivDelete.setVisibility(View.GONE);
			// With three paths chosen, the add cell at position 3 is hidden, so no add icon shows
			// once three pictures are in the grid.
			if (position == 3) {
				imageView.setVisibility(View.GONE);
				ivDelete.setVisibility(View.GONE);
			}
		} else {
			String path = dataList.get(position);
			Bitmap bm = BitmapFactory.decodeFile(path);
			imageView.setImageBitmap(bm);
			ivDelete.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
