/*
 * Shows network images in ImageViews without blocking the main thread, and keeps every downloaded
 * bitmap in an in-memory map keyed by URL. showImageAsyn must be called on the main thread. A
 * cached bitmap is shown at once; otherwise the placeholder is set and a new thread downloads the
 * image, stores it and posts it back through the main-looper handler.
 */
package com.example.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片：先显示默认图，下载完成后显示图片
 */
public class AsynImageLoader {

	/**
	 * Access is synchronized on the map itself because download threads write while the main
	 * thread reads; entries are never removed.
	 */
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void showImageAsyn(final ImageView imageView, final String url, int resId) {
		// The tag records which URL the view wants now, so a late result for a view reused in a
		// list is dropped.
		imageView.setTag(url);
		Bitmap cached;
		synchronized (cache) {
			cached = cache.get(url);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(resId);
		new Thread() {
			public void run() {
				final Bitmap bitmap = loadImage(url);
				// A failed download leaves the placeholder and caches nothing, so the next call
				// for the same URL tries again.
				if (bitmap == null) {
					return;
				}
				synchronized (cache) {
					cache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					public void run() {
						// 列表中的 view 可能已用于别的图片
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Returns null on any error, and decodeStream also returns null for data that is not an image.
	 */
	private static Bitmap loadImage(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
