/*
 * Static helpers for the UI: screen metrics and dp conversion, wallpaper mode, fonts, a shared
 * progress dialog, update checks, date formatting, view measuring, media scanning and the click
 * handler that opens ImageActivity. setImageClickEvent hands the image list to ImageActivity
 * through Assistant.imageBigDetailMap and the key extra, then clears loader memory and logs the
 * click.
 */
package com.torberio.wallpaper.tools;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.tools.client.newlog.Logger;
import com.cynotro.tools.client.newlog.NameValuePair;
import com.cynotro.tools.client.utils.NetworkTools;
import com.torberio.wallpaper.ImageActivity;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.data.LocalImageMaintain;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 工具类：屏幕尺寸、字体、日期、进度框、图片点击等
 */
@SuppressLint("SimpleDateFormat")
public class Util {
	/**
	 * Holds only the last dialog; showProgressDialog replaces the reference without dismissing an
	 * earlier one, so callers dismiss through pd before showing another.
	 */
	public static ProgressDialog pd;

	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 屏幕宽度(px)
	 */
	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * dp转px
	 */
	public static int setIPx(Context context, int dp) {
		// Adding 0.5 rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 壁纸宽于屏幕时为滚屏"GP"，否则为单屏"SP"
	 */
	public static String judgeHWScreen(Context context) {
		int wallpaperWidth = WallpaperManager.getInstance(context).getDesiredMinimumWidth();
		// E.g. a desired width of 2160 on a 1080 px screen gives GP, while a width of 0 or less
		// gives SP.
		return wallpaperWidth > getWindowWidth(context) ? "GP" : "SP";
	}

	/**
	 * 设置自定义字体
	 */
	public static void SetFont(TextView textView) {
		if (Configuration.tf != null) {
			textView.setTypeface(Configuration.tf);
		}
	}

	public static void showProgressDialog(Context context, String message) {
		pd = new ProgressDialog(context);
		pd.setMessage(message);
		pd.show();
	}

	/**
	 * 检查更新；手动检查时没有新版本提示已是最新版本
	 */
	public static void umengCheckUpdate(final Context context, final boolean manual) {
		UmengUpdateAgent.update(context, new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(boolean hasUpdate) {
				// Automatic checks stay silent when there is no update; only manual checks tell
				// the user.
				if (!hasUpdate && manual) {
					Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 今天的日期 yyyy-MM-dd
	 */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * yyyy-MM-dd日期是星期几
	 */
	public static String getWeek(String date) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			// DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes WEEKS from its Sunday
			// entry.
			return WEEKS[cal.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 取yyyy-MM-dd日期的一部分：1年，2月，3日，0月日
	 */
	public static String getData(String date, int type) {
		// type indexes this array and must be 0 to 3, since only ParseException is caught; pattern
		// dd pads the day, e.g. the 5th gives 05.
		String[] patterns = { "M月d日", "yyyy", "M月", "dd" };
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			return new SimpleDateFormat(patterns[type]).format(d);
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparseable input comes back unchanged, as in getShortTime.
			return date;
		}
	}

	/**
	 * 帖子、评论时间 yyyy-MM-dd HH:mm:ss 显示为 MM-dd HH:mm
	 */
	public static String getShortTime(String time) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
			return new SimpleDateFormat("MM-dd HH:mm").format(d);
		} catch (ParseException e) {
			e.printStackTrace();
			return time;
		}
	}

	/**
	 * 测量控件高度(未布局时也可用)
	 */
	public static int getHeight(View view) {
		// UNSPECIFIED lets the view take the size it wants; this measure call replaces its
		// measured size until the next layout pass.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	public static int getWidth(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredWidth();
	}

	/**
	 * 通知图库扫描本地壁纸目录下的图片
	 */
	public static void refreshPhotoGallery(String imageName, Context context) {
		File file = new File(LocalImageMaintain.getInstance().getLocalImageDir() + imageName + ".jpg");
		// Asks the media scanner to index the saved file; the name is given without .jpg, which is
		// appended here.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		return ImageOperateTools.bmpToByteArray(bmp, needRecycle);
	}

	/**
	 * 设置点击查看大图监听器事件(adapter.AbstractAdapter也用此方法)
	 *
	 * @param key 大图map集合的key值
	 * @param imageDetailList 大图集合
	 * @param position 预览第几张图
	 * @param iv 需设置监听事件的imageview
	 * @param smallImageKey 缩略图key值
	 */
	public static void setImageClickEvent(final Context context, final String key,
			final List<ImageDetail> imageDetailList, final int position,
			ImageView iv, final String smallImageKey,final String year,final String fromView,final String extInfo,final String dailyDesc) {
		iv.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				// The shared map holds only one list at a time. It is replaced on every click,
				// even when offline.
				Assistant.imageBigDetailMap.clear();
				Assistant.imageBigDetailMap.put(key, imageDetailList);
				// Only a request; the runtime may ignore it.
				System.gc();
				// Offline, only a toast is shown: no activity start, cache clearing or logging.
				if (NetworkTools.isNetworkConnected(context)) {
					Intent it = new Intent(context, ImageActivity.class);
					// ImageActivity reads these extras; key is the one just put into
					// imageBigDetailMap.
					it.putExtra("position", position);
					it.putExtra("key", key);
					it.putExtra("smallImageKey", smallImageKey);
					it.putExtra("dailyDesc", dailyDesc);
					it.putExtra("year", year);
					context.startActivity(it);
					// 清空缓存
					ImageLoader bigImageLoader = new ImageLoader(context,Assistant.bigImageFile);
					// memoryCache is static, so each clearCache empties the one shared map; the
					// constructors also create the big-image and thumbnail folders if missing.
					bigImageLoader.clearCache();
					
					ImageLoader smallImageLoader = new ImageLoader(context,Assistant.smallImageCacheFile);
					smallImageLoader.clearCache();
					
					// Drops everything from the last underscore, e.g. "12345_s" gives "12345". A
					// key without an underscore is used as is.
					String imageId = smallImageKey;
					// contains throws on a null smallImageKey, so callers must pass one.
					if (smallImageKey.contains("_")) {
						//过滤下_thumbnail _s
						StringBuilder keyBuilder = new StringBuilder(smallImageKey);
						int underscoreIndex = keyBuilder.lastIndexOf("_");
						imageId = keyBuilder.substring(0, underscoreIndex);
					}
					 
					try {
						// year+key must read as yyyyMMdd, e.g. "2018" and "0315" give
						// "2018-03-15". Otherwise the exception is caught and no daily stat is
						// sent.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						Date date = sdf.parse(year+key);
						sdf.applyPattern("yyyy-MM-dd");
						String day = sdf.format(date);
						StatUtils.dailyClick(context,day);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// fromView must not be null. Values other than these three log nothing.
					if (fromView.equals("daily")) {
						Logger.log(context, new NameValuePair("actionType","click"), new NameValuePair("imageId", imageId),new NameValuePair("from", "daily"),new NameValuePair("daily", year+key));
					}
					else if (fromView.equals("category")) {
						Logger.log(context, new NameValuePair("actionType","click"), new NameValuePair("imageId", imageId),new NameValuePair("from", "category"),new NameValuePair("category", key));
						// Category clicks also report Configuration.hotItemName through StatUtils.
						StatUtils.hotItemD(context,Configuration.hotItemName);
					}
					else if (fromView.equals("search")) {
						Logger.log(context, new NameValuePair("actionType","click"), new NameValuePair("imageId", imageId),new NameValuePair("from", "search"),new NameValuePair("search", extInfo));
					}
				} else {
					// getNoInternet with an empty prefix gives the bare offline message.
					Toast.makeText(context,
							Assistant.getNoInternet(""),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
}
