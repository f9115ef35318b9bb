/*
 * Mutable record of one download task as shown to the user: its name, type, target file, the Font
 * it belongs to, its progress and the Notification that shows it. What saveFileString means
 * depends on the type, as the class comment says, so check getType before building a file path
 * from it.
 */
package com.prinerex.plugin.sdk.download;

import android.app.Notification;

import com.prinerex.plugin.sdk.data.Font;

/**
 * 一个下载任务在界面上的信息。saveFileString：APK_SDK 为完整路径，FONT_SDK 为 Constant.FOLDER_FONT 下的文件基本名
 */
public class DownloadInfo {

	/**
	 * Decides whether saveFileString is a full path or a base name inside the font folder.
	 */
	public enum DownloadType {
		APK_SDK, FONT_SDK
	}

	private String name;
	private DownloadType type;
	private String saveFileString;
	private Font font;
	private int progress;
	private Notification notification;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DownloadType getType() {
		return type;
	}

	public void setType(DownloadType type) {
		this.type = type;
	}

	public String getSaveFileString() {
		return saveFileString;
	}

	public void setSaveFileString(String saveFileString) {
		this.saveFileString = saveFileString;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}
}
