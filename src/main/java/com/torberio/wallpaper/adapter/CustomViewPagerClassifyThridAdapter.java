/*
 * Builds the pages of a ViewPager for one album id. Pages 0 to 2 inflate an album image grid and
 * ask it to show the "latest", "random" or "hot" listing for that id, and page 3 shows the
 * AlbumBean sublist in a ClassifyThridView. Each call to instantiateItem creates a fresh
 * ProgressDialog and hands it to the grid it builds. The page count comes from the constructor,
 * not from the data. The page key is the view itself, which isViewFromObject and destroyItem both
 * rely on.
 */
package com.torberio.wallpaper.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.bean.AlbumBean;
import com.torberio.wallpaper.view.AlbumImageView;
import com.torberio.wallpaper.view.AlbumImageViewHot;
import com.torberio.wallpaper.view.ClassifyThridView;

import java.util.List;

public class CustomViewPagerClassifyThridAdapter extends PagerAdapter {
	/**
	 * Set only when page 3 is instantiated, so it stays null until the pager builds that page.
	 */
	public  ClassifyThridView classifythridview;
	private List<AlbumBean> sublist;

	public Context context;
	private String id;
	/**
	 * Replaced on every instantiateItem, so it refers only to the dialog of the most recently
	 * built page.
	 */
	private ProgressDialog waitDialog = null;
	private int pageCount;
	/**
	 * Holds only the last grid built: building page 2 overwrites the reference set by page 0.
	 */
	private AlbumImageView albumImageView;
	private AlbumImageViewHot albumImageViewHot;

	public CustomViewPagerClassifyThridAdapter(Context context, int pageCount,
			List<AlbumBean> sublist, String id) {
		this.context = context;
		this.sublist = sublist;

		this.pageCount = pageCount;
		this.id = id;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Context context = container.getContext();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;

		// A new dialog per page, so pages that load at the same time do not share one dialog.
		waitDialog = new ProgressDialog(context);
		waitDialog.setMessage("正在获取美图......");

		if (position == 0) {
           
			view = inflater.inflate(R.layout.album_image_view, null);
			albumImageView = (AlbumImageView) view
					.findViewById(R.id.mainListAlbumImage);
			// The album id and listing name decide what this grid fetches; page 2 passes "hot" to
			// the same view class.
			albumImageView.showView(waitDialog, id, "latest", true);
		} else if (position == 1) {
	
			
			view = inflater.inflate(R.layout.album_image_view_hot, null);
			albumImageViewHot = (AlbumImageViewHot) view
					.findViewById(R.id.mainListAlbumImage);
			albumImageViewHot.showView(waitDialog, id, "random", true);
			
		} else if (position == 2) {
			
			view = inflater.inflate(R.layout.album_image_view, null);
			// 热门
			albumImageView = (AlbumImageView) view
					.findViewById(R.id.mainListAlbumImage);
			
			albumImageView.showView(waitDialog, id, "hot", true);
		} else if (position == 3) {
			 
			view = inflater.inflate(R.layout.classfy_thrid_view, null);
			classifythridview = (ClassifyThridView)view.findViewById(R.id.classifythridview);
			classifythridview.setAlbumBeanList(sublist);
			
			
		}

		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return view;

	}

	@Override
	public int getCount() {

		// The count is fixed when the adapter is built and does not follow the size of sublist.
		return pageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated view as the key, so an identity check is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the view, so it can be cast back and removed directly.
		container.removeView((View) object);
	}

}
