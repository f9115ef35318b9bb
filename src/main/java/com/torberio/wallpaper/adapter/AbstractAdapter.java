/*
 * A base adapter that gives list adapters one helper for wiring a thumbnail ImageView to the
 * large-image view. The helper forwards all ten arguments unchanged to Util.setImageClickEvent, so
 * any click behaviour lives there.
 */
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
import com.torberio.wallpaper.tools.Util;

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
	 * @param context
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
	protected void setImageClickEvent(final Context context, final String key,
			final List<ImageDetail> imageDetailList, final int position,
			ImageView iv, final String smallImageKey,final String year,final String fromView,final String extInfo,final String dailyDesc) {
		// position is an index into imageDetailList, not the adapter row; year, fromView, extInfo
		// and dailyDesc pass through untouched.
		Util.setImageClickEvent(context, key, imageDetailList, position, iv, smallImageKey, year, fromView, extInfo, dailyDesc);
	}

}
