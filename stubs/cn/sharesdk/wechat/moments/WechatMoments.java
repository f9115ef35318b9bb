package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's WeChat Moments platform: its share parameters.
 */
public class WechatMoments {

	public static class ShareParams extends Platform.ShareParams {
	}
}
