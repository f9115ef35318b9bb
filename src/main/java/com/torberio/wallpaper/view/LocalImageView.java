/*
 * Shows the locally stored images as a three-column waterfall, loading fifty at a time and putting
 * each one into whichever column is currently shortest. showView builds everything: it clears both
 * image caches, rebuilds the columns, reads all image keys, loads the first page and wires the
 * scroll, edit, cancel and delete controls. Cancel, delete and the delete confirmation all call
 * showView again, so the grid is rebuilt from the stored keys. In normal mode a tap either answers
 * a pending WeChat request with the image or opens LocalImageActivity, and a long press opens an
 * action menu. In edit mode, checkboxes collect keys into ids for a batch delete.
 */
package com.torberio.wallpaper.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.torberio.wallpaper.LocalImageActivity;
import com.torberio.wallpaper.MainActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.adapter.LocalImageAdapter;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.data.LocalImageMaintain;
import com.torberio.wallpaper.tools.ImageOperateTools;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.tools.Util;
import com.torberio.wallpaper.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

/***
 * 管理本地的图片，瀑布流加载本地图片
 */
public class LocalImageView extends RelativeLayout {

	private LinearLayout waterfall_container;
	private ArrayList<LinearLayout> waterfall_items;
	private int column_count = 3;
	/**
	 * Page size for AddItemToContainer; page n covers key indices n*50 up to n*50+49.
	 */
	private int page_count = 50; // 每次加载图片数目
	/**
	 * Reset to 0 by every showView call and advanced by one each time the user releases the scroll
	 * at the bottom.
	 */
	private int current_page = 0;

	/**
	 * Column heights are re-measured before each image is placed, so these only hold the last
	 * values read.
	 */
	private int firstColumnHeight;
	private int secondColumnHeight;
	private int thirdColumnHeight;
	/**
	 * Set in showView to the screen width divided by column_count, for example 1080 / 3 = 360
	 * pixels.
	 */
	public static int itemWidth;

	/**
	 * Keys of all stored images, in the order LocalImageMaintain returns them; a key's index here
	 * is the pos used by each item's listeners.
	 */
	List<String> imageKeyList;
	/**
	 * Progress dialog for a batch delete; the handler dismisses it when message 1 arrives.
	 */
	private ProgressDialog dialog;
	private ImageView deleteButton;
	private ImageView cancelDeleteButton;
	public static boolean dataIsChanged = false;

	public static int deleteSuccess = 3;
	// 表示正常模式的布局
	public static RelativeLayout normalLayout;
	// 表示编辑模式的布局
	public static RelativeLayout editLayout;

	private ScrollView waterfall_scroll;

	int loadSuccess = 0;

	int loadFailed = 1;

	private ImageLoader imageLoader;

	LocalImageAdapter localImageAdapter;

	private CheckBox checkBox;

	/**
	 * Keys ticked in edit mode. It is created once in the constructor, so it survives showView
	 * rebuilds and is emptied explicitly by cancel and after a delete.
	 */
	private List<String> ids;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is sent only by the batch delete button, after deleteImage has returned;
			// the handler closes the dialog, returns to normal mode and rebuilds the grid without
			// the deleted keys.
			if (msg.what == 1) {
				dialog.dismiss();
				normalLayout.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.GONE);
				showView(false);
			}
		}
	};

	Context context;

	public LocalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.ids = new ArrayList<String>();
	}

	/**
	 * isSelected chooses the mode for every item built here and for later pages loaded by
	 * scrolling: true shows checkboxes, false wires tap and long-press actions.
	 */
	public void showView(boolean isSelected) {
		current_page = 0;
		itemWidth = MySharedPreferencesEdit.getInstance(context)
				.getScreenWidth()
				/ column_count;

		// 清除缓存
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
		// Both caches are cleared on every rebuild, so images of deleted keys are not shown from
		// cache.
		imageLoader.clearCache();
		imageLoader = new ImageLoader(context, Assistant.bigImageFile);
		imageLoader.clearCache();
		waterfall_scroll = (ScrollView) findViewById(R.id.waterfall_scroll);
		waterfall_scroll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// 向下滚动
					View view = waterfall_scroll.getChildAt(0);
					// The scroll view is at the bottom when scrollY equals content height minus
					// viewport height, for example 5000 - 1800 = 3200; only then is the next page
					// appended.
					if (waterfall_scroll.getScrollY() == (view.getHeight() - waterfall_scroll
							.getHeight())) {
						// 滚动到底部时加载下一页
						AddItemToContainer(++current_page, page_count,
								isSelected);
					}
					break;
				}

				// Returning false leaves the touch to the ScrollView, so scrolling itself still
				// works.
				return false;
			}
		});

		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);
		// Old columns are dropped so a rebuild starts from empty columns of height zero.
		waterfall_container.removeAllViews();

		waterfall_items = new ArrayList<LinearLayout>();
		for (int i = 0; i < column_count; ++i) {
			LinearLayout itemLayout = new LinearLayout(context);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
					itemWidth, LayoutParams.WRAP_CONTENT);
			itemLayout.setLayoutParams(itemParam);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}

		try {
			imageKeyList = LocalImageMaintain.getInstance().getAllKey();
		} catch (Exception e) {
			e.printStackTrace();
		}

		normalLayout = (RelativeLayout) findViewById(R.id.layout1);
		editLayout = (RelativeLayout) findViewById(R.id.layout2);

		// Loads page 0; later pages come only from the bottom-of-scroll check above.
		AddItemToContainer(current_page, page_count, isSelected);

		deleteButton = (ImageView) findViewById(R.id.delete_btn_image);
		cancelDeleteButton = (ImageView) findViewById(R.id.cancel_delete_btn_image);

		ImageView editButton = (ImageView) findViewById(R.id.op_all);

		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering edit mode rebuilds the whole grid with checkboxes; with no keys there
				// is nothing to select, so only a toast is shown.
				if (imageKeyList.size() != 0) {
					showView(true);
					normalLayout.setVisibility(View.GONE);
					editLayout.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getContext(), "没有可删除项!", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		cancelDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ids.clear();
				showView(false);
				normalLayout.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.GONE);
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ids.size() == 0) {
					Toast.makeText(getContext(), "亲，你要删哪张？", Toast.LENGTH_SHORT)
							.show();
				} else {
					dialog = ProgressDialog.show(getContext(), null,
							"正在删除图片，请稍后...");
					dialog.setCancelable(false);
					dialog.show();
					// deleteImage runs on this thread before message 1 is sent, so the handler's
					// rebuild reads the key list after the deletion.
					LocalImageMaintain.getInstance().deleteImage(ids);
					handler.sendEmptyMessage(1);
					// Cleared only after deleteImage has been called with the selection.
					ids.clear();
				}
			}
		});

		setVisibility(View.VISIBLE);
	}

	/**
	 * Appends the keys of one page. The bounds stop at the end of the list, so page 1 of 72 keys
	 * covers indices 50 to 71, and a page past the end adds nothing.
	 */
	private void AddItemToContainer(int pageindex, int pagecount,
			boolean isSelected) {

		int imagecount = imageKeyList.size();

		for (int i = pageindex * pagecount; i < (pageindex + 1) * pagecount
				&& i < imagecount; ++i) {
			int index = 0;
			firstColumnHeight = Util.getHeight(waterfall_items.get(0));
			secondColumnHeight = Util.getHeight(waterfall_items.get(1));
			thirdColumnHeight = Util.getHeight(waterfall_items.get(2));

			// 放入当前最矮的一列
			if (firstColumnHeight <= secondColumnHeight) {
				if (firstColumnHeight <= thirdColumnHeight) {
					index = 0;
				} else {
					index = 2;
				}
			} else {
				if (secondColumnHeight <= thirdColumnHeight) {
					index = 1;
				} else {
					index = 2;
				}
			}

			AddImage(imageKeyList.get(i), index, i, isSelected);
		}
	}

	// 获取微信请求的 transaction
	private String getTransaction() {
		// Rebuilds the WeChat request from the bundle WXEntryActivity kept, so the response can
		// carry the same transaction as the request it answers.
		final GetMessageFromWX.Req req = new GetMessageFromWX.Req(
				WXEntryActivity.bundle);
		return req.transaction;
	}

	// 将一张图片添加到指定的列
	private void AddImage(String filename, int columnIndex, final int pos,
			boolean isSelected) {

		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.waterfallitem, null);

		// 加载图片
		ImageView item = (ImageView) view.findViewById(R.id.waterfall_image);

		// The item is added to the column before the image loads, so the column height reads 0 for
		// it until the image is shown.
		waterfall_items.get(columnIndex).addView(view);

		// Images are looked up by key plus the .jpg extension.
		imageLoader.DisplayImage(imageKeyList.get(pos) + ".jpg", item,
				true, false, context, false);
		checkBox = (CheckBox) view.findViewById(R.id.is_selected);
		if (isSelected) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking adds the key and unchecking removes one copy of it; the key is read
					// at event time from imageKeyList at pos.
					if (isChecked) {
						ids.add(imageKeyList.get(pos));
					} else {
						ids.remove(imageKeyList.get(pos));
					}
				}
			});
		} else {
			checkBox.setVisibility(View.GONE);
			normalLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// When MainActivity.wx is set, the tap returns the image to WeChat instead of
					// opening a viewer.
					if (MainActivity.wx) {
						Bitmap bmp = BitmapFactory.decodeFile("/sdcard"
								+ Assistant.bigImageFile
								+ imageKeyList.get(pos) + ".jpg");
						WXImageObject imgObj = new WXImageObject(bmp);

						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;

						// The thumbnail is one sixth of each side, for example 1200x1800 becomes
						// 200x300; the full bitmap is recycled only after this copy exists,
						// because its dimensions and pixels are needed here.
						Bitmap thumbBmp = Bitmap
								.createScaledBitmap(bmp, bmp.getWidth() / 6,
										bmp.getHeight() / 6, true);
						bmp.recycle();
						msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

						GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
						resp.transaction = getTransaction();
						resp.message = msg;
						IWXAPI api = WXAPIFactory.createWXAPI(context,
								"YOUR_WX_APP_ID", false);
						api.sendResp(resp);
						thumbBmp.recycle();
						// The process ends right after the response is sent and the thumbnail is
						// recycled.
						System.exit(0);
					} else {
						Intent intent = new Intent(context, LocalImageActivity.class);
						Bundle bundle = new Bundle();
						// The viewer receives the whole key list and the tapped index, so it can
						// start at this image.
						bundle.putInt("position", pos);
						bundle.putStringArrayList("list",
								(ArrayList<String>) imageKeyList);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});

			item.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View view = LayoutInflater.from(context).inflate(
							R.layout.local_image_click, null);
					Button applyBtn = (Button) view
							.findViewById(R.id.localBtnApply);
					Button setContactBtn = (Button) view
							.findViewById(R.id.localBtnSetContact);
					Button shareBtn = (Button) view
							.findViewById(R.id.localBtnShare);
					Button deleteBtn = (Button) view
							.findViewById(R.id.localBtnDelete);
					Button cancelBtn = (Button) view
							.findViewById(R.id.localBtnCancel);

					// The key is captured once when the menu opens, so every button acts on the
					// image that was long-pressed.
					final String imageKey = imageKeyList.get(pos);
					applyBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each action closes the menu first, and then calls the image tool and
							// its statistics counter.
							dialog.dismiss();
							ImageOperateTools.applyImage(context, imageKey);
							StatUtils.setWpCount(context);
						}
					});

					setContactBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							ImageOperateTools.showUsingImageDialog(
									(Activity) context, imageKey);
							StatUtils.setContactCount(context);
						}
					});

					shareBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							ImageOperateTools.shareImage(context, imageKey, null);
							StatUtils.sharedCount(context);
						}
					});

					deleteBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// A second confirmation dialog is needed before deletion; only the
							// positive button deletes the image.
							new AlertDialog.Builder(context)
									.setTitle(R.string.prompt)
									.setMessage(R.string.delete_image_hint)
									.setPositiveButton(R.string.sure,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													LocalImageMaintain
															.getInstance()
															.deleteImage(
																	imageKey);
													// Rebuilding through showView(false) drops the
													// deleted image and resets paging to the first page.
													showView(false);
												}
											})
									.setNegativeButton(R.string.cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).show();
						}
					});

					cancelBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.show();
					dialog.setContentView(view);
					// Returning true consumes the long press, so a tap click does not follow it.
					return true;
				}
			});
		}
	}
}
