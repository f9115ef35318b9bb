package cn.sharesdk.framework;

import android.graphics.Bitmap;

/**
 * Stand-in for a ShareSDK platform: shares nothing.
 */
public class Platform {

	public void SSOSetting(boolean disable) {
	}

	public void share(ShareParams params) {
	}

	public static class ShareParams {
		public String title;
		public String text;
		public int shareType;
		public Bitmap imageData;
		public String imagePath;
	}
}
