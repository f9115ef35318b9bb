/*
 * Shows album thumbnails two to a row in square cells, each half the screen width. getCount turns
 * n images into ceil(n/2) rows, and getView maps row p to images 2p and 2p+1, hiding the right
 * cell when no image is left for it. Each cell gets its click handler through the inherited
 * setImageClickEvent, using albumId as the key, imageId plus the thumbnail size as the small-image
 * key, and the fixed values "2018" and "category". The constructor and releaseList both clear the
 * ImageLoader's small-image cache.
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
 * 相册图片
 */
public class AlbumImageAdapter extends AbstractAdapter {

	private List<ImageDetail> imageDetailList;
	private Context context;
	private ImageLoader imageLoader;
	private String albumId;

	public AlbumImageAdapter(List<ImageDetail> imageDetailList, Context context,
			String albumId) {
		this.imageDetailList = imageDetailList;
		this.context = context;
		this.albumId = albumId;
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
		// Every new adapter starts with an empty thumbnail cache.
		imageLoader.clearCache();

	}

	/**
	 * Replaces the list without notifying the view; the row count follows the new size on the next
	 * getCount call.
	 */
	public void setImageDetailList(List<ImageDetail> imageDetailList) {
		this.imageDetailList = imageDetailList;
	}

	@Override
	public int getCount() {
		// Rounds up pairs: 5 images give (4/2)+1 = 3 rows, 4 give (3/2)+1 = 2, and 0 gives 0.
		return imageDetailList.size() == 0 ? 0
				: ((imageDetailList.size() - 1) / 2) + 1;

	}

	@Override
	public Object getItem(int position) {
		return imageDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view property set below must be set again for each row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_album_image_view, null);
		}
		ImageView mainAlbumIvLeft = (ImageView) convertView
				.findViewById(R.id.mainAlbumIvLeft);

		ImageView mainAlbumIvRight = (ImageView) convertView
				.findViewById(R.id.mainAlbumIvRight);

		// Both cells are screenWidth/2 square; if the width is still 0 the cells collapse.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Configuration.screenWidth / 2, Configuration.screenWidth / 2);

		mainAlbumIvLeft.setLayoutParams(params);
		mainAlbumIvRight.setLayoutParams(params);

		// For row 2 the left cell shows image 4 and the right cell shows image 5.
		int current = position * 2;
		// 设置图片
		imageLoader.DisplayImage(imageDetailList.get(current).getThumbnailUrl(),
				mainAlbumIvLeft, false, false, context, false);
		// 设置图片点击事件
		setImageClickEvent(
				context,
				albumId,
				imageDetailList,
				current,
				mainAlbumIvLeft,
				new StringBuilder(String.valueOf(imageDetailList.get(current)
						.getImageId())).append(Assistant.thumbnailImageSize).toString(),"2018","category",null,null);

		int nextPos = current + 1;
		// With 5 images, row 2 gives nextPos 5, which is not below 5, so the right cell is hidden.
		if (nextPos < imageDetailList.size()) {
			// 右边
			mainAlbumIvRight.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(imageDetailList.get(nextPos)
					.getThumbnailUrl(), mainAlbumIvRight, false, false, context,
					false);

			setImageClickEvent(
					context,
					albumId,
					imageDetailList,
					nextPos,
					mainAlbumIvRight,
					new StringBuilder(String.valueOf(imageDetailList.get(
							nextPos).getImageId())).append(
							Assistant.thumbnailImageSize).toString(),"2018","category",null,null);
		} else {
			// INVISIBLE rather than GONE keeps the space, so the left cell stays at half width.
			mainAlbumIvRight.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * 释放list内存
	 */
	public void releaseList(){
		// The list is set to null afterwards, so setImageDetailList must supply a new list before
		// the adapter is drawn again.
		imageDetailList.clear();
		imageLoader.clearCache();
		imageDetailList = null;
	}

}
