/*
 * Loads bitmaps into ImageViews off the main thread and sets them back on it. DisplayImage records
 * which url each view last asked for and answers at once from a static weak-reference memory map.
 * Otherwise it submits getBitmap to a shared three-thread pool, posts the result to the main
 * looper and sets it only if the view still wants that url. Remote images pass through
 * ImageCacheManager's thumbnail cache before any download.
 */
package com.torberio.wallpaper.assitant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.torberio.wallpaper.data.cache.ImageCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步显示图片。网址：先查内存，再查缩略图磁盘缓存(ImageCacheManager，key为URLEncoder编码的网址，
 * ImageActivity也按此key取缩略图)，都没有时下载。不以http开头的名字(或isLocal为true)是cacheFile目录下的文件。
 * 下载的图片不放在cacheFile目录：bigImageFile是本地壁纸目录，其中每个文件都会被当作一张壁纸。
 */
public class ImageLoader {
	/**
	 * Static, so all instances share it and clearCache on any instance empties it for all; weak
	 * references let bitmaps be collected, after which the next request loads them again.
	 */
	private static Map<String, WeakReference<Bitmap>> memoryCache = Collections
			.synchronizedMap(new HashMap<String, WeakReference<Bitmap>>());
	/**
	 * One pool for all instances, so at most three loads run at once across the app and the rest
	 * queue.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Per instance: the url each view asked for last; weak keys let views that are gone drop out.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler(Looper.getMainLooper());
	private String cacheDir;

	public ImageLoader(Context context, String cacheFile) {
		cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + cacheFile;
		new File(cacheDir).mkdirs();
	}

	/**
	 * @param url 网址，或cacheFile目录下的文件名
	 * @param isLocal 为true时url是文件名
	 * @param flag 调用处传入，不影响显示
	 * @param context 调用处传入，不影响显示
	 * @param flag2 调用处传入，不影响显示
	 */
	public void DisplayImage(final String url, final ImageView imageView, boolean isLocal,
			boolean flag, Context context, boolean flag2) {
		// Recorded before any early return so a view reused for a new url, or given a null url,
		// makes an older pending result skip it.
		imageViews.put(imageView, url);
		WeakReference<Bitmap> ref = memoryCache.get(url);
		if (ref != null && ref.get() != null) {
			imageView.setImageBitmap(ref.get());
			return;
		}
		// Clears what a reused view showed before, so the old picture is not seen while the new
		// one loads.
		imageView.setImageBitmap(null);
		// 没有图片地址时不显示
		if (url == null) {
			return;
		}
		final boolean local = isLocal || !url.startsWith("http");
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url, local);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, new WeakReference<Bitmap>(bitmap));
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 列表项已被复用显示别的图时不再设置
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url, boolean local) {
		try {
			if (local) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Local files decode at a quarter of their width and height, e.g. 1080x1920
				// becomes 270x480.
				opt.inSampleSize = 4;
				return BitmapFactory.decodeFile(cacheDir + url, opt);
			}
			String key = URLEncoder.encode(url);
			WeakReference<Bitmap> ref = ImageCacheManager.getThumbnail(key, false);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
			File f = new File(ImageCacheManager.getThumbnailCacheDir() + key);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			Utils.CopyStream(is, os);
			os.close();
			is.close();
			conn.disconnect();
			Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			ImageCacheManager.putThumbnail(key, new WeakReference<Bitmap>(bitmap));
			return bitmap;
		} catch (Throwable ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 清空内存缓存；磁盘缓存由ImageCacheManager删除
	 */
	public void clearCache() {
		memoryCache.clear();
	}
}
