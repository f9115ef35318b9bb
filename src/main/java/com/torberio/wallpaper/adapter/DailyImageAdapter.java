/*
 * Binds a list of DailyImageBean entries into list rows, each with a date header, a description,
 * one large image and up to three small images. The large image loads through ImageFetcher and the
 * small ones through the project's ImageLoader, whose cache is cleared when the adapter is built.
 * Tapping any image passes the whole day's image list (main image first, then the sub images) and
 * the tapped index to the inherited setImageClickEvent. Binding row 0 also stores a month-day
 * number in shared preferences, and every bind sets the shared top button's visibility from the
 * row position.
 */
package com.torberio.wallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.DailyImageBean;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class DailyImageAdapter extends AbstractAdapter {

	/**
	 * getCount and getView read this list directly, so it must not be null while the list is
	 * shown.
	 */
	private List<DailyImageBean> dailyImageViewList;
	private Context context;
	/**
	 * Owned by the caller; getView only toggles its visibility.
	 */
	private View topButton;
	private ImageLoader imageLoader;
	private ImageFetcher mImageFetcher;

	

	public DailyImageAdapter(List<DailyImageBean> dailyImageViewList,
			Context context, View topButton) {
		this.dailyImageViewList = dailyImageViewList;
		this.context = context;
		this.topButton = topButton;
		// Small thumbnails use the small-image cache file, and its cache is cleared each time an
		// adapter is constructed.
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
		imageLoader.clearCache();
		mImageFetcher = new ImageFetcher(context,240);
		// Shown in the large image view while its picture is loading.
		mImageFetcher.setLoadingImage(R.drawable.main_test_bg);
	}

	/**
	 * Replaces the reference only; nothing is refreshed here, so the new list is used on the next
	 * getCount or getView.
	 */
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
		// Rows are recycled, so every size and visibility below is set again on each bind instead
		// of trusting the reused view's old state.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_daily_image_view, null);
		}

		TextView weekText = (TextView) convertView
				.findViewById(R.id.mainDaily_weekText);
		TextView dayText = (TextView) convertView
				.findViewById(R.id.mainDaily_dayText);
		TextView monthText = (TextView) convertView
				.findViewById(R.id.mainDaily_monthText);
		TextView yearText = (TextView) convertView
				.findViewById(R.id.mainDaily_yearText);
		TextView mainDailyTvDesc = (TextView) convertView
				.findViewById(R.id.mainDailyTvDesc);
		ImageView mainDailyImageBig = (ImageView) convertView
				.findViewById(R.id.mainDailyImageBig);
		ImageView mainDailyImageSmall1 = (ImageView) convertView
				.findViewById(R.id.mainDailyImageSmall1);
		ImageView mainDailyImageSmall2 = (ImageView) convertView
				.findViewById(R.id.mainDailyImageSmall2);
		ImageView mainDailyImageSmall3 = (ImageView) convertView
				.findViewById(R.id.mainDailyImageSmall3);

		DailyImageBean imageBean = dailyImageViewList.get(position);
		Util.SetFont(weekText);
		Util.SetFont(dayText);
		Util.SetFont(monthText);
		Util.SetFont(yearText);
		Util.SetFont(mainDailyTvDesc);

		// The large image is full width with height width / 1.5, and the small images are squares
		// of half width; for a 720 px screen that gives 720x480 and 360x360.
		LinearLayout.LayoutParams bigImageParams = new LinearLayout.LayoutParams(
				Configuration.screenWidth,
				(int) (Configuration.screenWidth / 1.5));
		LinearLayout.LayoutParams smallImageParams = new LinearLayout.LayoutParams(
				Configuration.screenWidth / 2, Configuration.screenWidth / 2);
		mainDailyImageBig.setLayoutParams(bigImageParams);
		mainDailyImageSmall1.setLayoutParams(smallImageParams);
		mainDailyImageSmall2.setLayoutParams(smallImageParams);
		mainDailyImageSmall3.setLayoutParams(smallImageParams);

		// default vivisibility
		mainDailyImageSmall1.setVisibility(View.VISIBLE);
		mainDailyImageSmall2.setVisibility(View.VISIBLE);
		mainDailyImageSmall3.setVisibility(View.VISIBLE);
		
		// Only row 0 writes the value: the month and day strings are joined and parsed, so month
		// "3" and day "15" give 315. A non-numeric part makes parseInt throw
		// NumberFormatException.
		if(position==0){
			MySharedPreferencesEdit.getInstance(context).setDailyNotificationDate(Integer.parseInt(imageBean.getMonth()+""+imageBean.getDay()));
		}
		// 获取时间日期
		String time = imageBean.getYear() + "-" + imageBean.getMonth() + "-"
				+ imageBean.getDay();

		// All three date fields are derived by Util from the "year-month-day" string built above.
		weekText.setText(Util.getWeek(time));
		dayText.setText(Util.getData(time, 3));
		monthText.setText(Util.getData(time, 2));
		yearText.setText(imageBean.getYear());

		// Appending "" turns a null description into the text "null" instead of passing null.
		mainDailyTvDesc.setText(imageBean.getDesc() + "");

		ImageDetail mainImage = imageBean.getMainImage();
		List<ImageDetail> subImageList = imageBean.getSubImageList();

		mImageFetcher.loadImage(mainImage.getThumbnailUrl(), mainDailyImageBig);
		// Index 0 matches the main image's first place in the list that setImageClickEvent builds.
		setImageClickEvent(0, imageBean, mainDailyImageBig,
				mainImage.getImageId());

		// 加载小图
		if (subImageList != null && subImageList.size() > 0) {
			for(int i=0;i<subImageList.size();i++) {
				ImageView smallIv = mainDailyImageSmall1;
				if(i==1){
					smallIv = mainDailyImageSmall2;
				} else if(i==2){
					smallIv = mainDailyImageSmall3;
				}
				ImageDetail subImage = subImageList.get(i);
				imageLoader.DisplayImage(subImage.getThumbnailUrl(), smallIv, false, false, context,
						false);
				// The click index is i + 1 because the main image takes index 0 in the handler's
				// list.
				setImageClickEvent(i + 1, imageBean,
						smallIv, subImage.getImageId());
			}

			// Unused slots are hidden: one sub image hides slots 2 and 3, two hide slot 3, and
			// three or more keep all three shown.
			switch (subImageList.size()) {
			case 1:
				mainDailyImageSmall2.setVisibility(View.GONE);
				mainDailyImageSmall3.setVisibility(View.GONE);
				break;
			case 2:
				mainDailyImageSmall3.setVisibility(View.GONE);
				break;

			default:
				break;
			}

		} else {
			// No sub images (null or empty) hides all three small slots.
			mainDailyImageSmall1.setVisibility(View.GONE);
			mainDailyImageSmall2.setVisibility(View.GONE);
			mainDailyImageSmall3.setVisibility(View.GONE);
		}

		// The button is shared by every row, so the most recently bound row decides: it shows from
		// the ninth row (index 8) on.
		if (position > 7) {
			topButton.setVisibility(View.VISIBLE);
		} else {
			topButton.setVisibility(View.INVISIBLE);
		}


		return convertView;
	}

	/**
	 * Collects the day's images (main first, then subs, if any) and forwards them with a month+day
	 * key, the "year-month-day" string, the literal "daily" and the description. Position is the
	 * tapped image's index in that list.
	 */
	private void setImageClickEvent(int position, DailyImageBean imageBean,
			ImageView iv, String smallImageKey) {
		List<ImageDetail> imageDetailList = new ArrayList<ImageDetail>();
		imageDetailList.add(imageBean.getMainImage());
		if (imageBean.getSubImageList() != null)
			imageDetailList.addAll(imageBean.getSubImageList());

		String key = imageBean.getMonth() + "" + imageBean.getDay();
		String time = imageBean.getYear() + "-" + imageBean.getMonth() + "-"
				+ imageBean.getDay();
		super.setImageClickEvent(context, key, imageDetailList, position, iv, smallImageKey, time,"daily", null, imageBean.getDesc());

	}

}
