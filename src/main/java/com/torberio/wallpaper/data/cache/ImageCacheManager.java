/*
 * Two-level bitmap cache for big images and thumbnails: static maps of weak references in memory,
 * backed by files under external storage named by key. Lookups check memory, then decode the file
 * and remember it. Writers save files themselves, e.g. ImageLoader downloads to
 * getThumbnailCacheDir() + key and then registers the bitmap through putThumbnail. The delete
 * methods clear memory first, then the files.
 */
package com.torberio.wallpaper.data.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.torberio.wallpaper.assitant.Assistant;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 大图与缩略图缓存：内存中以弱引用保存，磁盘上以key为文件名保存在各自的缓存目录
 */
public class ImageCacheManager {
	private static Map<String, WeakReference<Bitmap>> bigImageMap = new HashMap<String, WeakReference<Bitmap>>();
	private static Map<String, WeakReference<Bitmap>> thumbnailMap = new HashMap<String, WeakReference<Bitmap>>();

	/**
	 * 大图下载缓存目录，以"/"结尾
	 */
	public static String getBigImageCacheDir() {
		return getDir("/HDWallPaper/bigImageCache/");
	}

	/**
	 * 缩略图缓存目录，以"/"结尾
	 */
	public static String getThumbnailCacheDir() {
		return getDir(Assistant.smallImageCacheFile);
	}

	/**
	 * Creates the folder on every call if it is missing, so callers can write into the returned
	 * path at once.
	 */
	private static String getDir(String folder) {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + folder;
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}

	/**
	 * 已缓存大图文件的路径，没有该文件时返回null
	 */
	public static String getBigImagePath(String key) {
		File file = new File(getBigImageCacheDir() + key);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	/**
	 * 先查内存，再读磁盘缓存文件；都没有时返回null
	 */
	public static WeakReference<Bitmap> getBigImage(String key, boolean flag) {
		return get(bigImageMap, getBigImageCacheDir(), key);
	}

	public static WeakReference<Bitmap> getThumbnail(String key, boolean flag) {
		return get(thumbnailMap, getThumbnailCacheDir(), key);
	}

	/**
	 * Synchronized on the class, as are the put and clear methods, so loader threads never use a
	 * HashMap at the same time. A collected weak reference counts as a miss and the file is
	 * decoded again.
	 */
	private static synchronized WeakReference<Bitmap> get(Map<String, WeakReference<Bitmap>> map,
			String dir, String key) {
		WeakReference<Bitmap> bitmap = map.get(key);
		if (bitmap != null && bitmap.get() != null) {
			return bitmap;
		}
		File file = new File(dir + key);
		if (!file.exists()) {
			return null;
		}
		Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
		// A file that does not decode is not cached, so it is tried again on each call.
		if (bmp == null) {
			return null;
		}
		bitmap = new WeakReference<Bitmap>(bmp);
		map.put(key, bitmap);
		return bitmap;
	}

	public static synchronized void putBigImage(String key, WeakReference<Bitmap> bitmap) {
		bigImageMap.put(key, bitmap);
	}

	public static synchronized void putThumbnail(String key, WeakReference<Bitmap> bitmap) {
		thumbnailMap.put(key, bitmap);
	}

	public static synchronized void clearBigImage() {
		bigImageMap.clear();
	}

	public static synchronized void clearThumbnail() {
		thumbnailMap.clear();
	}

	/**
	 * 删除磁盘上的大图缓存文件
	 */
	public static void deleteBigImageCacheFiles() {
		clearBigImage();
		deleteFiles(getBigImageCacheDir());
	}

	/**
	 * 删除磁盘上的缩略图缓存文件
	 */
	public static void deleteThumbnailCacheFiles() {
		clearThumbnail();
		deleteFiles(getThumbnailCacheDir());
	}

	/**
	 * Deletes only direct entries; listFiles gives null when the folder cannot be listed, and then
	 * nothing happens.
	 */
	private static void deleteFiles(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}
}
