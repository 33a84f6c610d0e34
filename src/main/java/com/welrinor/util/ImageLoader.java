/*
 * Loads images from URLs on new threads and keeps up to 20 decoded bitmaps in an access-ordered
 * cache. views records the last URL requested for each ImageView. A download that finishes after
 * its view was given another URL is cached but not shown. The cache and the view map are updated
 * through a Handler on the main looper.
 */
package com.welrinor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

// 异步加载网络图片，并缓存在内存中
public class ImageLoader {
	// 按使用先后排列，超过20张时丢弃最久未用的
	private Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// Evicts right after the put that adds a 21st entry, keeping 20.
			return size() > 20;
		}
	};
	/**
	 * Weak keys let ImageViews that are no longer used be garbage collected.
	 */
	private Map<ImageView, String> views = new WeakHashMap<ImageView, String>();
	private Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	// stubId: 加载中显示的图片资源，0为不显示
	public void DisplayImage(final String url, final ImageView view, int stubId) {
		// Record the request first so that any older download for this view no longer matches.
		views.put(view, url);
		Bitmap bm = cache.get(url);
		if (bm != null) {
			view.setImageBitmap(bm);
			return;
		}
		if (stubId != 0)
			view.setImageResource(stubId);
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					InputStream is = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// Undecodable data is dropped without caching it or posting a callback.
					if (bitmap == null)
						return;
					handler.post(new Runnable() {
						public void run() {
							cache.put(url, bitmap);
							// Show the bitmap only if this URL is still the latest one requested
							// for the view.
							if (url.equals(views.get(view)))
								view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
