/*
 * Turns the font path stored under current_font/font into a Typeface. It falls back to
 * Typeface.DEFAULT when no path is stored, when the file no longer exists, or when loading it
 * throws.
 */
package com.prinerex.plugin.sdk.controller;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

public class FontManager {

	/**
	 * 当前选用的字体（ChooseFontActivity 存在 current_font/font 中的字体文件），没有则为默认字体
	 */
	public static Typeface getCurrenTypeface(Context context) {
		String path = context.getSharedPreferences("current_font",
				Context.MODE_PRIVATE).getString("font", null);
		if (path != null && new File(path).exists()) {
			try {
				return Typeface.createFromFile(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Typeface.DEFAULT;
	}
}
