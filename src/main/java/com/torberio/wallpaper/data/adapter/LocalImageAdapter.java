/*
 * Shows locally stored images two per row, keyed by the names in imageKeyList, and wires each
 * image to open a full view on click and an action menu on long click. The menu can apply, set for
 * a contact, share or delete the image; a delete is confirmed first and then reported through the
 * handler, because the adapter's own list still holds the key and setImageKeyList only swaps the
 * reference. The key list is handed to LocalImageActivity, so list indices used by the listeners
 * must match the list shown.
 */
package com.torberio.wallpaper.data.adapter;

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
import com.torberio.wallpaper.tools.ImageOperateTools;
import com.torberio.wallpaper.data.LocalImageMaintain;
import com.torberio.wallpaper.data.StatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: LocalImageAdapter
 * @Description:管理页面的适配器
 */
public class LocalImageAdapter extends AbstractAdapter {

	Context context;

	/** 图片名字的集合 */
	List<String> imageKeyList;

	/** 用于处理删除图片后的消息 */
	Handler handler;

	private ImageLoader imageLoader = null;

	/**
	 * Both caches are emptied; the loader kept is the second, on bigImageFile, and getView asks it
	 * for each key plus ".jpg".
	 */
	public LocalImageAdapter(Context context, List<String> imageKeyList, Handler handler) {
		this.context = context;
		this.imageKeyList = imageKeyList;
		this.handler = handler;
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
		imageLoader.clearCache();
		imageLoader = new ImageLoader(context, Assistant.bigImageFile);
		imageLoader.clearCache();
	}

	public void setImageKeyList(List<String> imageKeyList) {
		this.imageKeyList = imageKeyList;
	}

	@Override
	public int getCount() {
		// Rows are pairs rounded up: 5 keys give (5-1)/2+1 = 3 rows, 4 keys give 2, and an empty
		// list gives 0.
		return imageKeyList.size() == 0 ? 0 : (imageKeyList.size() - 1) / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		return imageKeyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_local_image_view, null);
		}
		ImageView mainAlbumIvLeft = (ImageView) convertView
				.findViewById(R.id.mainLocalIvLeft);
		ImageView mainAlbumIvRight = (ImageView) convertView
				.findViewById(R.id.mainLocalIvRight);

		// Row n shows keys 2n and 2n+1, e.g. row 2 shows keys 4 and 5; getCount keeps 2n within
		// the list.
		int current = 2 * position;
		// A failure on the left image is printed and skipped, so the right slot is still bound.
		try {
			imageLoader.DisplayImage(imageKeyList.get(current) + ".jpg",
					mainAlbumIvLeft, false, false, context, false);
			setImageClickEvent(mainAlbumIvLeft, current);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int nextPos = current + 1;
		if (nextPos < imageKeyList.size()) {
			imageLoader.DisplayImage(imageKeyList.get(nextPos) + ".jpg",
					mainAlbumIvRight, false, false, context, false);
			// Listeners are set on every bind, replacing any left on a recycled row, so the
			// captured index always matches the current data.
			setImageClickEvent(mainAlbumIvRight, nextPos);
		} else {
			// With an odd number of keys, the last row has no right image. That slot is painted
			// white and made unclickable; a recycled row's image, pending load and listeners are
			// dropped from it.
			imageLoader.DisplayImage(null, mainAlbumIvRight, false, false, context, false);
			mainAlbumIvRight.setOnClickListener(null);
			mainAlbumIvRight.setOnLongClickListener(null);
			mainAlbumIvRight.setBackgroundColor(Color.WHITE);
			mainAlbumIvRight.setClickable(false);
		}
		return convertView;
	}

	/**
	 * pos is a list index, not a row number, and is captured by every listener below.
	 */
	private void setImageClickEvent(ImageView iv, final int pos) {
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, LocalImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", pos);
				// The cast needs imageKeyList to be an ArrayList, otherwise the click throws
				// ClassCastException; the activity receives every key and starts at pos.
				bundle.putStringArrayList("list", (ArrayList<String>) imageKeyList);
				it.putExtras(bundle);
				context.startActivity(it);
				imageLoader.clearCache();
				
				//去掉最后一个下划线之后的部分
				String imageId=imageKeyList.get(pos);
				// Same trimming as the hot list: "abc_12_s" is logged as "abc_12".
				if(imageKeyList.get( pos).contains("_")){				
					StringBuilder keyBuilder=new StringBuilder( imageKeyList.get( pos));
					int lastUnderscore=keyBuilder.lastIndexOf("_");
					imageId=keyBuilder.substring(0, lastUnderscore);
				  }
				Logger.log(context, new NameValuePair("actionType", "click"),
						new NameValuePair("imageId",imageId),					
						new NameValuePair("from", "manage"));
			}
		});

		iv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final Dialog dialog = new Dialog(context);
				// The title feature is requested before any content is set, as Dialog requires.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View view = LayoutInflater.from(context).inflate(
						R.layout.local_image_click, null);
				Button applyBtn = (Button) view.findViewById(R.id.localBtnApply);
				Button setContactBtn = (Button) view.findViewById(R.id.localBtnSetContact);
				Button shareBtn = (Button) view.findViewById(R.id.localBtnShare);
				Button deleteBtn = (Button) view.findViewById(R.id.localBtnDelete);
				Button cancelBtn = (Button) view.findViewById(R.id.localBtnCancel);

				// The key is fixed when the menu opens, so every button acts on that image even if
				// the list changes meanwhile.
				final String imageKey = imageKeyList.get(pos);

				// Each action closes the menu first, then runs its operation and bumps its own
				// counter in StatUtils.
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
						// The cast requires the adapter to have been built with an Activity
						// context.
						ImageOperateTools.showUsingImageDialog((Activity) context, imageKey);
						StatUtils.setContactCount(context);
					}
				});

				shareBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						ImageOperateTools.shareImage(context, imageKey, null);
						StatUtils.sharedCount(context);
					}
				});

				deleteBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						new AlertDialog.Builder(context).setTitle(R.string.prompt)
								.setMessage(R.string.delete_image_hint)
								.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// The file is deleted here but imageKeyList is left as is;
										// message 3 lets the handler's owner react and supply a
										// new list.
										LocalImageMaintain.getInstance().deleteImage(imageKey);
										// 通知图片已删除
										handler.sendEmptyMessage(3);
									}
								}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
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
				dialog.show();
				dialog.setContentView(view);
				return true;
			}
		});
	}
}
