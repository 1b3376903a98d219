/*
 * Stand-in for afinal's FinalBitmap, which is not served here: it hands the loading on to Picasso,
 * showing the loading bitmap first and the failure bitmap when the download fails.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class FinalBitmap {

	private final Context context;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void display(ImageView imageView, String uri, Bitmap loadingBitmap, Bitmap loadFailBitmap) {
		Picasso.with(context).load(uri)
				.placeholder(new BitmapDrawable(context.getResources(), loadingBitmap))
				.error(new BitmapDrawable(context.getResources(), loadFailBitmap))
				.into(imageView);
	}
}
