/*
 * Holds two process-wide public flags about data download state. Both start as false.
 */
package com.torberio.wallpaper;

import android.app.Application;

public class XMApplication extends Application {
	public boolean isDownloadingData = false;// 是否正在下载数据
	public boolean downloadDataOK = false;// 初次下载是否成功

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
