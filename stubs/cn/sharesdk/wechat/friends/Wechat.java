package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's WeChat friends platform: its share parameters.
 */
public class Wechat {

	public static class ShareParams extends Platform.ShareParams {
	}
}
