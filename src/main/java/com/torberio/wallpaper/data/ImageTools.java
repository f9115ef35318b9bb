/*
 * Decodes a file with a given sample size; BitmapFactory returns null when the file is missing or
 * not an image.
 */
package com.torberio.wallpaper.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageTools {
	/**
	 * 按采样率解码图片文件，inSampleSize为2时宽高各取一半
	 */
	public static Bitmap getBitmap(String path, int inSampleSize) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, opt);
	}
}
