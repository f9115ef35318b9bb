/*
 * Plain data holder for one font, filled by DataCenter.toFont from .meta files or from the
 * fonts.json catalog and written back by saveFontJsonStr under the same key for each field. It has
 * no logic: each getter returns what the last setter stored, and fields keep the Java defaults of
 * 0, false or null until set.
 */
package com.prinerex.plugin.sdk.data;

/**
 * 一种字体：fontId 为 -1 的是系统默认字体；zhLocalPath 所指的文件存在即为已下载
 */
public class Font {
	/**
	 * Set to -1 for the default entry; otherwise it is the key that matches a downloaded .meta
	 * font to its catalog entry.
	 */
	private int fontId;
	private String fontName;
	/**
	 * Read with optLong, so it is 0 when the JSON has no value for it.
	 */
	private long fontSize;
	/**
	 * Language flags; the default entry sets all three to true.
	 */
	private boolean zhSupport;
	private boolean twSupport;
	private boolean enSupport;
	/**
	 * For catalog entries, DataCenter puts Constant.FONT_SERVER in front of this value, so there
	 * it holds a full URL.
	 */
	private String backUpUrl;
	private String fontLocalPath;
	/**
	 * Set to an empty string for the default entry. The class comment's check for a downloaded
	 * font looks at this file.
	 */
	private String zhLocalPath;
	private String enLocalPath;
	/**
	 * Read with optLong, so it is 0 when absent.
	 */
	private long downloadDate;

	public int getFontId() {
		return fontId;
	}

	public void setFontId(int fontId) {
		this.fontId = fontId;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public long getFontSize() {
		return fontSize;
	}

	public void setFontSize(long fontSize) {
		this.fontSize = fontSize;
	}

	public boolean isZhSupport() {
		return zhSupport;
	}

	public void setZhSupport(boolean zhSupport) {
		this.zhSupport = zhSupport;
	}

	public boolean isTwSupport() {
		return twSupport;
	}

	public void setTwSupport(boolean twSupport) {
		this.twSupport = twSupport;
	}

	public boolean isEnSupport() {
		return enSupport;
	}

	public void setEnSupport(boolean enSupport) {
		this.enSupport = enSupport;
	}

	public String getBackUpUrl() {
		return backUpUrl;
	}

	public void setBackUpUrl(String backUpUrl) {
		this.backUpUrl = backUpUrl;
	}

	public String getFontLocalPath() {
		return fontLocalPath;
	}

	public void setFontLocalPath(String fontLocalPath) {
		this.fontLocalPath = fontLocalPath;
	}

	public String getZhLocalPath() {
		return zhLocalPath;
	}

	public void setZhLocalPath(String zhLocalPath) {
		this.zhLocalPath = zhLocalPath;
	}

	public String getEnLocalPath() {
		return enLocalPath;
	}

	public void setEnLocalPath(String enLocalPath) {
		this.enLocalPath = enLocalPath;
	}

	public long getDownloadDate() {
		return downloadDate;
	}

	public void setDownloadDate(long downloadDate) {
		this.downloadDate = downloadDate;
	}
}
