/*
 * Lets the user lay editable text over a cached large image, then save it, share it or set it as
 * the wallpaper. onCreate loads the image by its key and scales it to the screen height. It keeps
 * that scaled image in srcbitmap and shows a mutable copy in the touch view, with the caption in a
 * static TextView that is moved by touch and sized by the vertical seek bar. Saving, sharing and
 * setting each start with cut_commen_phone, which captures the screen without the controls into
 * the bitmap field; in scrolling mode that capture is pasted back into the full-width image at
 * startDrawPointX. Worker threads do the saving and setting, then post a result code to
 * WallpaperHandler, which shows a toast and dismisses the shared progress dialog on the UI thread.
 * Three popup menus choose the text source, the layout and the style, and isShupai carries the
 * vertical-layout choice from the layout menu to the style menu.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerex.plugin.sdk.ChooseFontActivity;
import com.prinerex.plugin.sdk.controller.FontManager;
import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.adapter.GroupAdapter;
import com.torberio.wallpaper.assitant.PiccapFileManage;
import com.torberio.wallpaper.assitant.ZoomListenter;
import com.torberio.wallpaper.data.cache.ImageCacheManager;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.ImageOperateTools;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.tools.Util;
import com.torberio.wallpaper.view.ColorPickerDialog;
import com.torberio.wallpaper.view.CutImageViewTouch;
import com.torberio.wallpaper.view.VerticalSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CutImage0Activity extends Activity {
	private static final String TAG = CutImage0Activity.class.getName();
	private static SharedPreferences.Editor editor;
	private static String SCREEN_SHOTS_LOCATION = Environment
			.getExternalStorageDirectory().getPath();

	/**
	 * Static, so the touch point is shared by every instance and can be read or set through the
	 * static accessors without a reference to the activity.
	 */
	private static float pointX;
	private static float pointY;
	/**
	 * Static caption view; each onCreate reassigns it, so it always points at the view of the most
	 * recently created instance.
	 */
	public static TextView mTextView;
	private CutImageViewTouch imageViewTouch;
	String key;
	/**
	 * Latest screen capture with the status bar cropped off, written by cut_commen_phone and read
	 * by every save, share and wallpaper path; it stays null until a capture succeeds.
	 */
	Bitmap bitmap;
	int width;
	int height;
	float proportion;
	private float density;
	/**
	 * Starts as a mutable copy of the scaled image; the scrolling save path overwrites it with the
	 * composited full-width result, which setScollerWapper then uses as the wallpaper.
	 */
	private Bitmap mBitmap;
	private WeakReference<Bitmap> bp;
	private ImageButton save_my_pic;
	private ImageButton share_my_pic;
	private ImageButton set_my_pic;
	/**
	 * True only when the launching intent carried a "text" extra, which decides whether the
	 * caption starts visible.
	 */
	private boolean isPiccapState;
	/**
	 * Empty at construction, so onCreate always fills it from PiccapFileManage; the random-text
	 * menu item draws from it.
	 */
	private List<String> piccapTextList = Collections
			.synchronizedList(new ArrayList<String>());
	private int piccapTextLocation;
	private PopupWindow textPopupWindow;
	private PopupWindow layoutPopupWindow;
	private PopupWindow stylePopupWindow;
	private View popupView;
	private ListView lv_group;
	String text;
	/**
	 * Characters left under the length limit, updated by the edit dialog's watcher; the sure
	 * button accepts text only while it is zero or more.
	 */
	private int remainChars = 0;
	Display display;
	private Typeface typeface;
	private ColorPickerDialog dialog;
	private String BASE_FOLDER = "/sdcard/HDWallPaper/bigImage/";
	private String SAVE_FOLDER = "/sdcard/HDWallPaper/bigImage/";
	private String mId;
	/**
	 * Destination of the most recent save. The save threads read its length after writing, and
	 * sharePic0 derives the share key from its path.
	 */
	private File descFile = null;
	Bitmap sbitmap = null;
	/**
	 * Scaled but otherwise untouched image used as the canvas when a scrolling capture is
	 * composited back in.
	 */
	Bitmap srcbitmap = null;// 源默认
	private LinearLayout seekBarLLayout;
	private LinearLayout fontLayout;
	/**
	 * Chooses between the single-screen paths (capture saved as is) and the scrolling paths
	 * (capture pasted into the wide image).
	 */
	private boolean isScoller;
	/**
	 * Set by the layout menu; the style menu reads it so that bold or italic reapplies the text in
	 * its current orientation.
	 */
	private boolean isShupai = false;
	/**
	 * Horizontal offset at which the visible screen sits inside the wider scaled image, used to
	 * paste the capture back in place.
	 */
	private float startDrawPointX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this call and the
		// fullscreen flag come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Installed process-wide, so a crash on any thread, including the save and wallpaper
		// workers, goes through UncaughtException.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtException());
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_cutimage0);
		key = getIntent().getStringExtra("key");
		text = getIntent().getStringExtra("text");
		mId = getIntent().getStringExtra("id");
		isScoller = getIntent().getBooleanExtra("isScoller", false);
		save_my_pic = (ImageButton) findViewById(R.id.save_my_pic0);
		share_my_pic = (ImageButton) findViewById(R.id.share_my_pic0);
		set_my_pic = (ImageButton) findViewById(R.id.set_my_pic0);
		seekBarLLayout = (LinearLayout) findViewById(R.id.cutimage0_seekBarLLayout);
		verticalSeekBar = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar);
		fontLayout = (LinearLayout) findViewById(R.id.fontMenuLayout1);
		isPiccapState = text == null ? false : true;
		imageViewTouch = (CutImageViewTouch) this
				.findViewById(R.id.imageIvShow0);
		// The list is always empty here because it is freshly constructed, so the local strings
		// are always loaded.
		if (piccapTextList == null || piccapTextList.size() == 0) {
			piccapTextList = PiccapFileManage.getLocalStrings(this);
		}
		mTextView = (TextView) findViewById(R.id.textView0);
		mTextView.setOnTouchListener(new ZoomListenter());
		if (isPiccapState) {
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(text);
		} else {
			mTextView.setVisibility(View.GONE);
		}
		// Configuration.tosted is cleared after the first hint, so the hint shows once per process.
		if (Configuration.tosted) {
			Toast hint = Toast.makeText(CutImage0Activity.this,
					"单指移动文字，控制条缩放文字！", Toast.LENGTH_LONG);
			hint.setGravity(Gravity.CENTER, 0, 0);
			hint.show();
			Configuration.tosted = false;
		}
		display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		// The cache returns a weak reference, so the bitmap can be gone even when the reference
		// exists; both cases end in mBitmap being null.
		bp = ImageCacheManager.getBigImage(key, false);
		mBitmap = bp == null ? null : bp.get();
		if (mBitmap == null) {// 大图缓存已不在(文件已删或引用已回收): 没有可编辑的图
			// super.onCreate still has to run before finishing, or the framework throws for a
			// missing super call.
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		
		// Scales by display height over image height, keeping the aspect ratio; for example, a
		// 1000x800 image on a 1600-pixel-tall screen becomes 2000x1600.
		mBitmap = zoomBitmap(mBitmap, display.getHeight());
		srcbitmap = mBitmap;
		// copy with true yields a mutable bitmap for the view, while srcbitmap keeps the scaled
		// image for later compositing.
		mBitmap = mBitmap.copy(mBitmap.getConfig(), true);
		// Centres the screen inside the wider image, for example (2000 - 1080) / 2 = 460; the
		// division is on ints, so any half pixel is dropped.
		startDrawPointX = (mBitmap.getWidth() - display.getWidth()) / 2;
		if (bp != null && mBitmap != null) {
			// Clearing first and then resetting makes the touch view start from this bitmap at
			// zoom state 0 rather than from any earlier one.
			imageViewTouch.setImageBitmap(null);
			imageViewTouch.setVisibility(View.VISIBLE);
			imageViewTouch.setImageBitmap(mBitmap);
			imageViewTouch.setImageBitmapReset(mBitmap, 0, true);
			imageViewTouch.setScoller(isScoller);
		}
		super.onCreate(savedInstanceState);
		verticalSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Maps progress to text size with a floor of 20, so progress 0 gives 20
						// and progress 30 gives 50, in the default scaled-pixel unit.
						mTextView.setTextSize(progress + 20);
					}
				});

	}

	// 竖排：把文字按14行轮流分配后逐行拼接
	private String toVerticalText(String source) {

		// Character i goes to row i % 14, so reading down each column gives the text in order:
		// with 17 characters, row 0 gets characters 0 and 14, row 1 gets 1 and 15, row 2 gets 2
		// and 16, and rows 3 to 13 get one each.
		char[] chars = source.toCharArray();
		String rows[] = new String[14];

		for (int i = 0; i < chars.length; i++) {
			int row = i % 14;
			// Rows start as null, so the first append produces "null" followed by the character;
			// the replaceAll below strips that prefix, and any row never reached turns into an
			// empty line.
			rows[row] += chars[i];
		}
		String joined = "";
		String result = "";
		for (int i = 0; i < rows.length; i++) {
			joined += rows[i] + "\n";
			// Only the value from the last pass is returned: 14 lines, each ending in a newline,
			// even for an empty source; a null source throws on toCharArray.
			result = joined.replaceAll("null", "");
		}
		return result;
	}

	/**
	 * Returns null without drawing when the background is missing; setSingleWallpaper treats that
	 * through its NullPointerException branch.
	 */
	private Bitmap compoundBitmap(Bitmap background, Bitmap foreground) {
		Bitmap newbmp = null;
		if (background == null) {
			return null;
		}
		int foregroundWidth = foreground.getWidth();
		int foregroundHeight = foreground.getHeight();
		// The output is foreground height + 400 wide and foreground height tall. A 1080x1920
		// capture gives a 2320x1920 canvas, with the capture drawn at x = 2320 / 2 - 540 = 620,
		// which centres it horizontally.
		newbmp = Bitmap.createBitmap(foregroundHeight + 400, foregroundHeight, Bitmap.Config.RGB_565);
		Canvas cv = new Canvas(newbmp);
		cv.drawBitmap(background, 0f, 0f, null);// 画入背景

		cv.drawBitmap(foreground, (foregroundHeight + 400) / 2 - foregroundWidth / 2, 0f, null);// 画入前景foreground

		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		Log.d("MyLog", newbmp.getHeight() + "---" + newbmp.getWidth() + "---"
				+ proportion + "---");
		return newbmp;
	}

	protected void onResume() {
		MobclickAgent.onResume(CutImage0Activity.this);
		// Re-read on every resume so that a font picked in ChooseFontActivity, which the style
		// menu starts, is applied on return.
		typeface = FontManager.getCurrenTypeface(this);
		mTextView.setTypeface(typeface);

		super.onResume();
	}

	protected void onPause() {
		MobclickAgent.onPause(CutImage0Activity.this);
		super.onPause();
	}

	/**
	 * Breaks str into rows no wider than the display width minus 40 pixels: a row closes at i when
	 * the text up to i fits but one more character would not, and the final pass adds whatever
	 * remains.
	 */
	private List<String> determineMaxTextSize(String str, Paint paint) {
		List<String> rowTextList = new ArrayList<String>();
		int i = 0;
		int start = 0;
		for (i = 0; i < str.length(); i++) {
			if (paint.measureText(str.substring(start, i)) <= display.getWidth() - 40
					&& paint.measureText(str.substring(start, i + 1)) > display.getWidth() - 40) {
				rowTextList.add(str.substring(start, i));
				start = i;
			}
			if (i + 1 == str.length()) {
				rowTextList.add(str.substring(start, i + 1));
			}
		}
		return rowTextList;
	}

	/**
	 * Produces a new ARGB_8888 bitmap the size of background with cut drawn over it at the given
	 * point; neither input is changed.
	 */
	public Bitmap copyBitmap(Bitmap background, Bitmap cut, float pointX, float pointY) {
		Bitmap newbmp = Bitmap.createBitmap(background.getWidth(), background.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newbmp);
		cv.drawBitmap(background, 0f, 0f, null);// 画入背景
		cv.drawBitmap(cut, pointX, pointY, null);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return newbmp;
	}

	/**
	 * Scales uniformly so the result's height equals the given height, and the width follows the
	 * same factor.
	 */
	public Bitmap zoomBitmap(Bitmap source, int height) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		float scale = (float) height / (float) sourceHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix,
				true);
	}

	public Bitmap operateBitmap(Bitmap cut, Bitmap bp) {
		// Returns the last capture held in the bitmap field; both arguments are ignored.
		return bitmap;

	}

	@Override
	protected void onDestroy() {
		// The view releases its own resources and drops the bitmap before this activity drops the
		// reference to it.
		imageViewTouch.dispose();
		imageViewTouch.setImageBitmap(null);
		imageViewTouch = null;
		if (mBitmap != null && mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	// 截屏
	public void cut_commen_phone(View view) {
		try {
			dismissBtn();
			// Reads the decor view's drawing cache, so the capture holds exactly what is on
			// screen, with the controls hidden by dismissBtn just before.
			View decorView = this.getWindow().getDecorView();
			decorView.setDrawingCacheEnabled(true);
			decorView.buildDrawingCache();
			Bitmap screen = decorView.getDrawingCache();
			// 获取状态栏高度
			Rect frame = new Rect();
			this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// The top of the visible frame is the status bar's height, so the crop starts below it
			// and is shortened by the same amount to stay inside the capture.
			int statusBarHeight = frame.top;
			width = getWindowManager().getDefaultDisplay().getWidth();// 手机屏幕的宽度
			height = getWindowManager().getDefaultDisplay().getHeight();// 手机屏幕的高度

			bitmap = Bitmap.createBitmap(screen, 0, statusBarHeight, width, height
					- statusBarHeight); // 去掉状态栏
			// Releases the cache once the crop holds its own pixels, so the next capture builds a
			// fresh cache.
			decorView.destroyDrawingCache();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(CutImage0Activity.this, "系统忙不过来啦！重新来吧！亲~！！",
					Toast.LENGTH_SHORT).show();
		}
		// Runs after the try and catch, so the controls come back even when the capture fails.
		showBtn();
	}

	/**
	 * Runs on SetSingleWallpaperThread, so it reports only through WallpaperHandler and never
	 * touches views directly.
	 */
	public void setSingleWallpaper() {
		Message msg = new Message();

		try {
			long currentTimeMillis = System.currentTimeMillis();
			File descFile = new File(BASE_FOLDER + currentTimeMillis + "_wallpaper"
					+ ".jpg");
			// The name carries the current milliseconds; if that file already exists, writing is
			// skipped but the wallpaper is still set.
			if (!descFile.exists()) {
				try {
					descFile.createNewFile();
					FileOutputStream out = new FileOutputStream(descFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					Util.refreshPhotoGallery("" + currentTimeMillis
							+ "_wallpaper", CutImage0Activity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The capture is centred on this bundled background before being set, which gives the
			// wallpaper width beyond one screen.
			Bitmap background = BitmapFactory.decodeResource(getResources(),
					R.drawable.sum_bg);
			bitmap = compoundBitmap(background, bitmap);
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(CutImage0Activity.this);

			int desiredMinWidth = getWallpaperDesiredMinimumWidth();
			// Wallpaper is set twice: first with the stored screen width and height suggested,
			// then again with the system's desired minimum width and the stored height.
			wallpaperManager.suggestDesiredDimensions(MySharedPreferencesEdit
					.getInstance(this).getScreenWidth(), MySharedPreferencesEdit
					.getInstance(this).getScreenHeight());
			try {
				wallpaperManager.setBitmap(bitmap);
				wallpaperManager.suggestDesiredDimensions(desiredMinWidth,
						MySharedPreferencesEdit.getInstance(this)
								.getScreenHeight());
				wallpaperManager.setBitmap(bitmap);
				// Result codes for WallpaperHandler: 0 set, 1 IOException while setting, 2 missing
				// resource or null along the way (or a save not written), 3 saved.
				msg.what = 0;
				WallpaperHandler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				msg.what = 1;
				WallpaperHandler.sendMessage(msg);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			msg.what = 2;
			WallpaperHandler.sendMessage(msg);
		} catch (NullPointerException e) {
			e.printStackTrace();
			msg.what = 2;
			WallpaperHandler.sendMessage(msg);
		}
		// Runs on every outcome, so after a set attempt neither the edit copy nor sbitmap is held
		// by this activity.
		sbitmap = null;
		mBitmap = null;
	}

	/**
	 * saveScollerWallpaper runs first because it builds the composited wide image in mBitmap, and
	 * that image is what gets set here.
	 */
	public void setScollerWapper() {
		saveScollerWallpaper();
		Message msg = new Message();
		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(CutImage0Activity.this);
		int desiredMinWidth = getWallpaperDesiredMinimumWidth();
		wallpaperManager.suggestDesiredDimensions(MySharedPreferencesEdit
				.getInstance(this).getScreenWidth(), MySharedPreferencesEdit
				.getInstance(this).getScreenHeight());
		try {
			wallpaperManager.setBitmap(mBitmap);
			wallpaperManager.suggestDesiredDimensions(desiredMinWidth,
					MySharedPreferencesEdit.getInstance(this).getScreenHeight());
			wallpaperManager.setBitmap(mBitmap);
			msg.what = 0;
			WallpaperHandler.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static float getPointX() {
		return pointX;
	}

	public static void setPointX(float pointX) {
		CutImage0Activity.pointX = pointX;
	}

	public static float getPointY() {
		return pointY;
	}

	public static void setPointY(float pointY) {
		CutImage0Activity.pointY = pointY;
	}

	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and can show toasts from worker results.
	 */
	Handler WallpaperHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(CutImage0Activity.this,
						R.string.set_wallpaper_success, Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 1) {
				Toast.makeText(CutImage0Activity.this,
						R.string.set_wallpaper_failed, Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 2) {
				Toast.makeText(CutImage0Activity.this, "请重新设置！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3) {
				Toast.makeText(CutImage0Activity.this, "保存成功！",
						Toast.LENGTH_SHORT).show();
			}
			// The progress dialog shown by savePic0 or setWallpaper0 is dismissed and released
			// whatever code arrives.
			if (Util.pd != null) {
				Util.pd.dismiss();
			}
			Util.pd = null;
		};
	};

	public class SetSingleWallpaperThread extends Thread {
		public void run() {
			setSingleWallpaper();
		}
	}

	public class SetScrollingWallpaperThread extends Thread {
		public void run() {
			setScollerWapper();
		}
	}

	public class SaveSingleWallpaperThread extends Thread {
		public void run() {
			saveSingleWallpaper();
			// Told once the file is written: 3 saved, 2 not written.
			WallpaperHandler.sendEmptyMessage(descFile.length() > 0 ? 3 : 2);
		}
	}

	public class SaveScrollingWallpaperThread extends Thread {
		public void run() {
			saveScollerWallpaper();
			WallpaperHandler.sendEmptyMessage(descFile.length() > 0 ? 3 : 2);
		}
	}

	/**
	 * Writes the plain capture as PNG data under a .jpg name built from the current milliseconds
	 * and mId, then asks Util to refresh the gallery entry.
	 */
	public void saveSingleWallpaper() {
		long currentTimeMillis = System.currentTimeMillis();
		descFile = new File(BASE_FOLDER + currentTimeMillis + mId
				+ "_wallpaper" + ".jpg");
		if (!descFile.exists()) {
			try {
				descFile.createNewFile();
				FileOutputStream out = new FileOutputStream(descFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

				Util.refreshPhotoGallery(currentTimeMillis + mId
						+ "_wallpaper", CutImage0Activity.this);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void saveScollerWallpaper() {

		// Pastes the screen capture into the scaled source at the centring offset and at the top
		// edge, so the saved file keeps the full scrollable width.
		mBitmap = copyBitmap(srcbitmap, bitmap, startDrawPointX, 0f);
		long currentTimeMillis = System.currentTimeMillis();
		descFile = new File(SAVE_FOLDER + currentTimeMillis + mId + "_save"
				+ ".jpg");
		if (!descFile.exists()) {
			try {
				descFile.createNewFile();
				FileOutputStream out = new FileOutputStream(descFile);
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

				Util.refreshPhotoGallery(currentTimeMillis + mId + "_save",
						CutImage0Activity.this);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The capture has to happen here on the UI thread, since it reads views; only the file writing
	 * moves to the worker thread.
	 */
	public void savePic0(View view) {
		Util.showProgressDialog(this, "正在保存…");
		cut_commen_phone(view);
		if (!isScoller) {
			new SaveSingleWallpaperThread().start();
		} else {
			new SaveScrollingWallpaperThread().start();
		}
	}

	/**
	 * Does the same work as the save threads but synchronously on the calling thread, which lets
	 * sharePic0 read descFile as soon as this returns.
	 */
	public void saveOperat(View view) {
		if (!isScoller) {
			cut_commen_phone(view);
			long currentTimeMillis = System.currentTimeMillis();
			descFile = new File(BASE_FOLDER + currentTimeMillis + mId
					+ "_wallpaper" + ".jpg");
			if (!descFile.exists()) {
				try {
					descFile.createNewFile();
					FileOutputStream out = new FileOutputStream(descFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

					Util.refreshPhotoGallery(currentTimeMillis + mId
							+ "_wallpaper", CutImage0Activity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			cut_commen_phone(view);
			mBitmap = copyBitmap(srcbitmap, bitmap, startDrawPointX, 0f);
			long currentTimeMillis = System.currentTimeMillis();
			descFile = new File(SAVE_FOLDER + currentTimeMillis + mId + "_save"
					+ ".jpg");
			if (!descFile.exists()) {
				try {
					descFile.createNewFile();
					FileOutputStream out = new FileOutputStream(descFile);
					mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

					Util.refreshPhotoGallery(currentTimeMillis + mId + "_save",
							CutImage0Activity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// This toast is shown on every path through the method.
		Toast.makeText(CutImage0Activity.this, "保存成功", Toast.LENGTH_LONG).show();
	}

	public void sharePic0(View view) {
		saveOperat(view);
		if (descFile != null && descFile.exists()) {
			// 29 is the length of "/sdcard/HDWallPaper/bigImage/", which is the same for
			// BASE_FOLDER and SAVE_FOLDER, so the key is the bare file name without its extension,
			// for example "123abc_wallpaper".
			String imageKey = descFile.toString().substring(29,
					descFile.toString().lastIndexOf("."));
			ImageOperateTools.shareImageTop(this, imageKey, null);
		}
	}

	public void setWallpaper0(View view) {
		// Mirrors savePic0: capture on the UI thread, then the set-wallpaper worker for the
		// current mode.
		Util.showProgressDialog(this, "正在设置壁纸…");
		cut_commen_phone(view);
		if (!isScoller) {
			new SetSingleWallpaperThread().start();
		} else {
			new SetScrollingWallpaperThread().start();
		}
	}

	public void dismissBtn() {
		// INVISIBLE rather than GONE keeps the layout unchanged, so nothing moves while the
		// controls are kept out of the capture.
		save_my_pic.setVisibility(View.INVISIBLE);
		share_my_pic.setVisibility(View.INVISIBLE);
		set_my_pic.setVisibility(View.INVISIBLE);
		fontLayout.setVisibility(View.INVISIBLE);
		seekBarLLayout.setVisibility(View.INVISIBLE);
	}

	public void showBtn() {
		save_my_pic.setVisibility(View.VISIBLE);
		share_my_pic.setVisibility(View.VISIBLE);
		set_my_pic.setVisibility(View.VISIBLE);
		fontLayout.setVisibility(View.VISIBLE);
		seekBarLLayout.setVisibility(View.VISIBLE);
	}

	public void randomFont(View view) {
		bianxieShowWindow(view);

	}

	public void writeFont(View view) {
		paibanShowWindow(view);
	}

	public void changeFont(View view) {

		showWindow(view);

	}

	/**
	 * Edits the shared text field; the caption and text change only when the sure button accepts a
	 * non-empty trimmed value within the limit.
	 */
	private void showEditDialog(final TextView textView) {
		StatUtils.writeSomething(this);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.edit_text);
		final EditText editText = (EditText) dialog
				.findViewById(R.id.editText);
		final TextView remainText = (TextView) dialog
				.findViewById(R.id.editTextRemain);
		editText.setText(text);
		Button sureButton = (Button) dialog.findViewById(R.id.sureButton);
		Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
		// The limit depends on the language: 40 for Chinese and Korean, 80 otherwise, and the same
		// split is used in the watcher below.
		if (Locale.getDefault().getLanguage()
				.equals(Locale.CHINA.getLanguage())) {
			remainText.setText("剩40字");
		} else if (Locale.getDefault().getLanguage()
				.equals(Locale.KOREA.getLanguage())) {
			remainText.setText("40");
		} else {
			remainText.setText("80");
		}
		sureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editText.getText().toString().trim() != null
						&& remainChars >= 0
						&& editText.getText().toString().trim().length() > 0) {
					dialog.dismiss();
					textView.setText(editText.getText().toString().trim());
					text = editText.getText().toString().trim();
				} else if (remainChars < 0) {
					Toast.makeText(CutImage0Activity.this,
							R.string.edit_text_over_flow, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				byte[] bytes = null;
				try {
					bytes = s.toString().getBytes("gbk");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// GBK中双字节字符计1个字，单字节字符计半个字
				float counts = 0.5f;
				for (int i = 0; i < bytes.length; i++) {
					if (bytes[i] < 0) {
						counts += 1.0f;
						// Skips the second byte of a double-byte character, so each such character
						// counts once as 1.
						i++;
					} else {
						counts += 0.5f;
					}
				}
				if (Locale.getDefault().getLanguage()
						.equals(Locale.CHINA.getLanguage())) {
					remainText.setText("剩" + (40 - (int) counts) + "字");
					remainChars = 40 - (int) counts;
				} else if (Locale.getDefault().getLanguage()
						.equals(Locale.KOREA.getLanguage())) {
					remainText.setText("" + (40 - (int) counts));
					remainChars = 40 - (int) counts;
				} else {
					remainText.setText("" + (80 - (int) counts));
					remainChars = 80 - (int) counts;
				}
				// Fires only when the count lands exactly one past the limit; a larger overflow is
				// reported by the sure button instead.
				if (remainChars == -1) {
					Toast.makeText(CutImage0Activity.this,
							R.string.edit_text_over_flow, Toast.LENGTH_LONG)
							.show();
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		dialog.show();
	}

	private void showWindow(View anchor) {
		// Built once and reused; the listener below is attached again on every show, replacing the
		// one set before.
		if (stylePopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupView = layoutInflater.inflate(R.layout.group_list0, null);
			lv_group = (ListView) popupView.findViewById(R.id.lvGroup);
			List<String> groups = new ArrayList<String>();
			groups.add("换  字  体");
			groups.add("字体颜色");
			groups.add("粗        体");
			groups.add("斜        体");
			groups.add("粗  斜  体");
			List<Integer> images = new ArrayList<Integer>();
			images.add(R.drawable.icon_08);
			images.add(R.drawable.icon_10);
			images.add(R.drawable.icon_09);
			images.add(R.drawable.icon_11);
			images.add(R.drawable.icon_12);

			GroupAdapter adapter = new GroupAdapter(CutImage0Activity.this,
					groups, images, 15);
			lv_group.setAdapter(adapter);
			stylePopupWindow = new PopupWindow(popupView, display.getWidth() / 3,
					Util.setIPx(this, 200));
		}
		stylePopupWindow.setFocusable(true);
		stylePopupWindow.setOutsideTouchable(true);
		stylePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The popup is one third of the screen wide, so the x offset is two thirds of the width,
		// for example 1080 - 360 = 720.
		int xPos = manager.getDefaultDisplay().getWidth()
				- stylePopupWindow.getWidth();
		stylePopupWindow.showAsDropDown(anchor, xPos, 0);
		((ListView) stylePopupWindow.getContentView().findViewById(R.id.lvGroup)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				switch (position) {
				case 0:
					Intent intent = new Intent(CutImage0Activity.this,
							ChooseFontActivity.class);
					MobclickAgent.onEvent(CutImage0Activity.this, "use_font_sdk");
					startActivity(intent);
					break;
				case 1:
					dialog = new ColorPickerDialog(CutImage0Activity.this,
							0xfffeffff, null,
							new ColorPickerDialog.OnColorChangedListener() {
								public void colorChanged(int color) {
									mTextView.setTextColor(color);
								}
							});
					dialog.show();
					break;
				case 2:
					// Every style choice first resets the caption from text, in vertical form when
					// isShupai is set, so the displayed text matches the current layout.
					if (!isShupai) {
						mTextView.setText(text);
						mTextView.setTypeface(Typeface.DEFAULT_BOLD);
					} else {
						mTextView.setText(toVerticalText(text));
						mTextView.setTypeface(Typeface.DEFAULT_BOLD);
					}

					break;
				case 3:
					if (!isShupai) {
						mTextView.setText(text);
						// A negative skew slants glyphs to the right, giving the italic look; bold
						// changes the typeface instead.
						mTextView.getPaint().setTextSkewX(-0.3f);
					} else {
						mTextView.setText(toVerticalText(text));
						mTextView.getPaint().setTextSkewX(-0.3f);
					}
					break;
				case 4:
					if (!isShupai) {
						mTextView.setText(text);
					} else {
						mTextView.setText(toVerticalText(text));
					}
					mTextView.setTypeface(Typeface.DEFAULT_BOLD);
					mTextView.getPaint().setTextSkewX(-0.3f);
					break;
				default:
					break;
				}
				if (stylePopupWindow != null) {
					stylePopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 
	 * 变写文字
	 */
	private void bianxieShowWindow(View anchor) {
		// Lazily built like the style popup and shown with a 10-pixel x offset from the anchor.
		if (textPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupView = layoutInflater.inflate(R.layout.group_list0, null);
			lv_group = (ListView) popupView.findViewById(R.id.lvGroup);
			List<String> groups = new ArrayList<String>();
			groups.add("自编文字");
			groups.add("随机文字");
			List<Integer> images = new ArrayList<Integer>();
			images.add(R.drawable.icon_02);
			images.add(R.drawable.icon_01);
			GroupAdapter adapter = new GroupAdapter(CutImage0Activity.this,
					groups, images, 15);
			lv_group.setAdapter(adapter);
			textPopupWindow = new PopupWindow(popupView, display.getWidth() / 3,
					Util.setIPx(this, 100));
		}
		textPopupWindow.setFocusable(true);
		textPopupWindow.setOutsideTouchable(true);
		textPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		textPopupWindow.showAsDropDown(anchor, 10, 0);
		((ListView) textPopupWindow.getContentView().findViewById(R.id.lvGroup)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				switch (position) {
				case 0:
					mTextView.setVisibility(View.VISIBLE);
					showEditDialog(mTextView);
					break;
				case 1:
					mTextView.setVisibility(View.VISIBLE);
					// Math.random() is in [0, 1), so the index falls in [0, size); the list must
					// not be empty for get to succeed.
					piccapTextLocation = (int) (piccapTextList.size() * Math
							.random());
					mTextView.setText(piccapTextList.get(piccapTextLocation));
					mTextView.setVisibility(View.VISIBLE);
					// Storing the choice in text lets later style and layout actions rebuild the
					// caption from it.
					text = piccapTextList.get(piccapTextLocation);
					break;
				default:
					break;
				}
				if (textPopupWindow != null) {
					textPopupWindow.dismiss();
				}
			}
		});
	}

	private VerticalSeekBar verticalSeekBar;

	/**
	 * 
	 * 排版
	 */
	private void paibanShowWindow(View anchor) {
		// Lazily built like the other two menus, but shown directly under the anchor with no
		// offset.
		if (layoutPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupView = layoutInflater.inflate(R.layout.group_list0, null);
			lv_group = (ListView) popupView.findViewById(R.id.lvGroup);
			// 设置ListView列表和图标
			List<String> groups = new ArrayList<String>();
			groups.add("左  对  齐");
			groups.add("居        中");
			groups.add("右  对  齐");
			groups.add("文字竖排");
			groups.add("文字横排");
			List<Integer> images = new ArrayList<Integer>();
			images.add(R.drawable.icon_03);
			images.add(R.drawable.icon_04);
			images.add(R.drawable.icon_05);
			images.add(R.drawable.icon_06);
			images.add(R.drawable.icon_07);
			GroupAdapter adapter = new GroupAdapter(CutImage0Activity.this,
					groups, images, 15);
			lv_group.setAdapter(adapter);
			layoutPopupWindow = new PopupWindow(popupView, display.getWidth() / 3,
					Util.setIPx(this, 200));
		}
		layoutPopupWindow.setFocusable(true);
		layoutPopupWindow.setOutsideTouchable(true);
		layoutPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		layoutPopupWindow.showAsDropDown(anchor);
		((ListView) layoutPopupWindow.getContentView().findViewById(R.id.lvGroup)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				switch (position) {
				case 0:
					mTextView.setGravity(Gravity.LEFT);
					break;
				case 1:
					mTextView.setGravity(Gravity.CENTER);
					break;
				case 2:
					mTextView.setGravity(Gravity.RIGHT);
					break;
				case 3:
					// Sets the flag before drawing so that later style choices keep the vertical
					// form.
					isShupai = true;
					mTextView.setText(toVerticalText(text));
					break;
				case 4:
					isShupai = false;
					mTextView.setText(text);
					break;
				default:
					break;
				}
				if (layoutPopupWindow != null) {
					layoutPopupWindow.dismiss();

				}
			}
		});
	}

	public void setFontEffects(View view) {
		showWindow(view);
	}

	public void setContactOnClick0(View view) {
		try {
			// Any failure while showing the dialog is turned into a retry toast, and the counter
			// below is updated either way.
			ImageOperateTools.showUsingImageDialog(CutImage0Activity.this, key);
		} catch (Exception e) {
			Toast.makeText(this, "親 ！重新操作哦！！！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		StatUtils.setContactCount(this);
	}

	public void initMengban() {
	}

	/**
	 * Reports the stack trace to analytics, logs it, and then ends the process with exit code 0.
	 */
	class UncaughtException implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			MobclickAgent.reportError(getApplicationContext(),
					Log.getStackTraceString(ex));
			Log.e("XM", "XM", ex);
			System.exit(0);
		}
	}

}
