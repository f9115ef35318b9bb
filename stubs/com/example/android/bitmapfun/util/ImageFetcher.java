package com.example.android.bitmapfun.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Replacement for the "bitmapfun" sample's ImageFetcher: shows the loading image, then downloads and
 * decodes the URL off the main thread, sampled down to about the given size, and sets it on the view
 * on the main thread. A recycled view only gets the image it asked for last.
 */
public class ImageFetcher {
	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageFetcher");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final int mImageSize;
	private int mLoadingImage;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// The URL each view waits for; used on the main thread only.
	private final Map<ImageView, String> mWanted = new WeakHashMap<ImageView, String>();
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public ImageFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void loadImage(Object data, final ImageView imageView) {
		final String url = data == null ? null : String.valueOf(data);
		Bitmap cached = url == null ? null : mCache.get(url);
		if (cached != null) {
			mWanted.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(mLoadingImage);
		mWanted.put(imageView, url);
		if (url == null) {
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap == null) {
							return;
						}
						mCache.put(url, bitmap);
						if (url.equals(mWanted.get(imageView))) {
							mWanted.remove(imageView);
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				conn.disconnect();
			}
			byte[] bytes = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			// Halve while both sides stay at least the wanted size.
			int sample = 1;
			while (options.outWidth / (sample * 2) >= mImageSize
					&& options.outHeight / (sample * 2) >= mImageSize) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (Exception e) {
			return null;
		}
	}
}
