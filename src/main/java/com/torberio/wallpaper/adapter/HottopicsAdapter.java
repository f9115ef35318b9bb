package com.torberio.wallpaper.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.tools.client.utils.NetworkTools;
import com.torberio.wallpaper.HotTopicsImageViewActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.HottopicsListBean;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.tools.Util;
import com.torberio.wallpaper.view.HottopicsView;

import java.util.List;

/**
 * Lists hot topics two per row below a header. Entries 0 and 1 belong to the header views, and
 * rows begin at entry 2.
 */
public class HottopicsAdapter extends AbstractAdapter {

	private Context ct;
	
	ImageView imageView1;
	ImageView imageView2;
	ProgressDialog waitDialog;

	private List<HottopicsListBean> dailyImageViewList;

	private ImageLoader imageLoader;

	/**
	 * 绑定adapter以及初始化图片存储路径
	 * 
	 * @param dailyImageViewList
	 * @param ct
	 */
	public HottopicsAdapter(List<HottopicsListBean> dailyImageViewList,
			Context ct, ProgressDialog waitDialog) {
		this.waitDialog=waitDialog;
		this.dailyImageViewList = dailyImageViewList;
		this.ct = ct;
		imageLoader = new ImageLoader(ct, Assistant.smallImageCacheFile);
		imageLoader.clearCache();
		boolean isLdpi = Assistant.isLdpiPhone;
	}

	/**
	 * 设置第0和第1个heap图片
	 * 
	 * @param imageView1
	 * @param imageView2
	 */
	public void setHeadView(ImageView imageView1, ImageView imageView2) {
		// This needs at least two entries. The views are kept so that setDailyImageViewList can
		// redraw the header into them.
		this.imageView1 = imageView1;
		this.imageView2 = imageView2;
		imageLoader.DisplayImage(dailyImageViewList.get(0).getTopicThumbImg(),
				imageView1, false,false, ct,true);
		if (dailyImageViewList.size() > 1)
		imageLoader.DisplayImage(dailyImageViewList.get(1).getTopicThumbImg(),
				imageView2, false,false, ct,true);
	}

	/**
	 * 改列表项
	 * 
	 * @param dailyImageList
	 */
	public void setDailyImageViewList(List<HottopicsListBean> dailyImageList) {
		// Redraws the header into the views stored by setHeadView, so that method must run first.
		// The new list also needs at least two entries.
		this.dailyImageViewList = dailyImageList;
		Log.d("MyLog", "my---do");
		imageLoader.DisplayImage(dailyImageViewList.get(0).getTopicThumbImg(),
				imageView1, false,false, ct,true);
		if (dailyImageViewList.size() > 1)
		imageLoader.DisplayImage(dailyImageViewList.get(1).getTopicThumbImg(),
				imageView2, false,false, ct,true);
	}

	/**
	 * Counts rows after the two header entries, two per row, rounded up. For example, 7 entries
	 * leave 5 (indices 2 to 6), giving (7-3)/2+1 = 3 rows; two or fewer leave none.
	 */
	@Override
	public int getCount() {
		return dailyImageViewList.size() <= 2 ? 0
				: (dailyImageViewList.size()-3)/2 + 1;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(ct).inflate(
					R.layout.hottopicsitem, null);
		}
		// Each cell is a square half the screen width.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				Configuration.screenWidth / 2, Configuration.screenWidth / 2);
		RelativeLayout RLayout1 = (RelativeLayout) convertView
				.findViewById(R.id.hottopicsitem_RLayout1);
		RelativeLayout RLayout2 = (RelativeLayout) convertView
				.findViewById(R.id.hottopicsitem_RLayout2);
		TextView dataText1 = (TextView) convertView
				.findViewById(R.id.hottopicsitem_dataText1);
		TextView nameText1 = (TextView) convertView
				.findViewById(R.id.hottopicsitem_nameText1);
		TextView weekText1 = (TextView) convertView
				.findViewById(R.id.hottopicsitem_weekText1);
		// These locals shadow the header fields imageView1 and imageView2, so the header views are
		// left untouched here.
		ImageView imageView1 = (ImageView) convertView
				.findViewById(R.id.hottopicsitem_imageView1);

		TextView dataText2 = (TextView) convertView
				.findViewById(R.id.hottopicsitem_dataText2);
		TextView nameText2 = (TextView) convertView
				.findViewById(R.id.hottopicsitem_nameText2);
		TextView weekText2 = (TextView) convertView
				.findViewById(R.id.hottopicsitem_weekText2);
		ImageView imageView2 = (ImageView) convertView
				.findViewById(R.id.hottopicsitem_imageView2);

		Util.SetFont(dataText1);
		Util.SetFont(weekText1);
		Util.SetFont(nameText1);

		Util.SetFont(dataText2);
		Util.SetFont(nameText2);
		Util.SetFont(weekText2);

		imageView1.setLayoutParams(param);
		imageView2.setLayoutParams(param);

		
		// The left cell of row p shows entry 2p+2, skipping the two header entries.
		final HottopicsListBean imageBean = dailyImageViewList.get(2 * position
				+ 2);

		dataText1.setText(Util.getData(imageBean.getTimeString(), 0));
		nameText1.setText(imageBean.getNameString());
		weekText1.setText("/ " + Util.getWeek(imageBean.getTimeString()));
		imageLoader.DisplayImage(imageBean.getTopicThumbImg(), imageView1,
				false,false, ct,true);
		RLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Opens the topic only when a network connection exists. Otherwise it shows the
				// no-connection toast and records no stats.
				if (NetworkTools.isNetworkConnected(ct)) {
					Intent it=new Intent();
					it.setClass(ct, HotTopicsImageViewActivity.class);
					it.putExtra("list_id", imageBean.getmIdString());
					it.putExtra("title", imageBean.getNameString());
					ct.startActivity(it);
				
					// Stats are recorded after the activity is started. The topic name is also
					// stored in the static HottopicsView.hot_name.
					StatUtils.hotItem(ct, imageBean.getNameString());
					StatUtils.staytime_begin(ct, "hot_item_staytime", imageBean.getNameString());
					HottopicsView.hot_name=imageBean.getNameString();
				}else {
					Toast.makeText(ct, Assistant.getNoInternet(""), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// This equals 2p+3 < size, so the right cell appears only when that entry exists. With 7
		// entries, row 2 holds only entry 6 and the right cell is hidden.
		if (2 * position + 1 < dailyImageViewList.size() - 2) {
			final HottopicsListBean imageBean1 = dailyImageViewList
					.get(2 * position + 2 + 1);
			// Visibility is set in both branches because convertView may be a recycled row whose
			// right cell was hidden.
			RLayout2.setVisibility(View.VISIBLE);
			dataText2.setText(Util.getData(imageBean1.getTimeString(), 0));
			nameText2.setText(imageBean1.getNameString());
			weekText2.setText("/ " + Util.getWeek(imageBean1.getTimeString()));
			imageLoader.DisplayImage(imageBean1.getTopicThumbImg(), imageView2,
					false,false, ct,true);
			RLayout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetworkTools.isNetworkConnected(ct)) {
						Intent it=new Intent();
						it.setClass(ct, HotTopicsImageViewActivity.class);
						it.putExtra("list_id", imageBean1.getmIdString());
						it.putExtra("title", imageBean1.getNameString());
						ct.startActivity(it);
						
						StatUtils.hotItem(ct, imageBean1.getNameString());
						StatUtils.staytime_begin(ct, "hot_item_staytime", imageBean1.getNameString());
						HottopicsView.hot_name=imageBean1.getNameString();
					}else {
						Toast.makeText(ct, Assistant.getNoInternet(""), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			RLayout2.setVisibility(View.GONE);
		}

		return convertView;
	}

}
