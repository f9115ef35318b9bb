/*
 * Fills each popup row from the label list with the text size given at construction. It shows the
 * icon at the same index when an icon list exists and hides the icon view otherwise.
 */
package com.torberio.wallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.wallpaper.R;

import java.util.List;

/**
 * 弹出菜单的列表适配类: one row per label, with its icon when an icon list is given, text in sp.
 */
public class GroupAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	/**
	 * When it is not null, it needs at least as many entries as list, or getView throws for the
	 * extra rows.
	 */
	private List<Integer> images;
	/**
	 * Passed to setTextSize, which reads the number as sp, so 16 means 16sp.
	 */
	private int textSize;

	public GroupAdapter(Context context, List<String> list, List<Integer> images, int textSize) {
		this.context = context;
		this.list = list;
		this.images = images;
		this.textSize = textSize;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the label at this position, not its icon.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			// Inflated without a parent, so the layout params of the row's root element in the XML
			// are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.group_item_view, null);
		}
		TextView groupItem = (TextView) convertView.findViewById(R.id.groupItem);
		ImageView groupItemImage = (ImageView) convertView.findViewById(R.id.groupItem_image);
		groupItem.setText(list.get(position));
		groupItem.setTextSize(textSize);
		// Visibility is set in both branches because a recycled row keeps whatever state its
		// previous use left behind.
		if (images != null) {
			groupItemImage.setImageResource(images.get(position));
			groupItemImage.setVisibility(View.VISIBLE);
		} else {
			groupItemImage.setVisibility(View.GONE);
		}
		return convertView;
	}
}
