/*
 * Sets the device wallpaper once per construction, choosing between an online image and a rotating
 * local one from a saved preference. The online path starts a worker thread that queries the
 * search service, downloads the first result and posts the bitmap to a handler, which applies it
 * or shows a no-internet toast. The local path runs synchronously in the constructor: it reads a
 * rotation index from preferences, picks that key from LocalImageMaintain's newest-first list,
 * loads the jpg, widens it for certain device models, sets it and saves the next index. The
 * constructor therefore returns before an online wallpaper is applied, but after a local one.
 */
package com.torberio.wallpaper.data;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.constants.Constants;
import com.torberio.wallpaper.tools.GetAppInfo;
import com.torberio.wallpaper.tools.StatUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChangeWallpaper {

	/**
	 * Desired minimum wallpaper size, falling back to the screen size when the system reports a
	 * non-positive value; set only on the local path.
	 */
	private int wallpaperWidth;
	private int wallpaperHeight;
	private Context context;
	/**
	 * Replaced wholesale by the worker thread with the search results.
	 */
	private List<ImageDetail> allDetailList = new ArrayList<ImageDetail>();

	/**
	 * 
	 * @param context
	 *            上下文对象
	 * @param isShake
	 *            是否震动
	 * @param screenWidth
	 *            屏幕宽度
	 * @param screenHeight
	 *            屏幕高度
	 */
	public ChangeWallpaper(Context context, boolean isShake, int screenWidth,
			int screenHeight) {
		this.context = context;
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		int changeType = sp.getInt("changeWallpaper", 0);// 0 是在线 1是本地

		// Any stored value other than 0 takes the local branch; an unset preference reads as 0, so
		// online is the default.
		if (changeType == 0) {
			// 在线壁纸
			new OnlineWallpaperThread().start();
			StatUtils.changeWallpaper(context, "在线");
		} else {
			// 本地壁纸
			StatUtils.changeWallpaper(context, "本地");
			wallpaperHeight = WallpaperManager.getInstance(context)
					.getDesiredMinimumHeight();
			wallpaperWidth = WallpaperManager.getInstance(context)
					.getDesiredMinimumWidth();

			// 获取不到壁纸尺寸时使用屏幕尺寸
			if (wallpaperHeight <= 0 || wallpaperWidth <= 0) {
				wallpaperHeight = screenHeight;
				wallpaperWidth = screenWidth;
			}

			// 读取本地壁纸
			SharedPreferences spf = context.getSharedPreferences(
					"switchPreference", Context.MODE_PRIVATE);
			// Rotation index persisted across constructions, so each local change advances to the
			// next stored image.
			int switchNumber = spf.getInt("switchNumber", 0);
			List<String> imageKeyList = LocalImageMaintain.getInstance()
					.getAllKey();
			if (imageKeyList.size() >= 1) {
				// Wraps around when images were deleted or the list ended: with 3 images and a
				// stored 3, index 0 is used and 1 is saved.
				if (switchNumber >= imageKeyList.size()) {
					switchNumber = 0;
				}
				// Keys come from file names minus their extension, and this path assumes every
				// image is a jpg; another extension gives a missing file and a null decode.
				String path = LocalImageMaintain.getInstance()
						.getLocalImageDir() + imageKeyList.get(switchNumber)
						+ ".jpg";

				Bitmap wallpaper = BitmapFactory.decodeFile(path);
				// 如果是部分三星手机，则需要在壁纸下方添加一张背景图
				Bitmap background = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.sum_bg);
				// For the listed device models, the image is first drawn onto a wider background
				// bitmap. A missing or undecodable file (null) sets nothing.
				if (wallpaper != null && checkSumSungModel(Build.MODEL)) {
					wallpaper = compoundBitmap(background, wallpaper);
				}
				// The bitmap is recycled in finally whether or not setting it succeeded, since
				// setWallpaper has already consumed its pixels.
				try {
					if (wallpaper != null) {
						context.setWallpaper(wallpaper);
						Toast.makeText(context, R.string.set_wallpaper_bendi, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (wallpaper != null) {
						if (!wallpaper.isRecycled()) {
							wallpaper.recycle();
						}
					}
				}
				// The index advances even when decoding failed, so an unreadable file is skipped
				// on the next change.
				switchNumber++;
				spf.edit().putInt("switchNumber", switchNumber).commit();
			} else {
				// 提示没有本地壁纸
				Toast.makeText(context, R.string.switch_no_image_tip, Toast.LENGTH_LONG).show();
			}
		}
	}

	public boolean checkSumSungModel(String model) {
		if ("GT-N9006".equals(model) || "GT-N9008".equals(model)
				|| "GT-N9009".equals(model) || "GT-N9002".equals(model)
				|| "GT-N7000".equals(model) || "GT-I9228".equals(model)
				|| "GT-I9220".equals(model) || "GT-I889".equals(model)
				|| "GT-N8010".equals(model) || "GT-N7102".equals(model)
				|| "GT-N7100".equals(model) || "GT-N8000".equals(model)
				|| "GT-N719".equals(model) || "GT-N7108".equals(model)
				|| "GT-I9500".equals(model) || "GT-I9503".equals(model)
				|| "GT-I9508".equals(model) || "GT-I959".equals(model)
				|| "GT-I9000".equals(model) || "GT-I9200".equals(model)
				|| "GT-I9152".equals(model) || "GT-I9003".equals(model)
				|| "GT-I9208".equals(model) || "GT-I9158".equals(model)
				|| "GT-I9502".equals(model) || "GT-I9508".equals(model)
				|| "GT-I9300".equals(model) || "GT-I939".equals(model)
				|| "GT-I939D".equals(model) || "GT-I9308".equals(model)
				|| "GT-I9308D".equals(model) || "GT-I9308C".equals(model)
				|| "SM-N9005".equals(model))
			return true;
		else
			return false;
	}

	/**
	 * Builds a canvas as wide as the image's height plus 400 and as tall as the image, draws the
	 * background at the origin and centers the image horizontally; a 720x1280 image gives a
	 * 1680x1280 result with the image drawn at x = 840 - 360 = 480.
	 */
	private Bitmap compoundBitmap(Bitmap bg, Bitmap image) {

		// A null background yields null, and the caller then sets no wallpaper.
		if (bg == null) {
			return null;
		}
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();

		Bitmap result = Bitmap.createBitmap(400 + imageHeight, imageHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bg, 0, 0, null);

		canvas.drawBitmap(image, (imageHeight + 400) / 2 - imageWidth / 2, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return result;
	}

	/**
	 * Runs the network query and download off the calling thread, handing the result back through
	 * handler.
	 */
	public class OnlineWallpaperThread extends Thread {
		Bitmap bitmap = null;

		@Override
		public void run() {
			// Builds a language_country code: zh_CN becomes zh and any code containing en becomes
			// en (en_US gives en); every other locale is sent unchanged, such as fr_FR.
			String lan = Locale.getDefault().getLanguage() + "_"
					+ Locale.getDefault().getCountry();
			if (lan.equals("zh_CN")) {
				lan = "zh";
			} else if (lan.contains("en")) {
				lan = "en";
			}
			// 此处使用搜索接口,获取10000条壁纸,取第一张

			allDetailList = new ArrayList<ImageDetail>();
			int versionCode = GetAppInfo.getVersionCode(context);// 版本号
			String channel = GetAppInfo.getAppKey(context);// 渠道号
			// Requests up to PICTURE_TOTAL_COUNT results from offset 0 and uses only the first
			// one's URL.
			allDetailList = DataFetcher.getSearchImages(0,
					Constants.PICTURE_TOTAL_COUNT, lan, "", versionCode,
					channel, "search", context);
			if (allDetailList != null && allDetailList.size() != 0) {
				String downloadUrl = allDetailList.get(0).getImageUrl();
				bitmap = downloadAdsPic(downloadUrl);
			}
			// The message is sent even when the search or download failed, carrying a null bitmap
			// that the handler reports as no connection.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = bitmap;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created by a field initializer, so it exists and is bound to the constructing thread's
	 * looper before the constructor body starts the worker thread.
	 */
	Handler handler = new Handler() {
		Bitmap bitmap = null;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					try {
						context.setWallpaper(bitmap);
						Toast.makeText(context, R.string.set_wallpaper_wifi, Toast.LENGTH_SHORT)
								.show();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(context,
							Assistant.getNoInternet(""),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Opens the URL and decodes the stream into a bitmap; any exception is printed and null is
	 * returned, which the handler treats as a failed download.
	 */
	private Bitmap downloadAdsPic(String urlPath) {
		URL url;
		Bitmap bitmap = null;
		try {
			url = new URL(urlPath);
			InputStream in = url.openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}
}
