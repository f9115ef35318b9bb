/*
 * Lists one day per row: a date label, a description, a large main image, and up to three small
 * sub-image thumbnails. Each image gets a click handler through the private setImageClickEvent.
 * That helper rebuilds the day's images as one list with the main image first, so the click
 * position indexes into it. Under a Chinese default language the label reads today or yesterday
 * when it matches; otherwise it is month and day. Rendering row 0 also stores that day's month-day
 * number in shared preferences.
 */
package com.torberio.wallpaper.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.bean.DailyImageBean;
import com.torberio.wallpaper.bean.ImageDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DailyImageAdapter extends AbstractAdapter {
	private List<DailyImageBean> dailyImageViewList;
	private Context context;
	private ImageLoader imageLoader;
	
	public DailyImageAdapter(List<DailyImageBean> dailyImageViewList, Context context) {
		super();
		this.dailyImageViewList = dailyImageViewList;
		this.context = context;
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
		imageLoader.clearCache();
		
	}
	
	public void setDailyImageViewList(List<DailyImageBean> dailyImageViewList) {
		this.dailyImageViewList = dailyImageViewList;
	}

	@Override
	public int getCount() {				
		return dailyImageViewList.size();
	}

	@Override
	public Object getItem(int position) {

		return dailyImageViewList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.main_daily_image_view, null);
		}
		
		TextView mainDateTextView = (TextView)convertView.findViewById(R.id.mainDailyImTime);
		TextView mainDailyTvDesc  = (TextView)convertView.findViewById(R.id.mainDailyTvDesc);		
		ImageView mainDailyImageBig = (ImageView)convertView.findViewById(R.id.mainDailyImageBig);
		ImageView mainDailyImageSmall1 = (ImageView)convertView.findViewById(R.id.mainDailyImageSmall1);
		ImageView mainDailyImageSmall2 = (ImageView)convertView.findViewById(R.id.mainDailyImageSmall2);
		ImageView mainDailyImageSmall3 = (ImageView)convertView.findViewById(R.id.mainDailyImageSmall3);
		
		DailyImageBean imageBean = dailyImageViewList.get(position);
		
		// All three small views are made visible again, since a recycled row may have hidden some
		// of them.
		mainDailyImageSmall1.setVisibility(View.VISIBLE);
		mainDailyImageSmall2.setVisibility(View.VISIBLE);
		mainDailyImageSmall3.setVisibility(View.VISIBLE);
		
		if (position == 0) {
			// Month and day are joined as text and then parsed, e.g. month 12 and day 5 give 125.
			MySharedPreferencesEdit.getInstance(context).setDailyNotificationDate(
					Integer.parseInt(new StringBuilder(
							String.valueOf(imageBean.getMonth())).append(imageBean.getDay()).toString()));

		}
		
		boolean isToday = false, isYesterday = false;
		String lan = Locale.getDefault().getLanguage();		

		// Today and yesterday labels are only worked out when the default language is Chinese.
		// Every other case falls through to the plain date below.
		if (Locale.CHINA.getLanguage().equals(lan)) {
			try {
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("MMdd");				
				Calendar imageDate = Calendar.getInstance();
				// The joined month-day is parsed with MMdd, e.g. "1205" gives 5 December. Only
				// month and day of month are compared afterwards, so the parsed year is never
				// used.
				imageDate.setTime(sdf.parse(new StringBuilder(String.valueOf(imageBean.getMonth())).append(imageBean.getDay()).toString()));					
				if (cal.get(Calendar.MONTH) == imageDate.get(Calendar.MONTH)) {					
					if(cal.get(Calendar.DAY_OF_MONTH) == imageDate.get(Calendar.DAY_OF_MONTH)){	
						if (Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage())) {
							mainDateTextView.setText("今日");
						}else {
							mainDateTextView.setText(new StringBuilder(String.valueOf(imageBean.getMonth())).append(" / ").append(imageBean.getDay()).toString());										
						}
						isToday = true;
					}else {
						// The calendar is moved back one day and compared by day of month only.
						// The month check above already used today's month, so on the first of a
						// month the previous day's image gets the plain date label.
						cal.add(Calendar.DAY_OF_MONTH, -1);	
						if (cal.get(Calendar.DAY_OF_MONTH) == imageDate.get(Calendar.DAY_OF_MONTH)) {
							if (Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage())) {
								mainDateTextView.setText("昨日");										
							}else {
								mainDateTextView.setText(new StringBuilder(String.valueOf(imageBean.getMonth())).append(" / ").append(imageBean.getDay()).toString());										
							}
							isYesterday = true;
						}
					}	
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		// This is the fallback label, e.g. "12月5日" in Chinese and "12 / 5" otherwise.
		if(!isToday && !isYesterday){
			if(Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage())){
				mainDateTextView.setText(new StringBuilder(String.valueOf(imageBean.getMonth())).append("月").append(imageBean.getDay()).append("日").toString());										
			}else {
				mainDateTextView.setText(new StringBuilder(String.valueOf(imageBean.getMonth())).append(" / ").append(imageBean.getDay()).toString());										
			}			
		}

		mainDailyTvDesc.setText(""+imageBean.getDesc());
		
		ImageDetail mainImage = imageBean.getMainImage();
		List<ImageDetail> subImageList = imageBean.getSubImageList();
		imageLoader.DisplayImage(mainImage.getThumbnailUrl(), mainDailyImageBig, false, false, context, false);		
		// The main image is position 0, and sub image i is position i+1. This matches the order of
		// the list built in setImageClickEvent.
		setImageClickEvent(0, imageBean, mainDailyImageBig, mainImage.getImageId());
		if (subImageList != null && subImageList.size()>0) {
			for(int i=0; i<subImageList.size(); i++){
				// Index 0 and any index above 2 use the first small view. Only indexes 1 and 2
				// pick the second and third.
				ImageView smallImageView = mainDailyImageSmall1;
				if (i == 1) {
					smallImageView = mainDailyImageSmall2;
				}else if (i==2) {
					smallImageView = mainDailyImageSmall3;					
				}
				ImageDetail subImage = subImageList.get(i);
				imageLoader.DisplayImage(subImage.getThumbnailUrl(), smallImageView, false, false, context, false);
				setImageClickEvent(i+1, imageBean, smallImageView, subImage.getImageId());
			}			
			
			// The cases fall through on purpose: one sub image hides views 2 and 3, two hide view
			// 3, and three or more hide none.
			switch (subImageList.size()) {
			case 1:
				mainDailyImageSmall2.setVisibility(View.GONE);
			case 2:
				mainDailyImageSmall3.setVisibility(View.GONE);
			default:
				break;
			}			
		}else {
			// With no sub images, only the big image remains visible.
			mainDailyImageSmall1.setVisibility(View.GONE);
			mainDailyImageSmall2.setVisibility(View.GONE);
			mainDailyImageSmall3.setVisibility(View.GONE);
		}
			
		return convertView;
	}
	
	/**
	 * Builds the click list with the main image first and then any sub images. The key is the same
	 * month-day text, and the day's year, the daily source and the description are passed to the
	 * base handler.
	 */
	private void setImageClickEvent(int position, DailyImageBean imageBean, ImageView iv, String smallImageKey) {
		List<ImageDetail> imageDetailList = new ArrayList<ImageDetail>();
		imageDetailList.add(imageBean.getMainImage());
		if (imageBean.getSubImageList() != null)
			imageDetailList.addAll(imageBean.getSubImageList());
		String key = new StringBuilder(String.valueOf(imageBean.getMonth())).append(imageBean.getDay()).toString();
		super.setImageClickEvent(context, key, imageDetailList, position, iv, smallImageKey, imageBean.getYear(), "daily", null,imageBean.getDesc());
	}	
}
