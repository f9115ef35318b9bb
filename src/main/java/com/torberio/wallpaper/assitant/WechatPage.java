/*
 * Builds ShareSDK share parameters for sending a wallpaper image to WeChat friends or Moments, and
 * offers a helper that shrinks a bitmap.
 */
package com.torberio.wallpaper.assitant;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torberio.wallpaper.data.ImageTools;

public class WechatPage {

	//构建微信好友分享参数, 参数path: 壁纸文件地址
	public static Platform.ShareParams getWechatShareParams(String path) {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.title = "奇思壁纸";
		sp.text = "奇思壁纸";
		sp.shareType = 1;
		sp.shareType = 2;
		// Friends get bitmap data loaded through ImageTools, while the Moments parameters below
		// get the file path instead.
		sp.imageData = ImageTools.getBitmap(path,4);
		return sp;
	}
	
	public static Platform.ShareParams getWechatMomentsShareParams(String path) {
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.title = "奇思壁纸";
		sp.text = "来自奇思壁纸";
		sp.shareType = 1;
		sp.shareType = 2;
		sp.imagePath = path;
		return sp;
	}
	
	
	
	//将bitmap缩小为0.6倍
		public static  Bitmap small(Bitmap bitmap) {  
			Matrix matrix = new Matrix();  
			matrix.postScale(0.6f,0.6f); //长和宽放大缩小的比例  
			// Scales both sides by 0.6 with filtering, e.g. 1000x800 becomes 600x480; the source
			// bitmap is not recycled.
			return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);  
		} 
	
	
}
