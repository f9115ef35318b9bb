/*
 * Builds the same first three album pages as the classify pager, without the sub-album page: for
 * the given album id, positions 0, 1 and 2 show its images under the keys "latest", "random" and
 * "hot". The caller sets the page count, and each page view is its own key, added in
 * instantiateItem and removed in destroyItem.
 */
package com.torberio.wallpaper.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.view.AlbumImageView;
import com.torberio.wallpaper.view.AlbumImageViewHot;

public class CustomViewPagerClassifyFourthAdapter extends PagerAdapter {
	/**
	 * Public context set by the constructor; instantiateItem shadows it with the container's
	 * context and never reads this field.
	 */
	public Context context;

	private String id;

	private int count;

	private AlbumImageView albumImageView;
	private AlbumImageViewHot albumImageViewHot;
	
	// 进度条对话框
	private ProgressDialog waitDialog = null;

	public CustomViewPagerClassifyFourthAdapter(Context context, int count, String id) {
		this.context = context;

		this.id = id;
		this.count = count;
	}

	public Object instantiateItem(ViewGroup container, int position) {
		Context context = container.getContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		// A new progress dialog per page; the field keeps only the latest one.
		waitDialog = new ProgressDialog(context);
		waitDialog.setMessage("正在获取美图......");

		if (position == 0) {
			view = inflater.inflate(R.layout.album_image_view, null);
			albumImageView = (AlbumImageView) view.findViewById(R.id.mainListAlbumImage);
			albumImageView.showView(waitDialog, id, "latest", true);
		}else if(position == 1) {
			view=inflater.inflate(R.layout.album_image_view_hot, null);
			albumImageViewHot=(AlbumImageViewHot) view.findViewById(R.id.mainListAlbumImage);
			albumImageViewHot.showView(waitDialog, id, "random", true);
		}else if(position == 2) {
			view=inflater.inflate(R.layout.album_image_view, null);
			albumImageView=(AlbumImageView) view.findViewById(R.id.mainListAlbumImage);
			albumImageView.showView(waitDialog, id, "hot", true);
		}

		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}
	
	@Override
	public int getCount() {
		// Page count chosen by the caller; instantiateItem lays out positions 0 to 2.
		return count;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
