/*
 * Adapts a caller-owned list of ImageDetail to grid cells. Each cell gets the item's thumbnail URL
 * through an ImageLoader tied to the small-image cache. Cell views are inflated once and then
 * reused, and every bind asks the loader to show the current item's thumbnail in the reused
 * ImageView.
 */
package com.torberio.wallpaper.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.ImageDetail;

import java.util.List;

/**
 * 帖子里的小图格子（NoScrollGridView 用），每格一张缩略图。
 */
public class MyGridAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept, not copied. Changes to it appear after notifyDataSetChanged.
	 */
	private List<ImageDetail> imageList;
	private Context context;
	private ImageLoader imageLoader;

	public MyGridAdapter(List<ImageDetail> imageList, Context context) {
		this.imageList = imageList;
		this.context = context;
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with items when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent but not attached, so the grid's layout params apply.
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);
		// Runs on every bind, recycled views included, so the reused ImageView is pointed at the
		// current row's URL.
		imageLoader.DisplayImage(imageList.get(position).getThumbnailUrl(), imageView, false, false, context, false);
		return convertView;
	}
}
