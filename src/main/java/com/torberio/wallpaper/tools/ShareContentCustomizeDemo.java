/*
 * Implements the share callback with an empty onShare, so paramsToShare reaches every platform
 * unchanged.
 */
package com.torberio.wallpaper.tools;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

/**
 * 一键分享的内容定制回调: 各平台分享同样的内容, 不做修改.
 */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
	}
}
