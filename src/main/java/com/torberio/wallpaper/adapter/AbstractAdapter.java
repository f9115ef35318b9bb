package com.torberio.wallpaper.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynotro.tools.client.newlog.Logger;
import com.cynotro.tools.client.newlog.NameValuePair;
import com.cynotro.tools.client.utils.NetworkTools;
import com.torberio.wallpaper.ImageActivity;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.StatUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 抽象类
 */
public abstract class AbstractAdapter extends BaseAdapter{
	
	/**
	 * 设置点击查看大图监听器事件
	 * 
	 * @param ct
	 * @param key
	 *            大图map集合的key值
	 * @param imageDetailList
	 *            大图集合
	 * @param position
	 *            预览第几张图
	 * @param iv
	 *            需设置监听事件的imageview
	 * @param smallImageKey
	 *            缩略图key值
	 */
	protected void setImageClickEvent(final Context ct, final String key,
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
				System.gc();
				if (NetworkTools.isNetworkConnected(ct)) {
					Intent it = new Intent(ct, ImageActivity.class);
					it.putExtra("position", position);
					it.putExtra("key", key);
					it.putExtra("smallImageKey", smallImageKey);
					it.putExtra("dailyDesc", dailyDesc);
					it.putExtra("year", year);
					ct.startActivity(it);
					// 清空缓存
					ImageLoader imageLoader = new ImageLoader(ct,Assistant.bigImageFile);
					imageLoader.clearCache();
					
					ImageLoader imageLoader1 = new ImageLoader(ct,Assistant.smallImageCacheFile);
					imageLoader1.clearCache();
					
					// Drops everything from the last underscore, e.g. "12345_s" gives "12345". A
					// key without an underscore is used as is.
					String tempString = smallImageKey;
					if (smallImageKey.contains("_")) {
						//过滤下_thumbnail _s
						StringBuilder temp = new StringBuilder(smallImageKey);
						int tempInt = temp.lastIndexOf("_");
						tempString = temp.substring(0, tempInt);
					}
					 
					try {
						// year+key must read as yyyyMMdd, e.g. "2018" and "0315" give
						// "2018-03-15". Otherwise the exception is caught and no daily stat is
						// sent.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						Date date = sdf.parse(year+key);
						sdf.applyPattern("yyyy-MM-dd");
						String day = sdf.format(date);
						StatUtils.dailyClick(ct,day);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// fromView must not be null. Values other than these three log nothing.
					if (fromView.equals("daily")) {
						Logger.log(ct, new NameValuePair("actionType","click"), new NameValuePair("imageId", tempString),new NameValuePair("from", "daily"),new NameValuePair("daily", year+key));
					}
					else if (fromView.equals("category")) {
						Logger.log(ct, new NameValuePair("actionType","click"), new NameValuePair("imageId", tempString),new NameValuePair("from", "category"),new NameValuePair("category", key));
						StatUtils.hotItemD(ct,Configuration.hotItemName);
					}
					else if (fromView.equals("search")) {
						Logger.log(ct, new NameValuePair("actionType","click"), new NameValuePair("imageId", tempString),new NameValuePair("from", "search"),new NameValuePair("search", extInfo));
					}
				} else {
					Toast.makeText(ct,
							Assistant.getNoInternet(""),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

}
