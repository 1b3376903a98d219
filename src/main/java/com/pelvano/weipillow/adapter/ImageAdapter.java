/*
 * Binds image posts to rows showing a cover picture, a title with a photo count, and the post
 * date. For each row, the post's smeta JSON is parsed for its "photo" array. The first entry's url
 * is loaded into the cover through FinalBitmap, and posts without photos show the default picture.
 * The cover is resized on every bind to the full screen width and a height of two-thirds of that
 * width less 20dp.
 */
package com.pelvano.weipillow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.bean.CommonData;
import com.pelvano.weipillow.bean.ImageData;
import com.pelvano.weipillow.utils.BaseUtil;
import com.pelvano.weipillow.utils.DensityUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 图片列表Adapter
 *
 */
public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<ImageData> dataList;
	private FinalBitmap fb;
	private int screenWidth;
	/**
	 * Decoded once from the default drawable and shared by all rows. It is used while loading, on
	 * failure, and for posts with no photos.
	 */
	private Bitmap loadingBitmap; 

	public ImageAdapter(Context context, List<ImageData> dataList) {
		mContext = context;
		this.dataList = dataList;
		fb = FinalBitmap.create(context);
		screenWidth = BaseUtil.getScreenWidth(mContext);
		loadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.moren);
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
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
			convertView = View.inflate(mContext, R.layout.item_image, null);
		}
		ImageView ivImage = ViewHolder.get(convertView, R.id.iv_item_image);
		TextView tvTitle = ViewHolder.get(convertView, R.id.tv_item_title);
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_item_time);

		ImageData imageData = dataList.get(position);
		String smeta = imageData.getSmeta();
		// smeta must parse to a JSON object. A missing "photo" key leaves photos null, and the
		// count below treats a null list as zero.
		JSONObject jsonObject = JSON.parseObject(smeta);
		String photos = jsonObject.getString("photo");
		List<CommonData> photList = JSON.parseArray(photos, CommonData.class);
		int photoCount = photList == null ? 0 : photList.size();

		if (photoCount > 0) {
			String url = photList.get(0).getUrl();
			fb.display(ivImage, "http://api.sleepapp.example/data/upload/" + url, loadingBitmap,loadingBitmap);
		} else {
			ivImage.setImageBitmap(loadingBitmap);
		}
		// Computed in integers, multiplying before dividing. For example, if dip2px gives 60 on a
		// 1080px screen, the height is (1080-60)*2/3 = 680px.
		ivImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (screenWidth-DensityUtil.dip2px(mContext, 20))*2/3));
		// The title is followed by a grey count of the photos besides the cover, so 5 photos show
		// "(4P)", and none show "(0P)".
		Spanned fromHtml = Html
				.fromHtml(imageData.getPost_title() + "<font color='#abaaaa'>"
						+ "(" + Math.max(photoCount - 1, 0) + "P)" + "</font>");
		tvTitle.setText(fromHtml);

		// Keeps only the text before the first space, which is the date part of a "date time"
		// string.
		tvTime.setText(imageData.getPost_date().split(" ")[0]);

		return convertView;
	}

}
