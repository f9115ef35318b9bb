package com.torberio.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.tools.client.utils.NetworkTools;
import com.torberio.wallpaper.HotTopicsImageViewActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.HottopicsListBean;
import com.torberio.wallpaper.sqlite.MysqliteUtils;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.view.HottopicsView;

import java.util.List;

/**
 * Shows two hot topics per row: item 2*row on the left, 2*row+1 on the right.
 */
public class DingYueAdapter extends AbstractAdapter {
	private List<HottopicsListBean> imageDetailList;
	private Context ct;
	private ImageLoader imageLoader;
	private String albumId;

	public DingYueAdapter(List<HottopicsListBean> imageDetailList, Context ct,
			String albumId) {
		this.imageDetailList = imageDetailList;
		this.ct = ct;
		this.albumId = albumId;
		
		// Each new adapter starts with an emptied small-image cache.
		imageLoader = new ImageLoader(ct, Assistant.smallImageCacheFile);
		imageLoader.clearCache();
	}

	public void setImageDetailList(List<HottopicsListBean> imageDetailList) {
		this.imageDetailList = imageDetailList;
	}

	@Override
	public int getCount() {
		// Rows needed for two items per row: 5 items give (5-1)/2+1 = 3 rows, and an empty list
		// gives 0.
		return imageDetailList.size() == 0 ? 0
				: (imageDetailList.size() - 1) / 2 + 1;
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
		
			
			
			
		// convertView is not reused. Every row is inflated fresh, so the "new" badges start from
		// the layout's default visibility.
		View view = LayoutInflater.from(ct).inflate(R.layout.dingyue_item, null);
		// 两张专辑
		RelativeLayout left_LLayout = (RelativeLayout) view
				.findViewById(R.id.left_LLayout);
		RelativeLayout right_LLayout = (RelativeLayout) view
				.findViewById(R.id.right_LLayout);
		ImageView mainAlbumIvLeft = (ImageView) view
				.findViewById(R.id.dingyueIvLeft);
		ImageView mainAlbumIvRight = (ImageView) view
				.findViewById(R.id.dingyueIvRight);
		
		final ImageView newright = (ImageView) view
				.findViewById(R.id.dingyueNewright);
		final ImageView newlift = (ImageView) view
				.findViewById(R.id.dingyueNewLeft);
		
		
		TextView leftText = (TextView) view
				.findViewById(R.id.dingyue_leftText);
		TextView rightText = (TextView) view
				.findViewById(R.id.dingyue_rightText);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Configuration.screenWidth / 2,
				Configuration.screenWidth / 2);
		mainAlbumIvLeft.setLayoutParams(params);
		
		mainAlbumIvRight.setLayoutParams(params);

		// current 为当前行左侧专辑的下标
		final int current = position * 2;
		
		leftText.setText(imageDetailList.get(current).getNameString());
		
		// The "new" badge is shown only when the topic id is in Configuration.updateHotIDList.
		// With a null or empty list, the layout default stays.
		if(Configuration.updateHotIDList!=null){
			if(Configuration.updateHotIDList.size()!=0){
				if(Configuration.updateHotIDList.contains(imageDetailList.get(current).getmIdString())){
					newlift.setVisibility(View.VISIBLE);
				}
				
			}
			
		}
		
		
		
		imageLoader.DisplayImage(imageDetailList.get(current)
				.getTopicThumbImg(), mainAlbumIvLeft, false, false, ct,
				false);

		// Nothing opens without a network connection; a no-internet toast is shown instead.
		left_LLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkTools.isNetworkConnected(ct)) {
					// Before opening, the id is removed both from the in-memory list and from
					// SQLite. This keeps the badge off on later redraws.
					if(Configuration.updateHotIDList!=null){
						if(Configuration.updateHotIDList.size()!=0){
							if(Configuration.updateHotIDList.contains(imageDetailList.get(current).getmIdString())){
								Configuration.updateHotIDList.remove(imageDetailList.get(current).getmIdString());
								MysqliteUtils.deleteNewsToSql(imageDetailList.get(current).getmIdString());
								
							}
						}
					}
					newlift.setVisibility(View.INVISIBLE);
					
					Intent intent = new Intent();
					intent.setClass(ct, HotTopicsImageViewActivity.class);
					intent.putExtra("list_id", imageDetailList.get(current).getmIdString());
					intent.putExtra("title", imageDetailList.get(current).getNameString());
					ct.startActivity(intent);
					// Starts the stay-time stat under "hot_item_staytime" and records the opened
					// topic name in the static HottopicsView.hot_name.
					StatUtils.hotItem(ct, imageDetailList.get(current).getNameString());
					StatUtils.staytime_begin(ct, "hot_item_staytime", imageDetailList.get(current).getNameString());
					HottopicsView.hot_name = imageDetailList.get(current).getNameString();
					
				} else {
					Toast.makeText(ct, Assistant.getNoInternet(""),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The right cell exists only if the list has an item after the left one. With 5 items, row
		// 2 has current 4 and nextPos 5, so only the left cell shows.
		final int nextPos = current + 1;
		if (nextPos < imageDetailList.size()) {
			right_LLayout.setVisibility(View.VISIBLE);
			rightText.setText(imageDetailList.get(nextPos).getNameString());
			
			if(Configuration.updateHotIDList!=null){
				if(Configuration.updateHotIDList.size()!=0){
					if(Configuration.updateHotIDList.contains(imageDetailList.get(nextPos).getmIdString())){
						newright.setVisibility(View.VISIBLE);
					}
				}
			}
			
			imageLoader.DisplayImage(imageDetailList.get(nextPos)
					.getTopicThumbImg(), mainAlbumIvRight, false, false, ct,
					false);

			right_LLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkTools.isNetworkConnected(ct)) {
						if(Configuration.updateHotIDList!=null){
							if(Configuration.updateHotIDList.size()!=0){
								if(Configuration.updateHotIDList.contains(imageDetailList.get(nextPos).getmIdString())){
									Configuration.updateHotIDList.remove(imageDetailList.get(nextPos).getmIdString());
									MysqliteUtils.deleteNewsToSql(imageDetailList.get(nextPos).getmIdString());
									
								}
							}
						}
						newright.setVisibility(View.INVISIBLE);
						Intent intent = new Intent();
						intent.setClass(ct, HotTopicsImageViewActivity.class);
						intent.putExtra("list_id", imageDetailList.get(nextPos).getmIdString());
						intent.putExtra("title", imageDetailList.get(nextPos).getNameString());

						ct.startActivity(intent);
						StatUtils.hotItem(ct, imageDetailList.get(nextPos).getNameString());
						StatUtils.staytime_begin(ct, "hot_item_staytime", imageDetailList.get(nextPos).getNameString());
						HottopicsView.hot_name = imageDetailList.get(nextPos).getNameString();
					}
					else {
						Toast.makeText(ct, Assistant.getNoInternet(""),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the right cell's space in the row.
			right_LLayout.setVisibility(View.INVISIBLE);
			
		}

		return view;

	}
	/**
	 * Empties the list object passed in, which the caller also holds, then drops it. getCount
	 * dereferences the list, so the adapter must not be displayed after this.
	 */
	public void releaseList(){
		imageDetailList.clear();
		imageLoader.clearCache();
		imageDetailList = null;
	
	}
}
