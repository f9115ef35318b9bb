/*
 * Holds static state shared across the app: folder paths under external storage, key suffixes,
 * message builders and two maps that pass data between components. Every field is static and
 * mutable, so any class can change it and every reader sees the change.
 */
package com.torberio.wallpaper.assitant;

import android.os.AsyncTask;
import android.os.Environment;

import com.torberio.wallpaper.bean.ImageDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局常量与共享数据：缓存目录、图片key后缀、大图列表、提示文字
 */
public class Assistant {
	/** 缩略图缓存目录(相对于SD卡) */
	public static String smallImageCacheFile = "/HDWallPaper/smallImage/";
	/** 本地保存的壁纸目录(相对于SD卡) */
	public static String bigImageFile = "/HDWallPaper/bigImage/";
	/** 缩略图key后缀 */
	public static String thumbnailImageSize = "_s";
	/** 每日图片通知用图的key后缀 */
	public static String dailyPageBigImageSize = "_daily";

	public static final String MOBILE = "mobile";
	public static final String WIFI = "wifi";

	public static boolean isLdpiPhone = false;

	/** 点击的图片列表，ImageActivity按key取出 */
	public static Map<String, List<ImageDetail>> imageBigDetailMap = new HashMap<String, List<ImageDetail>>();
	/** 正在下载的大图任务 */
	public static Map<String, AsyncTask<?, ?, ?>> imageDetailTaskMap = new HashMap<String, AsyncTask<?, ?, ?>>();

	/**
	 * Prepends text to the fixed offline message; an empty prefix, as Util passes, yields the bare
	 * message.
	 */
	public static String getNoInternet(String text) {
		return text + "网络不可用，请检查网络连接";
	}

	public static String getMainActivityWaitMessage(String text) {
		return text + "，请稍候…";
	}

	public static String getImageActivityWaitMessage(String text) {
		return text + "正在加载高清大图，请稍候…";
	}

	/**
	 * 大图key的尺寸后缀，如 _720x1280
	 */
	public static String getImageSize(int width, int height) {
		return "_" + width + "x" + height;
	}

	/**
	 * SD卡可用空间，单位KB
	 */
	public static long getAvailableSDCardSize() {
		// getUsableSpace returns bytes, so dividing by 1024 gives KB rounded down, e.g. 5000 bytes
		// gives 4.
		return Environment.getExternalStorageDirectory().getUsableSpace() / 1024;
	}
}
