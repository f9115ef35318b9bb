/*
 * Lays out hot topics two per row: row n shows topic 2n on the left and, if it exists, topic 2n+1
 * on the right. Each half shows a thumbnail and name, plus a "new" marker when the topic id is in
 * the static Configuration.updateHotIDList. A tap with a network connection removes the id from
 * that list and from the database through MysqliteUtils, hides the marker, and opens
 * HotTopicsImageViewActivity with "list_id" and "title" extras. It also records stats and sets
 * HottopicsView.hot_name; with no connection a toast is shown instead. releaseList empties and
 * drops the list and clears the thumbnail cache.
 */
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

public class DingYueAdapter extends AbstractAdapter {
	/**
	 * Rows pair consecutive entries. The list is replaced by setImageDetailList and set to null by
	 * releaseList, after which the adapter must not be counted or bound.
	 */
	private List<HottopicsListBean> topicList;
	private Context context;
	private ImageLoader imageLoader;
	private String albumId;

	public DingYueAdapter(List<HottopicsListBean> topicList, Context context,
			String albumId) {
		this.topicList = topicList;
		this.context = context;
		this.albumId = albumId;
		
		// The thumbnail cache is cleared each time an adapter is constructed.
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
		imageLoader.clearCache();
	}

	public void setImageDetailList(List<HottopicsListBean> topicList) {
		// Replaces the reference only; the row count changes on the next getCount.
		this.topicList = topicList;
	}

	@Override
	public int getCount() {
		// Rows are the topic count divided by two, rounded up: 5 topics give (5 - 1) / 2 + 1 = 3
		// rows, 4 give 2 rows, and an empty list gives 0.
		return topicList.size() == 0 ? 0
				: (topicList.size() - 1) / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		return topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
			
			
			
		// A new row is inflated on every call and convertView is ignored, so no recycled marker or
		// visibility state carries over between rows.
		View view = LayoutInflater.from(context).inflate(R.layout.dingyue_item, null);
		// 两张专辑
		RelativeLayout left_LLayout = (RelativeLayout) view
				.findViewById(R.id.left_LLayout);
		RelativeLayout right_LLayout = (RelativeLayout) view
				.findViewById(R.id.right_LLayout);
		ImageView mainAlbumIvLeft = (ImageView) view
				.findViewById(R.id.dingyueIvLeft);
		ImageView mainAlbumIvRight = (ImageView) view
				.findViewById(R.id.dingyueIvRight);
		
		final ImageView newRight = (ImageView) view
				.findViewById(R.id.dingyueNewright);
		final ImageView newLeft = (ImageView) view
				.findViewById(R.id.dingyueNewLeft);
		
		
		TextView leftText = (TextView) view
				.findViewById(R.id.dingyue_leftText);
		TextView rightText = (TextView) view
				.findViewById(R.id.dingyue_rightText);
		// Both thumbnails are squares of half the screen width, for example 360x360 on a 720 px
		// screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Configuration.screenWidth / 2,
				Configuration.screenWidth / 2);
		mainAlbumIvLeft.setLayoutParams(params);
		
		mainAlbumIvRight.setLayoutParams(params);

		// current 为当前行左侧专辑的下标
		final int current = position * 2;
		
		// current and nextPos are final so the click listeners can capture them; row 2 gives
		// current 4 and nextPos 5.
		leftText.setText(topicList.get(current).getNameString());
		
		// A null or empty id list leaves the marker as inflated; this code only ever makes it
		// visible at bind time.
		if(Configuration.updateHotIDList!=null){
			if(Configuration.updateHotIDList.size()!=0){
				if(Configuration.updateHotIDList.contains(topicList.get(current).getmIdString())){
					newLeft.setVisibility(View.VISIBLE);
				}
				
			}
			
		}
		
		
		
		imageLoader.DisplayImage(topicList.get(current)
				.getTopicThumbImg(), mainAlbumIvLeft, false, false, context,
				false);

		left_LLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked when tapped, not when the row is bound.
				if (NetworkTools.isNetworkConnected(context)) {
					if(Configuration.updateHotIDList!=null){
						if(Configuration.updateHotIDList.size()!=0){
							if(Configuration.updateHotIDList.contains(topicList.get(current).getmIdString())){
								// Removing the id from the shared static list and from the
								// database stops later binds from showing the marker for this
								// topic.
								Configuration.updateHotIDList.remove(topicList.get(current).getmIdString());
								MysqliteUtils.deleteNewsToSql(topicList.get(current).getmIdString());
								
							}
						}
					}
					// Hides the marker in the current row at once, without waiting for a rebind.
					newLeft.setVisibility(View.INVISIBLE);
					
					Intent intent = new Intent();
					intent.setClass(context, HotTopicsImageViewActivity.class);
					intent.putExtra("list_id", topicList.get(current).getmIdString());
					intent.putExtra("title", topicList.get(current).getNameString());
					context.startActivity(intent);
					StatUtils.hotItem(context, topicList.get(current).getNameString());
					// Records a hot-item event, then starts a stay-time measure named
					// "hot_item_staytime" keyed by the topic name.
					StatUtils.staytime_begin(context, "hot_item_staytime", topicList.get(current).getNameString());
					// A static field shared across classes, set to the name of the topic just
					// opened.
					HottopicsView.hot_name = topicList.get(current).getNameString();
					
				} else {
					Toast.makeText(context, Assistant.getNoInternet(""),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// With an odd topic count, the last row has no entry at this index.
		final int nextPos = current + 1;
		if (nextPos < topicList.size()) {
			right_LLayout.setVisibility(View.VISIBLE);
			rightText.setText(topicList.get(nextPos).getNameString());
			
			if(Configuration.updateHotIDList!=null){
				if(Configuration.updateHotIDList.size()!=0){
					if(Configuration.updateHotIDList.contains(topicList.get(nextPos).getmIdString())){
						newRight.setVisibility(View.VISIBLE);
					}
				}
			}
			
			imageLoader.DisplayImage(topicList.get(nextPos)
					.getTopicThumbImg(), mainAlbumIvRight, false, false, context,
					false);

			right_LLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkTools.isNetworkConnected(context)) {
						if(Configuration.updateHotIDList!=null){
							if(Configuration.updateHotIDList.size()!=0){
								if(Configuration.updateHotIDList.contains(topicList.get(nextPos).getmIdString())){
									Configuration.updateHotIDList.remove(topicList.get(nextPos).getmIdString());
									MysqliteUtils.deleteNewsToSql(topicList.get(nextPos).getmIdString());
									
								}
							}
						}
						newRight.setVisibility(View.INVISIBLE);
						Intent intent = new Intent();
						intent.setClass(context, HotTopicsImageViewActivity.class);
						intent.putExtra("list_id", topicList.get(nextPos).getmIdString());
						intent.putExtra("title", topicList.get(nextPos).getNameString());

						context.startActivity(intent);
						StatUtils.hotItem(context, topicList.get(nextPos).getNameString());
						StatUtils.staytime_begin(context, "hot_item_staytime", topicList.get(nextPos).getNameString());
						HottopicsView.hot_name = topicList.get(nextPos).getNameString();
					}
					else {
						Toast.makeText(context, Assistant.getNoInternet(""),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the right half's space, so the left topic stays in
			// its position.
			right_LLayout.setVisibility(View.INVISIBLE);
			
		}

		return view;

	}
	/**
	 * clear() empties the list object this adapter holds, which a caller may also reference. The
	 * field is then set to null, so the adapter must not be used after this call.
	 */
	public void releaseList(){
		topicList.clear();
		imageLoader.clearCache();
		topicList = null;
	
	}
}
