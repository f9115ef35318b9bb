/*
 * Assembles the font list offered for choosing, and stores metadata for downloaded fonts.
 * getLocalFonts reads the .meta JSON files that saveFontJsonStr writes into Constant.FOLDER_FONT,
 * then the bundled fonts.json catalog, and turns each entry into a Font through toFont. A font id
 * found in a .meta file hides the catalog entry with the same id, so a downloaded font is listed
 * once, in its downloaded form. Unreadable files and a missing or broken catalog are only printed,
 * so the list always holds at least the default entry.
 */
package com.prinerex.plugin.sdk.controller;

import android.content.Context;

import com.prinerex.plugin.sdk.data.Font;
import com.prinerex.plugin.sdk.utils.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataCenter {

	/**
	 * 字体列表：默认字体在前，然后是已下载的字体（读 .meta），最后是插件自带目录 assets/fonts.json 中未下载的字体
	 */
	public static List<Font> getLocalFonts(Context context) {
		List<Font> fonts = new ArrayList<Font>();

		// Id -1 marks the built-in default font. Its name comes from the string resource
		// font_default_font, looked up by name in the host package, and it supports all three
		// languages.
		Font defaultFont = new Font();
		defaultFont.setFontId(-1);
		defaultFont.setFontName(context.getString(context.getResources().getIdentifier(
				"font_default_font", "string", context.getPackageName())));
		// 默认字体没有字体文件：选用它时存下的是空串，FontManager 便取默认字体
		defaultFont.setZhLocalPath("");
		defaultFont.setZhSupport(true);
		defaultFont.setTwSupport(true);
		defaultFont.setEnSupport(true);
		fonts.add(defaultFont);

		// Ids taken from the .meta files, used below to drop the matching catalog entries.
		Set<Integer> downloaded = new HashSet<Integer>();
		// listFiles returns null when the folder is missing or cannot be read; the list then holds
		// only the default and catalog fonts.
		File[] files = new File(Constant.FOLDER_FONT).listFiles();
		if (files != null) {
			// Sorting by path lists the downloaded fonts in a stable order by name instead of
			// file-system order.
			Arrays.sort(files);
			for (File file : files) {
				if (!file.getName().endsWith(".meta"))
					continue;
				// A .meta file that cannot be read, or that lacks fontId or fontName, is skipped,
				// and the remaining files still load.
				try {
					Font font = toFont(new JSONObject(readString(new FileInputStream(file))));
					downloaded.add(font.getFontId());
					fonts.add(font);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Catalog fonts come last. If two .meta files share an id, both are listed, and that id
		// still hides the catalog entry.
		try {
			JSONArray array = new JSONArray(readString(context.getAssets().open("fonts.json")));
			for (int i = 0; i < array.length(); i++) {
				Font font = toFont(array.getJSONObject(i));
				if (downloaded.contains(font.getFontId()))
					continue;
				// 目录中的地址是相对字体服务器的
				font.setBackUpUrl(Constant.FONT_SERVER + font.getBackUpUrl());
				fonts.add(font);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fonts;
	}

	/**
	 * 把下载好的字体信息写成 json 存到 path (.meta)
	 */
	public static void saveFontJsonStr(Font font, String path) {
		try {
			JSONObject json = new JSONObject();
			json.put("fontId", font.getFontId());
			json.put("fontName", font.getFontName());
			json.put("fontSize", font.getFontSize());
			json.put("zhSupport", font.isZhSupport());
			json.put("twSupport", font.isTwSupport());
			json.put("enSupport", font.isEnSupport());
			json.put("backUpUrl", font.getBackUpUrl());
			json.put("fontLocalPath", font.getFontLocalPath());
			json.put("zhLocalPath", font.getZhLocalPath());
			json.put("enLocalPath", font.getEnLocalPath());
			json.put("downloadDate", font.getDownloadDate());
			FileOutputStream out = new FileOutputStream(path);
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * fontId and fontName are required, and a missing one throws JSONException. Every other key is
	 * optional and defaults to 0, false or null, so partial entries still load.
	 */
	private static Font toFont(JSONObject json) throws JSONException {
		Font font = new Font();
		font.setFontId(json.getInt("fontId"));
		font.setFontName(json.getString("fontName"));
		font.setFontSize(json.optLong("fontSize"));
		font.setZhSupport(json.optBoolean("zhSupport"));
		font.setTwSupport(json.optBoolean("twSupport"));
		font.setEnSupport(json.optBoolean("enSupport"));
		font.setBackUpUrl(json.optString("backUpUrl", null));
		font.setFontLocalPath(json.optString("fontLocalPath", null));
		font.setZhLocalPath(json.optString("zhLocalPath", null));
		font.setEnLocalPath(json.optString("enLocalPath", null));
		font.setDownloadDate(json.optLong("downloadDate"));
		return font;
	}

	/**
	 * Reads the stream to its end in 1 KB chunks, closes it, and then decodes all the bytes as
	 * UTF-8 at once, so a multi-byte character split across two chunks stays intact.
	 */
	private static String readString(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
