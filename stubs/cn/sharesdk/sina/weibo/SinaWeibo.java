package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's Sina Weibo platform: its share parameters.
 */
public class SinaWeibo {

	public static class ShareParams extends Platform.ShareParams {
	}
}
