/*
 * Base adapter whose only shared behaviour is binding an image click. The click handler stores the
 * image list under key in Assistant.imageBigDetailMap, then goes one of two ways. If the network
 * is connected, it opens ImageActivity with position, key, smallImageKey and dailyDesc extras,
 * clears both image caches, and records the click in Umeng and the Logger. If not, it only shows a
 * toast.
 */
package com.torberio.wallpaper.data.adapter;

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
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.data.StatUtils;
import com.torberio.wallpaper.bean.ImageDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class AbstractAdapter extends BaseAdapter {
	
	public AbstractAdapter() {
		
	}

	protected void setImageClickEvent(final Context context, final String key, final List<ImageDetail> imageDetailList, final int position, ImageView iv, final String smallImageKey, final String year, final String fromView, final String extInfo, final String dailyDesc) {
		iv.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				//Handle the memory
				Assistant.imageBigDetailMap.clear();
				// The map is cleared first, so it holds only the list for the image just tapped.
				Assistant.imageBigDetailMap.put(key, imageDetailList);
				System.gc();		
				
				// When offline, the map update above still happens but no activity is started.
				if(NetworkTools.isNetworkConnected(context)){
			
					Intent it = new Intent(context, ImageActivity.class);
					it.putExtra("position", position);
					it.putExtra("key", key);
					it.putExtra("smallImageKey", smallImageKey);
					it.putExtra("dailyDesc",dailyDesc);
					context.startActivity(it);
					
					//clear big and small image caches
					ImageLoader bigImageLoader = new ImageLoader(context, Assistant.bigImageFile);
					bigImageLoader.clearCache();
					
					ImageLoader smallImageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
					smallImageLoader.clearCache();
					
					// Everything from the last underscore on is dropped, e.g. "12345_200x300"
					// becomes "12345". Keys with no underscore are used as they are.
					String imageId = smallImageKey;
					if (imageId.contains("_")) {
						StringBuilder keyBuilder = new StringBuilder(smallImageKey);
						int lastUnderscore = keyBuilder.lastIndexOf("_");
						imageId = keyBuilder.substring(0, lastUnderscore);
					}
										
					try {
						SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
				        // year and key are joined and parsed as yyyyMMdd, e.g. "2013" with "1205"
				        // gives 2013-12-05. A parse failure is caught and simply skips the
				        // dailyClick event.
				        Date date = sdf.parse(year+key);
				        sdf.applyPattern("yyyy-MM-dd");
				        String day=sdf.format(date);
				        StatUtils.dailyClick(context, day);
					}catch (Exception e) {
						e.printStackTrace();
					}
			        
			        // fromView must not be null. A value other than daily, category or search logs
			        // nothing.
			        if (fromView.equals("daily")) {
			        	Logger.log(context, new NameValuePair("actionType", "click"), new NameValuePair("imageId", imageId), new NameValuePair("from","daily"), new NameValuePair("daily", year+key));
					}else if (fromView.equals("category")) {
						Logger.log(context, new NameValuePair("actionType", "click"), new NameValuePair("imageId", imageId), new NameValuePair("from","category"), new NameValuePair("category", key));
					}else if (fromView.equals("search")) {
						Logger.log(context, new NameValuePair("actionType", "click"), new NameValuePair("imageId", imageId), new NameValuePair("from","search"), new NameValuePair("search", extInfo));
					}
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
