/*
 * Shows a list of locally saved images full screen, one at a time, from the "list" and "position"
 * launch extras. Users page with the buttons or with the messages that imageViewTouch sends to
 * mChangPageHandler. Single-tap broadcasts slide the top and bottom bars in and out. Caption mode
 * picks random caption strings, fetched in the background or loaded from the device. It lets the
 * user edit them, turns the delete button into save, and draws the caption onto a copy of the
 * image that is written to a file. The methods share current, keyStr, isPiccapState, currentText
 * and piccapTextList, and setImages is what leaves caption mode when the page changes.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.tools.client.newlog.Logger;
import com.cynotro.tools.client.newlog.NameValuePair;
import com.cynotro.tools.client.utils.NetworkTools;
import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.adapter.GroupAdapter;
import com.torberio.wallpaper.assitant.PiccapFileManage;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.data.LocalImageMaintain;
import com.torberio.wallpaper.data.cache.ImageCacheManager;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.GetAppInfo;
import com.torberio.wallpaper.tools.ImageOperateTools;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.tools.Util;
import com.torberio.wallpaper.view.ImageViewTouch;
import com.torberio.wallpaper.view.LocalImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LocalImageActivity extends Activity {
	private Context context;
	private List<String> imageList;
	private Display display;
	private ImageButton imageBtnNext;
	private ImageButton imageBtnPre;
	private ImageView updownImage;
	private LinearLayout updownLayout;
	private ImageButton setWallpaperBtn;
	private ImageButton shareBtn;
	private ImageButton imageTextBtn;
	private ImageButton deleteBtn;
	private ImageButton btnSetContact;
	private RelativeLayout navigateLayout;
	private RelativeLayout imageTextLayout;
	private RelativeLayout setWallpaperLayout;
	private RelativeLayout deleteImageLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout setContactLayout;
	private SingleTapReceiver singleTapReceiver;
	private PopupWindow popupWindow;
	private ListView lv_group;
	private List<String> groups;
	private View popupView;
	private TextView pageHintText;
	/**
	 * Zero-based index into imageList of the image on screen; it comes from the "position" extra,
	 * and only the page methods move it, by one and only inside the list's bounds.
	 */
	private int current;
	/**
	 * Flipped after every single-tap broadcast; its value before the flip is what hideToolbar
	 * receives, so it starts true and then alternates.
	 */
	private boolean isHideToolBar;
	private Bundle bundle;
	/**
	 * Index of the caption last picked from piccapTextList; the log in textOnClick reads it again.
	 */
	private int piccapTextLocation;
	private TextView piccapText;
	private TextView altPiccapText;
	/**
	 * True while caption mode is on. It makes the delete button save instead, makes the paging
	 * messages ignored, and adds the caption to the crop screen's extras; setImages and the
	 * imageTextLayout click set it back to false.
	 */
	private boolean isPiccapState;
	/**
	 * Caption strings to choose from. The background fetch in initData and the local load in
	 * textOnClick replace the whole reference, and onDestroy nulls it only if it held entries.
	 */
	private List<String> piccapTextList = Collections
			.synchronizedList(new ArrayList<String>());
	/**
	 * Captioned file from the last savePiccap call; it becomes null when the write throws, which
	 * setContactOnClick checks.
	 */
	private File descFile;
	/**
	 * Folder that savePiccap writes into; setContactOnClick relies on its exact length to cut the
	 * folder off a saved path.
	 */
	private String BASE_FOLDER = "/sdcard/HDWallPaper/bigImage/";
	/**
	 * Screen density scale read in initData; savePiccap multiplies the text size and line offsets
	 * by it and may overwrite it with 1.5 for listed models, which then holds for later saves.
	 */
	private float density;
	/**
	 * Units left in the edit dialog, written only by its text watcher and read by its confirm
	 * button; it is not reset when a new dialog opens.
	 */
	private int remainChars;
	/**
	 * Key of the displayed image, set by setImages; the share, delete, crop and contact actions
	 * and getImageID all read it.
	 */
	private String keyStr;
	/**
	 * Caption now shown; savePiccap draws it, and it is sent as the "text" extra to the crop and
	 * caption screens.
	 */
	private String currentText;
	/**
	 * Sent to the caption screens as "isScoller"; textOnClick sets it from Configuration.hwScreen.
	 */
	private boolean isScoller;

	/**
	 * Paging messages from imageViewTouch, which is given this handler in initData: what 1 moves
	 * to the next image and 2 to the previous one. Both are ignored in caption mode, and neither
	 * page method reads the view passed to it.
	 */
	private Handler mChangPageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (!isPiccapState) {
					nextBtnOnClick(imageTextBtn);
				}
				break;
			case 2:
				if (!isPiccapState) {
					preBtnOnClick(imageTextBtn);
				}
				break;
			default:
				break;
			}

		}
	};
	ImageViewTouch imageViewTouch;

	public void onCreate(Bundle savedInstanceState) {
		// Installs UncaughtException as the default handler for every thread of the process,
		// before the rest of onCreate runs.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtException());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		context = this;
		isPiccapState = false;
		setContentView(R.layout.local_big_image_show);
		// Order matters: initData reads the extras and binds most views, initBottomTools binds
		// imageTextLayout and deleteBtn, and setImages uses both, so it must come last.
		initData();
		initBottomTools();
		setImages();

		// The first single tap therefore calls hideToolbar(true), which runs its slide-in branch.
		isHideToolBar = true;
		singleTapReceiver = new SingleTapReceiver();
		// Single taps arrive as broadcasts with action ImageViewTouch.SingleTap.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ImageViewTouch.SingleTap);
		registerReceiver(singleTapReceiver, intentFilter);
		deleteImageLayout = (RelativeLayout) findViewById(R.id.deleteLayout);
		setWallpaperLayout = (RelativeLayout) findViewById(R.id.setWallpaperLayout);

		// The set-wallpaper entry starts visible and the delete entry hidden.
		setWallpaperLayout.setVisibility(View.VISIBLE);
		deleteImageLayout.setVisibility(View.GONE);

	}

	/**
	 * Toggles the bars on each single tap by passing the current flag and then flipping it.
	 */
	private class SingleTapReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ImageViewTouch.SingleTap)) {
				hideToolbar(isHideToolBar);
				isHideToolBar = !isHideToolBar;
			}
		}
	}

	private void hideToolbar(boolean isHideToolbar) {
		RelativeLayout localToolbarLayout = (RelativeLayout) findViewById(R.id.localToolbarLayout);
		// A false argument slides both bars out and rotates the arrow down. A true argument slides
		// them in, hides updownLayout and rotates the arrow up.
		if (!isHideToolbar) {
			close(navigateLayout, 0);
			close(localToolbarLayout, 1);
			downRotate(updownImage);
		} else {
			open(navigateLayout, 0);
			open(localToolbarLayout, 1);

			updownLayout.setVisibility(View.GONE);
			upRotate(updownImage);
		}
	}

	/**
	 * v： 要滑入显示的视图。 type: 打开的滑动方向。 0：top 向下，； 1：bottom 向上。 void
	 */
	public void open(final View v, int type) {
		// Slides v back to its laid-out spot over 200 ms, from its own height above (type 0) or
		// below (type 1). Fill-after keeps it there. When the slide ends, v is made visible and
		// all toolbar buttons take clicks again, undoing close. Only types 0 and 1 create an
		// animation.
		TranslateAnimation animation = null;
		switch (type) {
		case 0:
			animation = new TranslateAnimation(0, 0, -Util.getHeight(v), 0);
			break;
		case 1:
			animation = new TranslateAnimation(0, 0, Util.getHeight(v), 0);
			break;
		}
		animation.setDuration(200);
		animation.setFillAfter(true);

		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.VISIBLE);

				imageBtnNext.setClickable(true);
				imageBtnPre.setClickable(true);
				setWallpaperLayout.setClickable(true);
				imageTextLayout.setClickable(true);
				shareLayout.setClickable(true);
				setContactLayout.setClickable(true);
				setWallpaperBtn.setClickable(true);
				imageTextBtn.setClickable(true);
				shareBtn.setClickable(true);
				btnSetContact.setClickable(true);

			}
		});

		v.startAnimation(animation);
	}

	/**
	 * v： 要滑出隐藏的视图。 type: 关闭的滑动方向。 0：top 向上，； 1：bottom 向下。 void
	 */
	private void close(final View v, int type) {
		// Reverse of open: type 0 moves the view up a fixed 100 pixels and type 1 down by its own
		// height. At the end v is made invisible and the same buttons stop taking clicks, so the
		// hidden bars ignore taps.
		TranslateAnimation animation = null;
		switch (type) {
		case 0:
			animation = new TranslateAnimation(0, 0, 0, -100);
			break;
		case 1:
			animation = new TranslateAnimation(0, 0, 0, Util.getHeight(v));
			break;
		}
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.INVISIBLE);

				imageBtnNext.setClickable(false);
				imageBtnPre.setClickable(false);
				setWallpaperLayout.setClickable(false);
				imageTextLayout.setClickable(false);
				shareLayout.setClickable(false);
				setContactLayout.setClickable(false);
				setWallpaperBtn.setClickable(false);
				imageTextBtn.setClickable(false);
				shareBtn.setClickable(false);
				btnSetContact.setClickable(false);
			}
		});

		v.startAnimation(animation);
	}

	private void upRotate(View v) {
		// Turns the arrow 180 degrees about its center, and fill-after holds the final angle;
		// downRotate turns it back.
		RotateAnimation animation = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	private void downRotate(View v) {
		RotateAnimation animation = new RotateAnimation(180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	protected void onPause() {
		super.onPause();
		// The analytics session is paired between onPause and onResume.
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onDestroy() {
		// The null check matters because UncaughtException may already have unregistered the
		// receiver.
		if (singleTapReceiver != null) {
			unregisterReceiver(singleTapReceiver);
			singleTapReceiver = null;
		}
		// Drops the list and the bitmap reference so the large image can be freed; both image
		// caches are cleared after super.onDestroy.
		imageList.clear();
		imageList = null;
		imageViewTouch.setImageBitmap(null);
		imageViewTouch = null;
		if ((piccapTextList != null) && (piccapTextList.size() > 0)) {
			piccapTextList.clear();
			piccapTextList = null;
		}
		super.onDestroy();
		ImageCacheManager.clearBigImage();
		ImageCacheManager.clearThumbnail();
	}

	/**
	 * 编辑配文的对话框
	 * 
	 * @param textView
	 *            编辑完成后显示文字的控件
	 */
	private void showEditDialog(final TextView textView) {
		// Untitled dialog with an edit box, a remaining-count label and confirm and cancel
		// buttons. The limit is 40 units for Chinese or Korean locales and 80 otherwise, and the
		// label starts at the full limit.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.edit_text);
		final EditText editText = (EditText) dialog
				.findViewById(R.id.editText);
		final TextView remainTextView = (TextView) dialog
				.findViewById(R.id.editTextRemain);
		Button sureButton = (Button) dialog.findViewById(R.id.sureButton);
		Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);

		if (Locale.getDefault().getLanguage()
				.equals(Locale.CHINA.getLanguage())) {
			remainTextView.setText("剩40字");
		} else if (Locale.getDefault().getLanguage()
				.equals(Locale.KOREA.getLanguage())) {
			remainTextView.setText("40");
		} else {
			remainTextView.setText("80");
		}

		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Accepts only non-empty trimmed text within the limit. It then closes the dialog,
				// puts the text in the long-pressed caption view, makes it currentText and logs
				// it. Empty text does nothing, and text over the limit only shows a toast.
				if ((editText.getText().toString().trim() != null)
						&& (remainChars >= 0)
						&& (editText.getText().toString().trim().length() > 0)) {
					dialog.dismiss();
					textView.setText(editText.getText().toString().trim());
					currentText = editText.getText().toString().trim();
					Logger.log(
							LocalImageActivity.this,
							new NameValuePair("editText", editText.getText()
									.toString().trim()));
				} else if (remainChars < 0) {
					Toast.makeText(context, R.string.edit_text_over_flow,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Measures width through GBK bytes: a negative byte starts a two-byte character
				// that costs 1 and skips its second byte, and every other byte costs 0.5. The sum
				// starts at 0.5 so the int cast rounds up: "a" gives 1.0, "ab" 1.5 and "abc" 2.0,
				// so 1, 1 and 2 units; empty text gives 0 and leaves the full limit.
				byte[] gbkBytes = null;
				try {
					gbkBytes = s.toString().getBytes("gbk");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				float length = 0.5f;
				for (int i = 0; i < gbkBytes.length; i++) {
					if (gbkBytes[i] < 0) {
						length += 1;
						i++;
					} else {
						length += 0.5f;
					}
				}
				if (Locale.getDefault().getLanguage()
						.equals(Locale.CHINA.getLanguage())) {
					remainTextView.setText("剩"
							+ (40 - ((int) length))
							+ "字");
					remainChars = 40 - ((int) length);
				} else if (Locale.getDefault().getLanguage()
						.equals(Locale.KOREA.getLanguage())) {
					remainTextView.setText("" + (40 - ((int) length)));
					remainChars = 40 - ((int) length);
				} else {
					remainTextView.setText("" + (80 - ((int) length)));
					remainChars = 80 - ((int) length);
				}
				// Toasts only when the count first reaches exactly -1, not on every further
				// character; the confirm button refuses any negative count.
				if (remainChars == -1) {
					Toast.makeText(context, R.string.edit_text_over_flow,
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dialog.show();
	}

	/**
	 * Binds views and reads the launch extras. The "list" extra must be present and "position"
	 * must index it, because the page hint here and setImages use both.
	 */
	private void initData() {
		imageBtnNext = (ImageButton) findViewById(R.id.imageBtnNext);
		imageBtnPre = (ImageButton) findViewById(R.id.imageBtnPre);
		updownImage = (ImageView) findViewById(R.id.local_big_image_show_updownImage);
		updownLayout = (LinearLayout) findViewById(R.id.lacal_updownLLayout);
		shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
		setContactLayout = (RelativeLayout) findViewById(R.id.setContactLayout);
		setWallpaperBtn = (ImageButton) findViewById(R.id.setWallpaperBtn);
		shareBtn = (ImageButton) findViewById(R.id.shareBtn);
		display = getWindowManager().getDefaultDisplay();
		density = getResources().getDisplayMetrics().density;
		navigateLayout = (RelativeLayout) findViewById(R.id.navigateLayout);
		bundle = getIntent().getExtras();
		current = bundle.getInt("position", -1);
		imageList = bundle.getStringArrayList("list");
		imageViewTouch = (ImageViewTouch) findViewById(R.id.imageIvShow);

		imageViewTouch.setHandler(mChangPageHandler);

		// The two caption views alternate: a click hides the shown one and shows the other with a
		// fresh random caption, and a long click opens the edit dialog for that view.
		piccapText = (TextView) findViewById(R.id.piccapText1);
		altPiccapText = (TextView) findViewById(R.id.piccapText2);
		piccapText.setShadowLayer(1, 0, 0, Color.BLACK);
		altPiccapText.setShadowLayer(1, 0, 0, Color.BLACK);
		piccapText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				piccapText.setVisibility(View.GONE);
				// Random index from 0 to size-1: with 5 captions and Math.random() at 0.73, (int)
				// 3.65 is 3.
				piccapTextLocation = (int) (piccapTextList.size() * Math
						.random());
				altPiccapText.setText(piccapTextList.get(piccapTextLocation));
				altPiccapText.setVisibility(View.VISIBLE);
				currentText = piccapTextList.get(piccapTextLocation);
			}

		});

		altPiccapText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				altPiccapText.setVisibility(View.GONE);
				piccapTextLocation = (int) (piccapTextList.size() * Math
						.random());
				piccapText.setText(piccapTextList.get(piccapTextLocation));
				piccapText.setVisibility(View.VISIBLE);
				currentText = piccapTextList.get(piccapTextLocation);
			}

		});

		piccapText.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				showEditDialog(piccapText);
				return true;
			}
		});

		altPiccapText.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				showEditDialog(altPiccapText);
				return true;
			}
		});

		// Fetches captions in the background only when online and none are loaded yet. The result
		// replaces piccapTextList when done, with no call back to the UI, and the request always
		// passes "zh" as its language.
		if (NetworkTools.isNetworkConnected(context)
				&& ((piccapTextList == null) || (!(piccapTextList.size() > 0)))) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					String lan = "zh";
					String language = Locale.getDefault().getLanguage() + "_"
							+ Locale.getDefault().getCountry();
					int versionCode = GetAppInfo.getVersionCode(context);
					String channel = GetAppInfo.getAppKey(context);

					piccapTextList = DataFetcher.getPiccapText(lan,
							versionCode, channel, context);
					return null;
				}
			}.execute();
		}

		pageHintText = (TextView) findViewById(R.id.pageHintText);
		// The hint is one-based: index 0 in a list of 12 shows 1/12.
		pageHintText.setText((current + 1) + "/" + imageList.size());
	}

	/**
	 * 加载当前的图片显示
	 */
	private void setImages() {
		// The view stays hidden unless a bitmap is found; a null or cleared weak reference leaves
		// it hidden while the key and hint still move on.
		imageViewTouch.setVisibility(View.INVISIBLE);
		keyStr = imageList.get(current);
		pageHintText.setText((current + 1) + "/" + imageList.size());
		WeakReference<Bitmap> bitmapRef = LocalImageMaintain.getInstance()
				.getLocalSaveImage(keyStr, true);
		if ((bitmapRef != null) && (bitmapRef.get() != null)) {
			imageViewTouch.setVisibility(View.VISIBLE);
			imageViewTouch.setImageBitmap(bitmapRef.get());
			imageViewTouch.setImageBitmapReset(bitmapRef.get(), 0, true);
			showImageTextHintImage();
		}
		// imageTextLayout is made clickable here whether or not a bitmap loaded.
		imageTextLayout.setClickable(true);

		// Moving to another image leaves caption mode: both captions are hidden and the delete
		// button's background, label and click handlers are put back.
		if (isPiccapState) {
			isPiccapState = false;
			altPiccapText.setVisibility(View.GONE);
			piccapText.setVisibility(View.GONE);
			deleteBtn.setBackgroundResource(R.drawable.image_btn_delete_bg);
			TextView deleteTv = (TextView) findViewById(R.id.deleteTv);
			deleteTv.setText(R.string.delete);
			deleteBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteBtnOnClick(v);
				}

			});

			RelativeLayout deleteLayout = (RelativeLayout) findViewById(R.id.deleteLayout);
			deleteLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteBtnOnClick(v);
				}
			});
		}
	}

	private void initBottomTools() {
		imageTextLayout = (RelativeLayout) findViewById(R.id.imageTextLayout);

		imageTextBtn = (ImageButton) findViewById(R.id.imageTextBtn);
		deleteBtn = (ImageButton) findViewById(R.id.deleteBtn);
		btnSetContact = (ImageButton) findViewById(R.id.setContactBtn);
	}

	public void preBtnOnClick(View view) {
		// At the first image only a toast shows. Otherwise the caption views are hidden, the old
		// bitmap is released and both caches are cleared before the new index loads. The log runs
		// in both cases and reports the image now shown.
		if (current > 0) {
			if (isPiccapState) {
				returnToNormalState();
			}
			imageViewTouch.setImageBitmap(null);
			System.gc();
			current = current - 1;
			ImageCacheManager.clearBigImage();
			ImageCacheManager.clearThumbnail();
			setImages();
		} else {
			Toast.makeText(this, R.string.image_no_left_image,
					Toast.LENGTH_SHORT).show();
		}
		Logger.log(this, new NameValuePair("actionType", "pre"), new NameValuePair(
				"imageId", getImageID()), new NameValuePair("from", "local"));
	}

	public void nextBtnOnClick(View view) {

		// Mirror of preBtnOnClick at the upper end: a list of 12 allows moving up to index 11.
		if (current < imageList.size() - 1) {
			if (isPiccapState) {
				returnToNormalState();
			}
			imageViewTouch.setImageBitmap(null);
			System.gc();
			current = current + 1;
			ImageCacheManager.clearBigImage();
			ImageCacheManager.clearThumbnail();
			setImages();
		} else {
			Toast.makeText(this, R.string.image_no_right_image,
					Toast.LENGTH_SHORT).show();
		}
		Logger.log(this, new NameValuePair("actionType", "next"), new NameValuePair(
				"imageId", getImageID()), new NameValuePair("from", "local"));
	}

	public void shareBtnOnClick(View view) {
		try {
			// Shares the stored image by its key; any RuntimeException from sharing, counting or
			// logging shows a retry toast instead.
			ImageOperateTools.shareImageTop(this, keyStr, null);
			StatUtils.sharedCount(this);
			Logger.log(this, new NameValuePair("actionType", "share"),
					new NameValuePair("imageId", getImageID()), new NameValuePair(
							"from", "local"));
		} catch (RuntimeException e) {
			Toast.makeText(this, "親 ！重新操作哦！！！",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	public void deleteBtnOnClick(View view) {
		// In caption mode this button saves the captioned copy instead of deleting.
		if (isPiccapState) {
			savePiccap(true);
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.prompt)
					.setMessage(R.string.delete_image_hint)
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// After the image is deleted the activity finishes and
									// LocalImageView.dataIsChanged is set; the log that follows
									// still reads the unchanged keyStr.
									LocalImageMaintain
											.getInstance()
											.deleteImage(
													keyStr);
									finish();
									LocalImageView.dataIsChanged = true;
									Logger.log(
											LocalImageActivity.this,
											new NameValuePair("actionType",
													"delete"), new NameValuePair(
													"imageId", getImageID()),
											new NameValuePair("from", "local"));
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * Opens CutImageNoTextActivity with the "key" and "id" extras; any exception while doing so
	 * shows a retry toast.
	 */
	public void applyBtnOnClick(View view) {
		try {
			if (MySharedPreferencesEdit.getInstance(context).getTiShiCut()) {
				// The tip flag is cleared on first use. Both branches start the same screen, and
				// caption mode adds the caption as the "text" extra.
				MySharedPreferencesEdit.getInstance(context).setTiShiCut(false);
				if (isPiccapState) {
					Intent intent = new Intent(context, CutImageNoTextActivity.class);
					Log.d("MyLog", keyStr + "===");
					intent.putExtra("key", keyStr);
					intent.putExtra("id", getImageID());
					intent.putExtra("text", currentText);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, CutImageNoTextActivity.class);
					Log.d("MyLog", keyStr + "===");
					intent.putExtra("id", getImageID());
					intent.putExtra("key", keyStr);
					startActivity(intent);
				}
			} else {
				if (isPiccapState) {
					Intent intent = new Intent(context, CutImageNoTextActivity.class);
					Log.d("MyLog", keyStr + "===");
					intent.putExtra("key", keyStr);
					intent.putExtra("id", getImageID());
					intent.putExtra("text", currentText);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, CutImageNoTextActivity.class);
					Log.d("MyLog", keyStr + "===");
					intent.putExtra("id", getImageID());
					intent.putExtra("key", keyStr);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, "親 ！重新操作哦！！！",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	public void setContactOnClick(View view) {
		try {
			if (isPiccapState) {
				savePiccap(true);
				if (descFile == null) {
					return;// 没有写成, savePiccap 已提示
				}
				// BASE_FOLDER is "/sdcard/HDWallPaper/bigImage/", so this cuts
				// off the folder and the extension. The key left is the timestamp, then the image
				// id, then "_piccap", as written by savePiccap just above.
				String imageKey = descFile.toString().substring(BASE_FOLDER.length(),
						descFile.toString().lastIndexOf("."));
				ImageOperateTools.showUsingImageDialog(this, imageKey);
			} else {
				ImageOperateTools.showUsingImageDialog(this, keyStr);
			}
			// Counting and logging are skipped when the save fails, because of the early return
			// above.
			StatUtils.setContactCount(this);
			Logger.log(this, new NameValuePair("actionType", "setContact"),
					new NameValuePair("imageId", getImageID()), new NameValuePair(
							"from", "local"));
		} catch (RuntimeException e) {
			Toast.makeText(this, "親 ！重新操作哦！！！",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * The image id is the key with its last underscore and what follows removed: "12345_2" gives
	 * "12345", "a_b_c" gives "a_b", and a key with no underscore is returned whole.
	 */
	private String getImageID() {
		String imageId = keyStr;
		if (keyStr.contains("_")) {
			StringBuilder builder = new StringBuilder(keyStr);
			int underscoreIndex = builder.lastIndexOf("_");
			imageId = builder.substring(0, underscoreIndex);
		}
		return imageId;
	}

	/**
	 * Empty; setImages calls it each time a bitmap is shown.
	 */
	private void showImageTextHintImage() {
	}

	/**
	 * 图文配文点击弹出相关的设置
	 */
	public void imageTextOnClick0(View view) {
		// Opens the caption-type menu below the tapped view.
		showWindow(view);
	}

	/**
	 * Only hides the two caption views; isPiccapState and the delete button are left for setImages
	 * or the imageTextLayout click to reset.
	 */
	private void returnToNormalState() {
		piccapText.setVisibility(View.GONE);
		altPiccapText.setVisibility(View.GONE);
	}

	/**
	 * 保存配文图片
	 * 
	 * @param isSave
	 *            是否提示保存成功
	 */
	private void savePiccap(boolean isSave) {
		// Draws currentText onto a full-size copy of the shown image and writes it to a new file
		// under BASE_FOLDER. The file name is the current time in milliseconds, then the image id,
		// then "_piccap.jpg". On any exception descFile becomes null and a failure toast shows;
		// the stream is closed and the bitmap recycled either way.
		OutputStream outStream = null;
		Bitmap bitmap = null;
		try {
			descFile = new File(BASE_FOLDER + System.currentTimeMillis()
					+ getImageID() + "_piccap" + ".jpg");
			float textSize = 16;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenHeight = 0;
			int screenWidth = 0;
			// For the listed models the layout uses a fixed 540 by 960 screen and density 1.5;
			// every other model uses the display's size and the density from initData.
			if (Build.MODEL.equals("GT-I9500")) {
				screenWidth = 540;
				screenHeight = 960;
				density = 1.5f;
			} else if (Build.MODEL.equals("GT-N7000")
					|| Build.MODEL.equals("GT-I9228")
					|| Build.MODEL.equals("GT-I9220")
					|| Build.MODEL.equals("GT-I889")
					|| Build.MODEL.equals("GT-N8010")) {
				screenWidth = 540;
				screenHeight = 960;
				density = 1.5f;
			} else if (Build.MODEL.equals("GT-N7102")
					|| Build.MODEL.equals("GT-N7108")
					|| Build.MODEL.equals("GT-N719")
					|| Build.MODEL.equals("GT-N80002")
					|| Build.MODEL.equals("GT-N7100")) {
				screenWidth = 540;
				screenHeight = 960;
				density = 1.5f;
			} else if (Build.MODEL.equals("GT-I9508")) {
				screenWidth = 540;
				screenHeight = 960;
				density = 1.5f;
			} else if (Build.MODEL.equals("GT-I9502")) {
				screenWidth = 540;
				screenHeight = 960;
				density = 1.5f;
			} else if (Build.MODEL.equals("GT-N9006")
					|| Build.MODEL.equals("GT-N9008")
					|| Build.MODEL.equals("GT-N719")
					|| Build.MODEL.equals("GT-N9009")
					|| Build.MODEL.equals("GT-N9002")) {
				screenWidth = 540;
				screenHeight = 960;
				density = 1.5f;
			} else {
				screenWidth = display.getWidth();
				screenHeight = display.getHeight();
			}
			Drawable drawable = imageViewTouch.getDrawable();
			// Copies the drawable at its intrinsic size into a new ARGB_8888 bitmap, so the file
			// keeps the image's own resolution rather than the zoomed view's.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			int width = drawable.getIntrinsicWidth();
			// Text is 16 units scaled by density, white with a black shadow, like the on-screen
			// caption views.
			paint.setTextSize(textSize * density);
			paint.setColor(Color.WHITE);
			paint.setShadowLayer(1, 0, 0, Color.BLACK);

			List<String> list = determineMaxTextSize(currentText, paint);
			int i = 0;
			for (String text : list) {
				int textsize = (int) paint.measureText(text);
				Rect rect = new Rect((width - screenWidth) / 2 + 20,
						screenHeight - (int) (80 * density)
								- (int) ((list.size() - i) * 20 * density),
						(width - screenWidth) / 2 + screenWidth - 20,
						screenHeight - (int) (60 * density)
								- (int) ((list.size() - i) * 20 * density));
				i++;
				canvas.drawText(text, (rect.left + rect.right) / 2 - textsize
						/ 2, (rect.top + rect.bottom) / 2 + 10, paint);
			}
			canvas.save();
			// Creates the file if it is absent, then writes the bitmap at quality 100 through the
			// stream that finally closes.
			if (!descFile.exists()) {
				descFile.createNewFile();
			}
			outStream = new FileOutputStream(descFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			if (isSave)
				Toast.makeText(context, R.string.image_save_success,
						Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			descFile = null;// 没有写成: 调用者不再用它
			Toast.makeText(context, R.string.image_save_failed,
					Toast.LENGTH_SHORT).show();
		} finally {
			try {
				if (outStream != null)
					outStream.close();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Greedy wrap against the display width minus 40 pixels. A line ends at index i when the text
	 * from start to i fits but adding character i does not, and the last piece is added at the
	 * final character. If 10 characters fit, a 25-character string gives lines of 10, 10 and 5,
	 * and an empty string gives an empty list.
	 */
	private List<String> determineMaxTextSize(String str, Paint paint) {
		List<String> list = new ArrayList<String>();
		int start = 0, i = 0;

		for (i = 0; i < str.length(); i++) {
			if (paint.measureText(str.substring(start, i)) <= (display
					.getWidth() - 40)
					&& paint.measureText(str.substring(start, i + 1)) > (display
							.getWidth() - 40)) {
				list.add(str.substring(start, i));
				start = i;
			}
			if (i + 1 == str.length()) {
				list.add(str.substring(start, i + 1));
			}
		}
		return list;
	}

	private void showWindow(View parent) {

		// The popup and its two-item list are built once and reused on later taps; its width is a
		// third of the display and its height comes from Util.setIPx.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			popupView = layoutInflater.inflate(R.layout.group_list0, null);

			lv_group = (ListView) popupView.findViewById(R.id.lvGroup);
			groups = new ArrayList<String>();

			groups.add("日历配文");
			groups.add("自由配文");
			GroupAdapter groupAdapter = new GroupAdapter(this, groups, null, 20);

			lv_group.setAdapter(groupAdapter);

			popupWindow = new PopupWindow(popupView, display.getWidth() / 3,
					Util.setIPx(this, 100));
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that a touch outside the
		// popup closes it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Horizontal offset from the anchor is half the display width minus 1.6 popup widths: on a
		// 1080-pixel display the popup is 360 wide, giving 540 - 576 = -36.
		int xPos = (int) (windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow
				.getWidth() * 1.6);
		popupWindow.showAsDropDown(parent, xPos, 0);
		// Item 0 opens CutImageActivity and item 1 CutImage0Activity, both through textOnClick,
		// and the popup closes after any item. The listener is set again on each show.
		lv_group.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
					long id) {
				switch (position) {
				case 0:
					textOnClick(CutImageActivity.class);
					break;
				case 1:
					textOnClick(CutImage0Activity.class);
					break;
				default:
					break;
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

	}

	/**
	 * 进入配文状态并打开配文界面
	 * 
	 * @param activityClass
	 *            要打开的配文界面
	 */
	private void textOnClick(Class<?> activityClass) {
		// hwScreen "SP" turns scrolling off and "GP" turns it on; any other value keeps the
		// previous isScoller.
		if (Configuration.hwScreen.equals("SP")) {
			isScoller = false;
		} else if (Configuration.hwScreen.equals("GP")) {
			isScoller = true;
		}
		try {
			// Falls back to captions stored on the device when none have been fetched.
			if ((piccapTextList == null) || (piccapTextList.size() == 0)) {
				piccapTextList = PiccapFileManage.getLocalStrings(context);
			}
			// Entering caption mode turns the delete button and its layout into save actions and
			// shows a random caption in piccapText.
			isPiccapState = true;
			deleteBtn.setBackgroundResource(R.drawable.save_selector);
			final TextView deleteTv = (TextView) findViewById(R.id.deleteTv);
			deleteTv.setText(R.string.local_set_save);
			deleteBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					savePiccap(true);

				}

			});
			final RelativeLayout deleteLayout = (RelativeLayout) findViewById(R.id.deleteLayout);
			deleteLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					savePiccap(true);

				}
			});

			piccapText.setVisibility(View.VISIBLE);
			piccapTextLocation = (int) (piccapTextList.size() * Math.random());
			piccapText.setText(piccapTextList.get(piccapTextLocation));
			currentText = piccapTextList.get(piccapTextLocation);
			// While caption mode is on, a click on imageTextLayout leaves it and puts the delete
			// button and its handlers back.
			imageTextLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					isPiccapState = false;
					returnToNormalState();
					deleteBtn
							.setBackgroundResource(R.drawable.image_btn_delete_bg);
					deleteTv.setText(R.string.delete);
					deleteBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteBtnOnClick(v);
						}

					});

					deleteLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteBtnOnClick(v);
						}
					});
				}
			});
			// Counts and logs the chosen caption; a RuntimeException while logging shows a toast
			// but keeps caption mode.
			StatUtils.piccapCount(context);
			try {
				Logger.log(context, new NameValuePair("actionType", "piccap"),
						new NameValuePair("imageId", getImageID()), new NameValuePair(
								"from", "local"), new NameValuePair("local",
								piccapTextList.get(piccapTextLocation)));
			} catch (RuntimeException e) {
				Toast.makeText(this, "親 ！重新操作哦！！！",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} catch (Exception e) {
			Toast.makeText(this, "親 ！重新操作哦！！！",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		// This runs even if entering caption mode failed above.
		Intent intent = new Intent(this, activityClass);
		intent.putExtra("id", getImageID());
		intent.putExtra("key", keyStr);
		intent.putExtra("text", currentText);
		intent.putExtra("isScoller", isScoller);
		startActivity(intent);
	}

	/**
	 * what 0 shows the wallpaper-set toast and 1 a retry toast; for any message the shared
	 * progress dialog in Util.pd is dismissed if present and then cleared.
	 */
	Handler WallpaperHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				Toast.makeText(LocalImageActivity.this,
						R.string.set_wallpaper_success, Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 1) {
				Toast.makeText(LocalImageActivity.this, "親 ！重新操作哦！！！",
						Toast.LENGTH_SHORT).show();
			}
			if (Util.pd != null)
				Util.pd.dismiss();
			Util.pd = null;
		};
	};

	/**
	 * Default handler for all threads: it reports the stack trace to analytics, logs it,
	 * unregisters the tap receiver if still held, and ends the process with System.exit(0).
	 */
	class UncaughtException implements Thread.UncaughtExceptionHandler {
		public void uncaughtException(Thread thread, Throwable ex) {
			MobclickAgent.reportError(getApplicationContext(),
					Log.getStackTraceString(ex));
			Log.e("XM", "XM", ex);
			if (singleTapReceiver != null) {
				unregisterReceiver(singleTapReceiver);
				singleTapReceiver = null;
			}
			System.exit(0);
		}
	}
}
