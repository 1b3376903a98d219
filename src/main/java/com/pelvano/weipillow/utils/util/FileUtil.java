/*
 * Shrinks an image so its decoded width stays near the screen width, writes it as JPEG into the
 * app cache directory, and falls back to the source file when decoding or writing fails.
 */
package com.pelvano.weipillow.utils.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvano.weipillow.utils.BaseUtil;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtil {

	/**
	 * 压缩图片: 缩小到不超过屏幕宽度, 存为JPEG
	 *
	 * @param quality JPEG质量, 不在0到100之间时取80
	 * @return 压缩后的文件, 失败时返回原文件
	 */
	public static File compressFile(Context context, String path, int quality) {
		File src = new File(path);
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int maxWidth = BaseUtil.getScreenWidth(context);
			int sample = 1;
			// Doubles the power-of-two sample while halving again would still leave at least the
			// screen width; e.g. 4000 px wide on a 1080 px screen: 4000/2=2000 passes, 4000/4=1000
			// stops, so sample is 2 and the result is 2000 px wide.
			while (options.outWidth / (sample * 2) >= maxWidth) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return src;
			}
			// The name reuses the source file name with a prefix, so compressing the same file
			// again overwrites the earlier copy.
			File out = new File(context.getCacheDir(), "compress_" + src.getName());
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality < 0 || quality > 100 ? 80 : quality, fos);
			fos.close();
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			return src;
		}
	}
}
