/*
 * Shows locally stored images, identified by key, in a two-column list, loading each cell from the
 * key plus ".jpg". Tapping a cell opens LocalImageActivity at that index with the whole key list,
 * clears the loader cache and logs a click event. Long-pressing a cell opens a dialog to apply the
 * image, use it for a contact, share it or delete it. A confirmed delete removes the image through
 * LocalImageMaintain and sends message 3 to the handler given at construction. The owner can then
 * supply a new list via setImageKeyList.
 */
package com.torberio.wallpaper.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.cynotro.tools.client.newlog.Logger;
import com.cynotro.tools.client.newlog.NameValuePair;
import com.torberio.wallpaper.LocalImageActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.data.LocalImageMaintain;
import com.torberio.wallpaper.tools.ImageOperateTools;
import com.torberio.wallpaper.tools.StatUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalImageAdapter extends AbstractAdapter{
	
	Context context;
	List<String> imageKeyList;
	/**
	 * Receives an empty message with what = 3 after an image is deleted from the long-press
	 * dialog.
	 */
	Handler handler;
	private ImageLoader imageLoader;
	
	public LocalImageAdapter(Context context, List<String> imageKeyList, Handler handler){
		
		this.context = context;
		this.imageKeyList = imageKeyList;
		this.handler = handler;
		// Both the small-image cache and the big-image file cache are cleared, but only the second
		// loader, built over the big-image file, stays in the field.
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
		imageLoader.clearCache();
		imageLoader = new ImageLoader(context, Assistant.bigImageFile);
		imageLoader.clearCache();
	}
	
	public void setImageKeyList(List<String> imageKeyList) {
		// Only replaces the list; the caller must refresh the list view for the change to show.
		this.imageKeyList = imageKeyList;
	}
	@Override
	public int getCount() {
		// Rows are ceil(n/2); for example, 5 keys give (5-1)/2+1 = 3 rows, with the last row
		// holding only a left image.
		return imageKeyList.size() == 0?0:(imageKeyList.size()-1)/2+1;
	}

	@Override
	public Object getItem(int position) {
		// Returns a single key by list index, not the pair of keys shown in that row.
		return imageKeyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.main_local_image_view, null);
		}
		
		
		ImageView mainAlbumIvLeft = (ImageView) convertView
				.findViewById(R.id.mainLocalIvLeft);
		ImageView mainAlbumIvRight = (ImageView) convertView
				.findViewById(R.id.mainLocalIvRight);
		// Row p shows keys 2p on the left and 2p+1 on the right.
		int index = position*2;
		// Any exception while loading or binding the left cell is printed and dropped, so the row
		// is still returned.
		try {
			imageLoader.DisplayImage(imageKeyList.get(index)+".jpg", mainAlbumIvLeft, false, false, context,false);
			setImageClickEvent(mainAlbumIvLeft, index);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the list has an odd size, the right cell of the last row is blanked white and made
		// unclickable; a recycled row's image, pending load and listeners are dropped from it.
		if ((index+1)<imageKeyList.size()) {
			imageLoader.DisplayImage(imageKeyList.get(index+1)+".jpg", mainAlbumIvRight, false, false, context,false);
			setImageClickEvent(mainAlbumIvRight, index+1);
		} else {
			imageLoader.DisplayImage(null, mainAlbumIvRight, false, false, context,false);
			mainAlbumIvRight.setOnClickListener(null);
			mainAlbumIvRight.setOnLongClickListener(null);
			mainAlbumIvRight.setBackgroundColor(Color.WHITE);
			mainAlbumIvRight.setClickable(false);
		}

		return convertView;
	}
	
	/**
	 * Binds both tap and long-press actions for the key at list index pos; pos is fixed when the
	 * row is bound.
	 */
	private void setImageClickEvent(ImageView iv, final int pos) {

		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,LocalImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", pos);
				bundle.putString("year", "2018");
				// The cast requires the key list to be an ArrayList; any other List type throws
				// ClassCastException here.
				bundle.putStringArrayList("list", (ArrayList<String>) imageKeyList);
				intent.putExtras(bundle);
				context.startActivity(intent);
				
				// The cache is cleared after the activity is started.
				imageLoader.clearCache();
				
				//统计
				String imageId=imageKeyList.get(pos);
						// The logged id drops everything from the last underscore onward; for
						// example, "ab_cd_2" is logged as "ab_cd". A key without an underscore is
						// logged unchanged.
						if (imageKeyList.get(pos).contains("_")) {
							StringBuilder keyBuilder = new StringBuilder(imageKeyList.get(pos));
							int lastUnderscore = keyBuilder.lastIndexOf("_");
							imageId = keyBuilder.substring(0,lastUnderscore);
						}
				Logger.log(context, new NameValuePair("actionType","click"),new NameValuePair("imageId",imageId),new NameValuePair("from","manage"));
			}
		});

		iv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View view  = LayoutInflater.from(context).inflate(R.layout.local_image_click, null);
				Button applyBtn = (Button)view.findViewById(R.id.localBtnApply);
				Button setContactBtn = (Button)view.findViewById(R.id.localBtnSetContact);
				Button shareBtn = (Button)view.findViewById(R.id.localBtnShare);
				Button deleteBtn = (Button)view.findViewById(R.id.localBtnDelete);
				Button cancelBtn = (Button)view.findViewById(R.id.localBtnCancel);
				// The key is read when the dialog opens, so all four actions act on the same image
				// even if the list changes later.
				final String imageKey = imageKeyList.get(pos);
				applyBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						ImageOperateTools.applyImage(context, imageKey);
						StatUtils.setWpCount(context);
					}
				});
				setContactBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Requires context to be an Activity, otherwise the cast throws.
						ImageOperateTools.showUsingImageDialog((Activity)context, imageKey);
						StatUtils.setContactCount(context);
						
					}
				});
				shareBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						ImageOperateTools.shareImage(context, imageKey,null);
						StatUtils.sharedCount(context);
					}
				});
				deleteBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Deletion needs a second confirmation; only the positive button removes
						// the file and notifies the handler.
						new AlertDialog.Builder(context)
						.setTitle(R.string.prompt)
						.setMessage(R.string.delete_image_hint)
						.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								LocalImageMaintain.getInstance().deleteImage(imageKey);
								handler.sendEmptyMessage(3);
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
				});
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// The content view is set after show().
				dialog.show();
				dialog.setContentView(view);
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});
		
	}

}
