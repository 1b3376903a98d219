/*
 * Two-level bitmap cache: an in-memory LRU shared by all instances, plus a disk folder under the
 * app cache. Reads check memory first and copy disk hits into memory. Saves put the bitmap in
 * memory, then write it as a PNG named from the URL's hash.
 */
package com.pelvano.weipillow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存: 先查内存, 再查磁盘; 文件名取自URL
 */
public class FileUtils {

	/**
	 * Capacity is an eighth of the heap limit, and sizeOf gives each bitmap's byte count, so the
	 * budget is in bytes. Example: a 256 MB limit allows 32 MB of bitmaps.
	 */
	private static LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	private File cacheDir;

	public FileUtils(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
	}

	private File getFile(String url) {
		return new File(cacheDir, Integer.toHexString(url.hashCode()) + ".png");
	}

	public Bitmap getCacheBitmap(String url) {
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap == null) {
			File file = getFile(url);
			// Zero-length files are treated as missing.
			if (file.exists() && file.length() > 0) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap != null) {
					addBitmapToMemoryCache(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	public void savaBitmap(String url, Bitmap bitmap) throws IOException {
		addBitmapToMemoryCache(url, bitmap);
		// The folder is created on first save. If that fails, the exception comes after the memory
		// cache already holds the bitmap.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			throw new IOException("无法创建缓存目录");
		}
		FileOutputStream out = new FileOutputStream(getFile(url));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	public void addBitmapToMemoryCache(String url, Bitmap bitmap) {
		// An existing memory entry is kept, so a new bitmap saved under the same URL replaces only
		// the disk file.
		if (url != null && bitmap != null && mMemoryCache.get(url) == null) {
			mMemoryCache.put(url, bitmap);
		}
	}
}
