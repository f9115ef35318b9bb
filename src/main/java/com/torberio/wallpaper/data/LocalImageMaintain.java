/*
 * Indexes the saved big images in one fixed external-storage folder by key, the file name without
 * its extension. Each getInstance call builds a new object whose constructor creates the folder if
 * needed and scans it into a key-to-path map, so the map reflects the disk at that moment and
 * entries added through addImage are not seen by later instances. Bitmap lookups check
 * ImageCacheManager first and decode from the mapped path on a miss, storing the result back in
 * the cache. Deletion removes both the key's jpg file and its map entry.
 */
package com.torberio.wallpaper.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.torberio.wallpaper.data.cache.ImageCacheManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalImageMaintain {
	private static LocalImageMaintain instance;
	/**
	 * Callers append a key plus ".jpg" to this directory to get an image file.
	 */
	private String localImageDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/HDWallPaper/bigImage/";

	/**
	 * Key-to-path map that init fills from the directory; get and getLocalSaveImage decode from
	 * it.
	 */
	protected Map<String, String> storePath = new HashMap<String, String>();

	/**
	 * Any failure during the scan is swallowed, leaving a partly filled or empty map.
	 */
	private LocalImageMaintain() {
		try {
			init();
		} catch (Exception e) {
		}
	}

	/**
	 * Each call replaces the static field with a freshly scanned instance.
	 */
	public static LocalImageMaintain getInstance() {
		instance = new LocalImageMaintain();
		return instance;
	}

	/**
	 * Creates the directory on demand, so callers can build file paths from the returned string
	 * right away.
	 */
	public String getLocalImageDir() {

		File imageDir = new File(localImageDir);

		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		return localImageDir;
	}

	public void addImage(String key, String storePath) {
		this.storePath.put(key, storePath);
	}

	private void init() {

		File imageDir = new File(localImageDir);
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		try {
			for (File file : imageDir.listFiles()) {
				// Key is the name before the last dot, so abc.jpg gives abc; a name without a dot
				// throws, which the surrounding catch handles by ending the scan for the remaining
				// files.
				String key = file.getName().substring(0,
						file.getName().lastIndexOf("."));

				storePath.put(key, localImageDir + file.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<String> getAllKey() {
		File imageDir = new File(localImageDir);
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		List<File> files = new ArrayList<File>();
		try {
			// listFiles returns null when the directory cannot be listed, and the caught exception
			// then leaves an empty list.
			Collections.addAll(files, imageDir.listFiles());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 按修改时间从新到旧排序
		Collections.sort(files, new Comparator<File>() {

			@Override
			public int compare(File file1, File file2) {
				int order = 0;
				try {
					// Newest first: if file2 was modified at 2000 and file1 at 1000, the result is
					// 1 and file1 sorts after file2.
					order = Long.signum(file2.lastModified() - file1.lastModified());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return order;
			}
		});
		List<String> keyList = new ArrayList<String>();
		for (File f : files) {
			// Unlike init, a name without a dot here throws out of the method.
			keyList.add(f.getName().substring(0, f.getName().lastIndexOf(".")));
		}
		return keyList;
	}

	/**
	 * Returns the cached big image when present; on a miss it decodes the mapped path and caches
	 * the new reference. A cached reference whose bitmap was already collected is returned as is.
	 */
	public WeakReference<Bitmap> get(String key) {

		WeakReference<Bitmap> bitmap = ImageCacheManager
				.getBigImage(key, false);
		if (bitmap == null) {
			try {
				bitmap = new WeakReference<Bitmap>(
						BitmapFactory.decodeFile(storePath.get(key)));
				// 添加到缓存
				ImageCacheManager.putBigImage(key, bitmap);
			} catch (Exception e) {
				return null;
			}
		}
		return bitmap;
	}

	public WeakReference<Bitmap> getLocalSaveImage(String key, boolean isLarge) {
		WeakReference<Bitmap> bitmap = null;
		if (isLarge) {
			bitmap = ImageCacheManager.getBigImage(key, false);// 获取大图
		} else {
			bitmap = ImageCacheManager.getThumbnail(key, false);// 获取小图
		}

		// A reference whose bitmap has been collected is treated as a cache miss and decoded
		// again.
		if (bitmap == null || bitmap.get() == null) {
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Used only for thumbnails, which are decoded downscaled to save memory; big
				// images are decoded at full size.
				opt.inSampleSize = 6;
				if (isLarge) {
					bitmap = new WeakReference<Bitmap>(
							BitmapFactory.decodeFile(storePath.get(key)));// 获取本地的大图
					// 添加到缓存
					ImageCacheManager.putBigImage(key, bitmap);
				} else {
					bitmap = new WeakReference<Bitmap>(
							BitmapFactory.decodeFile(storePath.get(key), opt));
					// 添加到缓存
					ImageCacheManager.putThumbnail(key, bitmap);
				}
			} catch (Exception e) {
				return null;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}
		return bitmap;
	}

	/**
	 * Deletes only the jpg named by the key and drops its map entry; the result of delete is
	 * ignored.
	 */
	public void deleteImage(String key) {
		File f = new File(localImageDir + key + ".jpg");
		f.delete();
		storePath.remove(key);

	}

	/**
	 * Same as the single-key delete, applied to each key in order.
	 */
	public void deleteImage(List<String> keys) {
		for (int i = 0; i < keys.size(); i++) {
			File f = new File(localImageDir + keys.get(i) + ".jpg");
			f.delete();
			storePath.remove(keys.get(i));

		}

	}
}
