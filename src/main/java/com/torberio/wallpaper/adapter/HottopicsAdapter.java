/*
 * Feeds hot topics to a list, with the first two topics drawn into separate header image views and
 * the rest paired two per row. The constructor builds an image loader over the small-image cache
 * and clears it. setHeadView stores the header views and draws into them. setTopicList swaps the
 * data and redraws into those stored views, so it relies on setHeadView having been called first.
 * Tapping a row cell opens HotTopicsImageViewActivity for that topic and records stats when the
 * network is connected; otherwise it shows a no-internet toast.
 */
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

public class HottopicsAdapter extends AbstractAdapter {

	private Context context;
	
	/**
	 * Header image views for topics 0 and 1; they stay null until setHeadView stores them.
	 */
	ImageView imageView1;
	ImageView imageView2;
	ProgressDialog waitDialog;

	private List<HottopicsListBean> topicList;

	private ImageLoader imageLoader;

	/**
	 * 绑定adapter以及初始化图片存储路径
	 * 
	 * @param topicList
	 * @param context
	 */
	public HottopicsAdapter(List<HottopicsListBean> topicList,
			Context context, ProgressDialog waitDialog) {
		this.waitDialog=waitDialog;
		this.topicList = topicList;
		this.context = context;
		// The loader uses the small-image cache, and that cache is cleared each time an adapter is
		// built.
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
		imageLoader.clearCache();
	}

	/**
	 * 设置第0和第1个heap图片
	 * 
	 * @param imageView1
	 * @param imageView2
	 */
	public void setHeadView(ImageView imageView1, ImageView imageView2) {
		// This needs at least two entries. The views are kept so that setTopicList can
		// redraw the header into them.
		this.imageView1 = imageView1;
		this.imageView2 = imageView2;
		// An empty list makes get(0) throw; only the second header image is guarded by a size
		// check.
		imageLoader.DisplayImage(topicList.get(0).getTopicThumbImg(),
				imageView1, false,false, context,true);
		if (topicList.size() > 1)
		imageLoader.DisplayImage(topicList.get(1).getTopicThumbImg(),
				imageView2, false,false, context,true);
	}

	/**
	 * 改列表项
	 * 
	 * @param topicList
	 */
	public void setTopicList(List<HottopicsListBean> topicList) {
		this.topicList = topicList;
		Log.d("MyLog", "my---do");
		// Redraws the header using the views kept by setHeadView; the new list must hold at least
		// one topic.
		imageLoader.DisplayImage(topicList.get(0).getTopicThumbImg(),
				imageView1, false,false, context,true);
		if (topicList.size() > 1)
		imageLoader.DisplayImage(topicList.get(1).getTopicThumbImg(),
				imageView2, false,false, context,true);
	}

	/**
	 * Counts rows after the two header entries, two per row, rounded up. For example, 7 entries
	 * leave 5 (indices 2 to 6), giving (7-3)/2+1 = 3 rows; two or fewer leave none.
	 */
	@Override
	public int getCount() {
		return topicList.size() <= 2 ? 0
				: (topicList.size()-3)/2 + 1;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the topic list directly, without the two-entry header offset that getView
		// applies.
		return topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.hottopicsitem, null);
		}
		// Each cell's image is square, half the screen width on each side.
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

		
		// Row p shows topics 2p+2 and 2p+3, skipping the two header topics; for example, row 0
		// shows topics 2 and 3, and row 2 shows 6 and 7.
		final HottopicsListBean leftTopic = topicList.get(2 * position
				+ 2);

		dataText1.setText(Util.getData(leftTopic.getTimeString(), 0));
		nameText1.setText(leftTopic.getNameString());
		weekText1.setText("/ " + Util.getWeek(leftTopic.getTimeString()));
		imageLoader.DisplayImage(leftTopic.getTopicThumbImg(), imageView1,
				false,false, context,true);
		// The listener is rebound on every call, so a recycled row opens the topic it currently
		// shows rather than an earlier one.
		RLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The activity is started only with a connection; without one, nothing is launched
				// and only the toast appears.
				if (NetworkTools.isNetworkConnected(context)) {
					Intent it=new Intent();
					it.setClass(context, HotTopicsImageViewActivity.class);
					// The activity receives the topic's id under "list_id" and its name under
					// "title".
					it.putExtra("list_id", leftTopic.getmIdString());
					it.putExtra("title", leftTopic.getNameString());
					context.startActivity(it);
				
					StatUtils.hotItem(context, leftTopic.getNameString());
					// Starts a stay-time measurement for the "hot_item_staytime" event, keyed by
					// topic name.
					StatUtils.staytime_begin(context, "hot_item_staytime", leftTopic.getNameString());
					// Leaves the opened topic's name in a static field of HottopicsView for code
					// elsewhere to read.
					HottopicsView.hot_name=leftTopic.getNameString();
				}else {
					Toast.makeText(context, Assistant.getNoInternet(""), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Equivalent to 2p+3 < size, meaning the right-hand topic exists; with 7 topics, row 2
		// checks 5 < 5, which is false, so the right cell is hidden.
		if (2 * position + 1 < topicList.size() - 2) {
			final HottopicsListBean rightTopic = topicList
					.get(2 * position + 2 + 1);
			RLayout2.setVisibility(View.VISIBLE);
			dataText2.setText(Util.getData(rightTopic.getTimeString(), 0));
			nameText2.setText(rightTopic.getNameString());
			weekText2.setText("/ " + Util.getWeek(rightTopic.getTimeString()));
			imageLoader.DisplayImage(rightTopic.getTopicThumbImg(), imageView2,
					false,false, context,true);
			RLayout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetworkTools.isNetworkConnected(context)) {
						Intent it=new Intent();
						it.setClass(context, HotTopicsImageViewActivity.class);
						it.putExtra("list_id", rightTopic.getmIdString());
						it.putExtra("title", rightTopic.getNameString());
						context.startActivity(it);
						
						StatUtils.hotItem(context, rightTopic.getNameString());
						StatUtils.staytime_begin(context, "hot_item_staytime", rightTopic.getNameString());
						HottopicsView.hot_name=rightTopic.getNameString();
					}else {
						Toast.makeText(context, Assistant.getNoInternet(""), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			// GONE removes the right cell from layout; its old listener and texts stay on the
			// recycled view but cannot be reached while hidden.
			RLayout2.setVisibility(View.GONE);
		}

		return convertView;
	}

}
