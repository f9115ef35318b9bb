/*
 * Splits a list of hot topics between two header images and a list: topics 0 and 1 go to image
 * views handed in through setHeadView, and rows show the topics from index 2 on, each with its
 * name and image. Both setHeadView and setTopicList read entries 0 and 1, so the list needs at
 * least two topics, and setTopicList reuses the stored header views, so setHeadView must be called
 * before it.
 */
package com.torberio.wallpaper.data.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.data.bean.HottopicsListBean;

import java.util.Iterator;
import java.util.List;

public class HottopicsAdapter extends AbstractAdapter {

	private Context context = null;
	private List<HottopicsListBean> topicList = null;
	private ImageLoader imageLoader = null;
	Bitmap bp;
	ImageView imageView1;
	ImageView imageView2;
	private Iterator<HottopicsListBean> it;
	ProgressDialog waitDialog;

	public HottopicsAdapter(List<HottopicsListBean> topicList,
			Context context,ProgressDialog waitDialog) {
		this.waitDialog=waitDialog;
		this.topicList = topicList;
		this.context = context;
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
		imageLoader.clearCache();
		bp = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.main_test_bg)).getBitmap();
	}

	public void setHeadView(ImageView imageView1,ImageView imageView2)
	{
		this.imageView1=imageView1;
		this.imageView2=imageView2;
		imageLoader.DisplayImage(topicList.get(0).getImageUrlString(),
				 imageView1, false, false, context, true);
		imageLoader.DisplayImage(topicList.get(1).getImageUrlString(),
				 imageView2, false, false, context, true);
	
	}
	/**
	 * Replacing the list reloads both header images at once but does not notify the list view.
	 */
	public void setTopicList(List<HottopicsListBean> topics) {
		topicList = topics;
		Log.d("MyLog", "my---do");
		imageLoader.DisplayImage(topicList.get(0).getImageUrlString(),
				 imageView1, false, false, context, true);
		imageLoader.DisplayImage(topicList.get(1).getImageUrlString(),
				 imageView2, false, false, context, true);
		
	}

	@Override
	public int getCount() {
		// The header takes two topics, so e.g. 7 topics give 5 rows.
		return topicList.size()-2;
	}

	@Override
	public Object getItem(int position) {

		return topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 得到每一个View的显示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hottopicsitem, null);
		}
		TextView nameTextView = (TextView) convertView.findViewById(R.id.textView1);
		ImageView mainDailyImageBig = (ImageView) convertView.findViewById(R.id.imageView1);
		// Offset by 2 to skip the header topics: row 0 shows topic 2.
		HottopicsListBean topic = topicList.get(position+2);
		nameTextView.setText(topic.getNameString());		
			
		imageLoader.DisplayImage(topic.getImageUrlString(),
				mainDailyImageBig, false, false, context, true);

		return convertView;
	}
}
