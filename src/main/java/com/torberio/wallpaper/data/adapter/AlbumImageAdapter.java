/*
 * Shows an album's thumbnails two per grid row. Row n takes images 2n and 2n+1 from
 * imageDetailList. Each image gets the shared click handler with albumId as key and "category" as
 * its source. releaseList empties and drops the list, so setImageDetailList must be called before
 * the adapter is used again.
 */
package com.torberio.wallpaper.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberio.wallpaper.MainActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.ImageDetail;

import java.util.List;

public class AlbumImageAdapter extends AbstractAdapter {
	private List<ImageDetail> imageDetailList; 
	private Context context;  
	private String albumId;
	private ImageLoader imageLoader;
	
	
	public AlbumImageAdapter(List<ImageDetail> imageDetailList, Context context, String albumId) {
		super();
		this.imageDetailList = imageDetailList;
		this.context = context;
		this.albumId = albumId;
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);//image path
		// The small-image loader cache is cleared each time an adapter is built.
		imageLoader.clearCache();
	}
	
	public void setImageDetailList(List<ImageDetail> imageDetailList) {
		this.imageDetailList = imageDetailList;
	}

	@Override
	public int getCount() {
		
		// The row count is the image count divided by two, rounded up, e.g. 5 images give
		// (5-1)/2+1 = 3 rows.
		return imageDetailList.size()==0 ? 0 : (imageDetailList.size()-1)/2+1;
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
		MainActivity.goneBar();
		
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.main_album_image_view, null);
		}
		
		ImageView mainAlbumIvLeft = (ImageView) convertView.findViewById(R.id.mainAlbumIvLeft);
		ImageView mainAlbumIvRight = (ImageView) convertView.findViewById(R.id.mainAlbumIvRight);
		
		// Both backgrounds are reset, because a recycled row still shows the placeholder state of
		// an earlier row.
		mainAlbumIvLeft.setBackgroundResource(R.drawable.main_test_bg);
		mainAlbumIvRight.setBackgroundResource(R.drawable.main_test_bg);
		
		// For example, row 2 shows images 4 and 5.
		int current = position*2;
		imageLoader.DisplayImage(imageDetailList.get(current).getThumbnailUrl(),
				mainAlbumIvLeft, false, false, context, false);
		setImageClickEvent(context, albumId, imageDetailList, current, 
				mainAlbumIvLeft, imageDetailList.get(current).getImageId()+Assistant.thumbnailImageSize, "2013","category", null,null);
		
		int nextPos = current+1;
		if (nextPos < imageDetailList.size()) {
			mainAlbumIvRight.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(imageDetailList.get(nextPos).getThumbnailUrl(), 
					mainAlbumIvRight, false, false, context, false);
			setImageClickEvent(context, albumId, imageDetailList, nextPos, 
					mainAlbumIvRight, imageDetailList.get(nextPos).getImageId()+Assistant.thumbnailImageSize, null,"category", null,null);
		}else {
			// With an odd count, the last row's right cell is INVISIBLE rather than GONE, so it
			// keeps its space in the layout.
			mainAlbumIvRight.setVisibility(View.INVISIBLE);
		}
				
		return convertView;
	}
	
	public void releaseList() {
		imageDetailList.clear();
		imageLoader.clearCache();
		// After this, getCount and getView would throw until a new list is set.
		imageDetailList = null;
	}
}
