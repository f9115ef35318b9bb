package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat Open SDK's image message content.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	public WXImageObject(Bitmap bitmap) {
	}
}
