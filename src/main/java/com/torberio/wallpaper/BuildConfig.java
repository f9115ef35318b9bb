package com.torberio.wallpaper;

/**
* 自动生成的包，勿修改
 */
public final class BuildConfig {
	public final static boolean DEBUG = true;
}
