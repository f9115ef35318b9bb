/*
 * Shared static locations: the font folder on external storage, ending in a slash so file names
 * can be appended directly, and the base URL for catalog paths.
 */
package com.prinerex.plugin.sdk.utils;

import android.os.Environment;

public class Constant {

	/**
	 * 字体文件目录：下载的字体包(.apk)、解压出的字体(-zh.ttf, -en.ttf)和说明(.meta)都放在这里
	 */
	public static String FOLDER_FONT = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/torberio/font/";

	/**
	 * 字体服务器地址（字体包和字体管家都从这里下载），指向本机
	 */
	public static String FONT_SERVER = "http://127.0.0.1:9080";
}
