package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK: no platform is reachable, so sharing does nothing.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform();
	}
}
