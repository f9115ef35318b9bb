/*
 * Shows search-result thumbnails three per row, with each image sized to a third of the screen
 * width. For every filled cell, it loads the thumbnail URL and calls setImageClickEvent, defined
 * in AbstractAdapter. That call passes the whole result list, the cell's index, a key built from
 * the image id plus Assistant.thumbnailImageSize, the source "search" and the current search word.
 * setImageDetailList swaps the data, and the owner refreshes the view.
 */
package com.torberio.wallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.tools.Configuration;

import java.util.List;

/**
 * 网络搜索壁纸
 */
public class SearchImageAdapter extends AbstractAdapter {

	private Context context;

	private List<ImageDetail> imageDetailList;

	private ImageLoader imageLoader;
	
	/**
	 * Forwarded to every cell's click setup along with the "search" source tag.
	 */
	private String searchWord;

	public SearchImageAdapter(List<ImageDetail> imageDetailList, Context context,String searchWord) {
		this.imageDetailList = imageDetailList;
		this.context = context;
		this.searchWord=searchWord;
		// Both caches are cleared, and the loader over the small-image cache is the one kept.
		imageLoader = new ImageLoader(context, Assistant.bigImageFile);
		imageLoader.clearCache();
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
		imageLoader.clearCache();
	}

	/**
	 * 改列表项
	 * 
	 * @param imageDetailList
	 */
	public void setImageDetailList(List<ImageDetail> imageDetailList) {
		this.imageDetailList = imageDetailList;
	}

	@Override
	public int getCount() {
		// Rows are ceil(n/3); for example, 6 results give 2 rows, and 7 give 7/3+1 = 3.
		return imageDetailList.size() == 0 ? 0
				: (imageDetailList.size() % 3 == 0 ? imageDetailList.size() / 3
						: imageDetailList.size() / 3 + 1);
	}

	@Override
	public Object getItem(int position) {
		// Returns one result by list index, not the three shown in that row.
		return imageDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_list_item, null);
		}

		ImageView mainAlbumIvLeft = (ImageView) convertView
				.findViewById(R.id.search_IvLeft);
		ImageView mainAlbumIvCenter = (ImageView) convertView
				.findViewById(R.id.search_IvCenter);
		ImageView mainAlbumIvRight = (ImageView) convertView
				.findViewById(R.id.search_IvRight);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				Configuration.screenWidth / 3, Configuration.screenWidth / 3);
		mainAlbumIvLeft.setLayoutParams(param);
		mainAlbumIvCenter.setLayoutParams(param);
		mainAlbumIvRight.setLayoutParams(param);

		// Row p covers results 3p, 3p+1 and 3p+2; the left one always exists because the row count
		// is ceil(n/3).
		int index = position * 3;

		imageLoader.DisplayImage(imageDetailList.get(index).getThumbnailUrl(),
				mainAlbumIvLeft, false, false,context,false);
		setImageClickEvent(context, "-1", imageDetailList, index, mainAlbumIvLeft,
				String.valueOf(imageDetailList.get(index).getImageId()) + Assistant.thumbnailImageSize,
				 "2018","search",searchWord,null);

		if (index + 1 < imageDetailList.size()) {
			mainAlbumIvCenter.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(imageDetailList.get(index + 1)
					.getThumbnailUrl(), mainAlbumIvCenter, false, false,context,false);
			setImageClickEvent(context, "-1", imageDetailList, index + 1,
					mainAlbumIvCenter, String.valueOf(imageDetailList.get(index + 1).getImageId())
							+ Assistant.thumbnailImageSize, "2018","search",searchWord,null);
		} else {
			// INVISIBLE keeps the cell's space, so a short last row stays left-aligned; with 7
			// results, row 2 (index 6) hides both the center and right cells.
			mainAlbumIvCenter.setVisibility(View.INVISIBLE);
		}

		if (index + 2 < imageDetailList.size()) {
			mainAlbumIvRight.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(imageDetailList.get(index + 2)
					.getThumbnailUrl(), mainAlbumIvRight, false, false, context,false);
			setImageClickEvent(context, "-1", imageDetailList, index + 2,
					mainAlbumIvRight, String.valueOf(imageDetailList.get(index + 2).getImageId())
							+ Assistant.thumbnailImageSize, "2018", "search",searchWord,null);
		} else {
			mainAlbumIvRight.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
