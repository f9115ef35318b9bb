/*
 * Lets the user put a caption and the current date over a cached large image, then capture the
 * screen to save it, share it, or set it as the wallpaper. onCreate fetches the image by the "key"
 * extra from ImageCacheManager, scales it to the display height and shows an editable copy; if the
 * cache returns nothing, the activity finishes at once. The save, share and wallpaper actions all
 * start with cut_commen_phone, which grabs the visible window below the status bar into the bitmap
 * field; background threads then write or composite that capture. Threads report back through
 * WallpaperHandler with codes 0 to 3, which pick a toast and close the shared progress dialog. A
 * single-tap broadcast from the image view shows or hides the toolbar.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerex.plugin.sdk.ChooseFontActivity;
import com.prinerex.plugin.sdk.controller.FontManager;
import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.assitant.PiccapFileManage;
import com.torberio.wallpaper.data.cache.ImageCacheManager;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.ImageOperateTools;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.tools.Util;
import com.torberio.wallpaper.view.ColorPickerDialog;
import com.torberio.wallpaper.view.CutImageViewTouch;
import com.torberio.wallpaper.view.ImageViewTouch;
import com.torberio.wallpaper.view.KeyboardListenRelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnClickListener only for the eight colour swatches in the popup built by showWindow;
 * the toolbar buttons call public methods taking a View instead.
 */
public class CutImageActivity extends Activity implements OnClickListener {
	private static final String TAG = CutImageActivity.class.getName();
	
	private KeyboardListenRelativeLayout relativeLayout;
	
	private TextView weekText;//星期文本
	private TextView dayText;//天
	private TextView monthText;//月
	private TextView yearText;//年
	private LinearLayout toolbarLayout;
	private LinearLayout captionLayout;
	private TextView text0;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private TextView text5;
	private TextView text6;
	private TextView text7;
	/**
	 * Cache key from the launching intent, used once in onCreate to look up the large image.
	 */
	String key;
	/**
	 * Starts false and is flipped after each single-tap broadcast, so the first tap hides the
	 * toolbar and the next one shows it again.
	 */
	private boolean isHideToolBar;
	
	
	private CutImageViewTouch imageViewTouch;	
	private static SharedPreferences.Editor editor;
	Bitmap sbitmap = null ;
	/**
	 * The scaled image before any editing; saveScollerWallpaper draws the screen capture on top of
	 * it.
	 */
	Bitmap srcbitmap = null ;
	
	int width;
	int height;
	/**
	 * Screen capture written by cut_commen_phone; setSingleWallpaper replaces it with the
	 * composite it builds.
	 */
	Bitmap bitmap;
	Display display;	
	private PopupWindow popupWindow;	
	private List<String> groups;	
	private ListView lv_group;	
	private View popupView;
	private String BASE_FOLDER = "/sdcard/HDWallPaper/bigImage/";	
	private String SAVE_FOLDER = "/sdcard/HDWallPaper/bigImage/";	 
	/**
	 * Holds the last file written by saveSingleWallpaper, saveScollerWallpaper or saveOperat;
	 * sharePic and SaveSingleWallpaperThread read it after the write.
	 */
	private File descFile = null;
	
	private WeakReference<Bitmap> bp;
	private Bitmap mBitmap;

	private EditText contentText;//文本内容
	private static float pointX;
	private static float pointY;
	
	/**
	 * Left edge of the screen-wide strip inside the scaled image, worked out in onCreate and used
	 * by saveScollerWallpaper as the x position of the capture.
	 */
	private float startDrawPointX;
	private float density;
	String text;
	private int piccapTextLocation;
	/**
	 * Starts as an empty synchronized list, so the emptiness check in onCreate always replaces it
	 * with PiccapFileManage.getLocalStrings.
	 */
	private List<String> piccapTextList = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * True when the intent carried a "text" extra; it decides whether the caption box starts
	 * visible.
	 */
	private boolean isPiccapState;
	private String mId;//id号
	
	private static String SCREEN_SHOTS_LOCATION = Environment.getExternalStorageDirectory().getPath();
	private ColorPickerDialog dialog;
	/**
	 * Chooses between the scrolling and the single wallpaper thread in setWallpaper.
	 */
	private boolean isScoller;
	private boolean isShupai = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Replaces the default handler for the whole process, not only this activity; any uncaught
		// exception is reported and ends the process.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtException());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_cutimage);
		
		key = getIntent().getStringExtra("key");
		text = getIntent().getStringExtra("text");
		mId = getIntent().getStringExtra("id");
		isScoller = getIntent().getBooleanExtra("isScoller", false);
		toolbarLayout = (LinearLayout) findViewById(R.id.cutimage_LLayout1);
		captionLayout = (LinearLayout) findViewById(R.id.cutimage_LLayout);
		contentText = (EditText) findViewById(R.id.cutimage_contentText);
		weekText = (TextView) findViewById(R.id.cutimage_weekText);
		dayText = (TextView) findViewById(R.id.cutimage_dayText);
		monthText = (TextView) findViewById(R.id.cutimage_monthText);
		yearText = (TextView) findViewById(R.id.cutimage_yearText);
		
		// 设置字体样式
		contentText.setTypeface(Configuration.tf);
		Util.SetFont(weekText);
		Util.SetFont(dayText);
		Util.SetFont(monthText);
		Util.SetFont(yearText);
		
		// When the keyboard hides, the caret is hidden and any open colour popup is dismissed;
		// when it shows, the caret moves to the end of the text.
		relativeLayout = (KeyboardListenRelativeLayout) this.findViewById(R.id.keyboardRelativeLayout);
        relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener()
        {
            public void onKeyboardStateChanged(int state)
            {
                switch (state)
                {
                    // On show, the cursor is moved to the end of the text.
                    case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
                    	// 软键盘隐藏
                    	contentText.setCursorVisible(false);
                        if (popupWindow != null) {
                        	popupWindow.dismiss();
						}
                        break;
                    case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
                    	// 软键盘弹起
                    	contentText.setCursorVisible(true);
                    	contentText.setSelection(contentText.getText().toString().length());
                        break;
                }
            }
        });
		
		// The date views get parts of one time string: index 1 goes to the year view, 2 to the
		// month view and 3 to the day view, and the week view uses Util.getWeek.
		String time = Util.getTime();
		//默认时间
		weekText.setText(Util.getWeek(time));
		dayText.setText(Util.getData(time, 3));
		monthText.setText(Util.getData(time, 2));
		yearText.setText(Util.getData(time, 1));
		
		isPiccapState = !(text == null);
		imageViewTouch = (CutImageViewTouch) findViewById(R.id.imageIvShow);

		if (piccapTextList == null || piccapTextList.size() == 0) {
			piccapTextList = PiccapFileManage.getLocalStrings(this);
		}

		if (isPiccapState) {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText(text);
		} else {
			contentText.setVisibility(View.GONE);
		}

		display = getWindowManager().getDefaultDisplay();
		density = getResources().getDisplayMetrics().density;
		bp = ImageCacheManager.getBigImage(key, false);
		mBitmap = bp == null ? null : bp.get();
		if (mBitmap == null) {// 大图缓存已不在(文件已删或引用已回收): 没有可编辑的图
			// super.onCreate must still run before finish and return, because the framework
			// requires it from every onCreate.
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		// Scales to the display height while keeping the aspect ratio, so the width can be larger
		// or smaller than the screen.
		mBitmap = zoomBitmap(mBitmap, display.getHeight());
		srcbitmap = mBitmap ;
		// srcbitmap keeps the scaled pixels, and the view gets a separate mutable copy, so later
		// edits and captures do not touch the background used for scrolling saves.
		mBitmap = mBitmap.copy(mBitmap.getConfig(), true);
		// The subtraction uses ints before the result becomes a float. For example, an image 1500
		// px wide on a 720 px display gives (1500 - 720) / 2 = 390. A width of 1501 also gives
		// 390, and an image narrower than the screen gives a negative offset.
		startDrawPointX =(mBitmap.getWidth() - display.getWidth())/2;
		if(bp !=null && mBitmap != null) {
			imageViewTouch.setImageBitmap(null);
			imageViewTouch.setVisibility(View.VISIBLE);
			imageViewTouch.setImageBitmap(mBitmap);
			imageViewTouch.setImageBitmapReset(mBitmap, 0, true);
		}
		
		super.onCreate(savedInstanceState);
		//弹出显示的土丝
		Toast toast = Toast.makeText(this, "单击预览" , Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
		isHideToolBar = false;
        // The receiver is registered only on this path, which is why onDestroy checks it for null
        // before unregistering.
        singleTapReceiver = new SingleTapReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CutImageViewTouch.SingleTap);
        
        registerReceiver(singleTapReceiver, intentFilter);
	}
	
	/**
	 * 切割文字字符串
	 */
	private String toVerticalText(String text) {
		// Deals the characters into 14 rows in turn: character i goes to row i % 14. Each row
		// starts as null, so the first concatenation adds the text "null", and replaceAll strips
		// it. For example, 16 characters "A" to "P" give row 0 = "AO", row 1 = "BP" and one letter
		// in each other row. The result is always 14 lines, each ending in "\n", and rows that get
		// no character end up empty. Only the value from the last loop pass is returned.
		char[] chars = text.toCharArray();
		String[] rows = new String[14];
		for (int i = 0; i < chars.length; i++) {
			rows[i % 14] += chars[i];
		}

		String joined = "";
		String result = "";
		for (int i = 0; i < rows.length; i++) {
			joined += rows[i] + "\n";
			result = joined.replaceAll("null", "");
		}
		return result;
	}
	
	/**
	 * Places fg horizontally centred on a canvas 400 px wider than fg's height, with bg drawn
	 * from the top-left. For example, fg 720x1280 gives a 1680x1280 canvas with fg at x = 840 -
	 * 360 = 480. RGB_565 drops alpha. A null fg throws NullPointerException, which
	 * setSingleWallpaper reports as message 2.
	 */
	private Bitmap compoundBitmap(Bitmap bg, Bitmap fg) {  
        if (bg == null) {  
            return null;  
        }
       
        int fgWidth = fg.getWidth();  
        int fgHeight = fg.getHeight();
       
        int extraWidth =400; 
				
		Bitmap newb = Bitmap.createBitmap(fgHeight+extraWidth, fgHeight, Bitmap.Config.RGB_565); 
       
        Canvas cv = new Canvas(newb);  
        // draw bg into  
        cv.drawBitmap(bg, 0, 0, null);
        // draw fg into  
        cv.drawBitmap(fg, (fgHeight+extraWidth)/2-fgWidth/2, 0, null);
        // save all clip  
        cv.save(Canvas.ALL_SAVE_FLAG);  
        // store  
        cv.restore();
        Log.d("MyLog", ""
        +newb.getHeight()+"---"+newb.getWidth()+"---"+ proportion + "---");
     
        return newb;  
    }  
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Applies the typeface again on every resume, so a font picked in the chooser started by
		// changeFont appears when the user comes back.
		contentText.setTypeface(FontManager.getCurrenTypeface(this));
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	/**
	 * 获取文本内容与长度
	 * @param str
	 * @param paint
	 * @return
	 */
	private List<String> determineMaxTextSize(String str, Paint paint) {
		// Splits str into pieces whose measured width is at most the display width minus 40 px,
		// for example 680 px on a 720 px screen. A piece ends at i when str[begin, i) fits and
		// adding character i would not fit; the remainder is added on the last index. An empty
		// string gives an empty list.
		List<String> list = new ArrayList<String>();
		int begin = 0;
		for (int i = 0; i < str.length(); i++) {
			if (paint.measureText(str.substring(begin, i)) <= display.getWidth() - 40
					&& paint.measureText(str.substring(begin, i + 1)) > display.getWidth() - 40) {
				list.add(str.substring(begin, i));
				begin = i;
			}
			if (i + 1 == str.length()) {
				list.add(str.substring(begin, i + 1));
			}
		}
		return list;
	}
	
	
	@Override
	protected void onDestroy() {
		// The view is disposed and cleared before its reference is dropped, so it no longer holds
		// the displayed bitmap.
		imageViewTouch.dispose();
		imageViewTouch.setImageBitmap(null);
		imageViewTouch = null;
		if(mBitmap != null && mBitmap.isRecycled()){
			mBitmap.recycle();
			mBitmap = null;
			}
		
		super.onDestroy();
		// The receiver registered in onCreate is released here (none when onCreate found no image).
		if (singleTapReceiver != null) {
			unregisterReceiver(singleTapReceiver);
		}
	}

	
	/**
	 * 截取当前屏幕
	 */
		public void cut_commen_phone(View view) {
			try {
				// The toolbar is made invisible before the drawing cache is built, so its buttons
				// are not in the captured pixels; showBtn restores it on both the success and the
				// failure path.
				dismissBtn();
				// 在此处获取需要截图的View；
				View rootView = getWindow().getDecorView();
				rootView.setDrawingCacheEnabled(true);
				rootView.buildDrawingCache();
				// 得到整个View的截图Bitmap
				Bitmap bitmapFull = rootView.getDrawingCache();
				// 用于保存整个View中状态栏的区域
				Rect rect = new Rect();
				// The visible frame's top edge is the status bar height, and the crop starts below
				// it.
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				// 得到状态栏高度
				int statusBarHeight = rect.top;
				// 得到屏幕宽和高
				width = getWindowManager().getDefaultDisplay().getWidth();
				height = getWindowManager().getDefaultDisplay().getHeight();
				// 需要截取的区域Bitmap
				bitmap = Bitmap.createBitmap(bitmapFull, 0, statusBarHeight, width, height - statusBarHeight);
				rootView.destroyDrawingCache();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "系统忙不过来啦！重新来吧！亲~！！", Toast.LENGTH_SHORT).show();
			}
			
			showBtn();
		}
	
	/**设置图片壁纸
	 */
	public void setSingleWallpaper(){
		// Runs on SetSingleWallpaperThread and reports only through WallpaperHandler: 0 means set,
		// 1 means the wallpaper service failed, and 2 means a missing resource or a null bitmap.
		Message message = new Message();
		try {
			long currentTime = System.currentTimeMillis();
			// Uses a local file named by timestamp, so the descFile field is not updated on this
			// path. The bytes are PNG-encoded whatever the extension says.
			File descFile = new File(BASE_FOLDER+currentTime + "_wallpaper" + ".jpg");
			if (!descFile.exists()) {
				try {
					descFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(descFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
					Util.refreshPhotoGallery(currentTime + "_wallpaper", this);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.sum_bg);
			// Composites the capture centred over the bundled background. A null capture makes
			// compoundBitmap throw, which the outer catch turns into code 2.
			bitmap = compoundBitmap(background, bitmap);
			final WallpaperManager wallpaperManager=WallpaperManager.getInstance(this);
			// The minimum wallpaper width is read before the first suggestDesiredDimensions call.
			// The bitmap is set once at the stored screen size and again after suggesting that
			// width.
			int wallWidth = getWallpaperDesiredMinimumWidth();
			wallpaperManager.suggestDesiredDimensions(MySharedPreferencesEdit.getInstance(this).getScreenWidth(), MySharedPreferencesEdit.getInstance(this).getScreenHeight());
			try {
				wallpaperManager.setBitmap(bitmap);
				wallpaperManager.suggestDesiredDimensions(wallWidth, MySharedPreferencesEdit.getInstance(this).getScreenHeight());
				wallpaperManager.setBitmap(bitmap);
				message.what = 0;
				WallpaperHandler.sendMessage(message);
			} catch (IOException e) {
				e.printStackTrace();
				message.what = 1;
				WallpaperHandler.sendMessage(message);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			message.what = 2;
			WallpaperHandler.sendMessage(message);
		} catch (NullPointerException e) {
			e.printStackTrace();
			message.what = 2;
			WallpaperHandler.sendMessage(message);
		}
		
		sbitmap = null ;
		mBitmap = null;
	}
	
	/**
	 * saveScollerWallpaper runs first and replaces mBitmap with the capture drawn over the
	 * full-width image; that composite is what gets set. On IOException only the stack trace is
	 * printed and no message is sent.
	 */
	public void setScollerWapper() {
		// 将剪切好的文字进行保存
		saveScollerWallpaper();
		Message message = new Message();
		final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		
		int wallWidth = getWallpaperDesiredMinimumWidth();
		wallpaperManager.suggestDesiredDimensions(MySharedPreferencesEdit.getInstance(this).getScreenWidth(),
				MySharedPreferencesEdit.getInstance(this).getScreenHeight());
		try {
			wallpaperManager.setBitmap(mBitmap);
			wallpaperManager.suggestDesiredDimensions(wallWidth,
					MySharedPreferencesEdit.getInstance(this).getScreenHeight());
			wallpaperManager.setBitmap(mBitmap);
			message.what = 0;
			WallpaperHandler.sendMessage(message);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created during field initialisation on the UI thread, so its messages are handled on the
	 * main looper even when worker threads send them. Every code, including unknown ones, ends by
	 * dismissing and clearing Util.pd.
	 */
	Handler WallpaperHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(CutImageActivity.this, R.string.set_wallpaper_success, Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 1) {
				Toast.makeText(CutImageActivity.this, R.string.set_wallpaper_failed,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				Toast.makeText(CutImageActivity.this, "请重新设置！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3) {
				Toast.makeText(CutImageActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
			}
			if (Util.pd != null) {
				Util.pd.dismiss();
			}
			Util.pd = null;
		}

	};
	
	/**
	 * pointX and pointY are static, so they are shared by every instance and keep their values
	 * after the activity is destroyed.
	 */
	public static float getPointX() {
		return pointX;
	}

	public static void setPointX(float pointX) {
		CutImageActivity.pointX = pointX;
	}

	public static float getPointY() {
		return pointY;
	}

	public static void setPointY(float pointY) {
		CutImageActivity.pointY = pointY;
	}
	
	float proportion;
	public Bitmap operateBitmap(Bitmap bitmap,Bitmap bitmap2){
		return this.bitmap;
	}
	
	// 缩放
	public Bitmap zoomBitmap(Bitmap source, int targetHeight) {
		// 获得图片的宽高
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		// 计算缩放比例
		float scale = (float) targetHeight / sourceHeight;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// 得到新的图片
		return Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, true);
	}
	
	public Bitmap copyBitmap(Bitmap background,Bitmap overlay, float pointX, float pointY) {
		// The result is always the background's size in ARGB_8888. The overlay is drawn at the
		// given point, and any part past the edges is clipped.
		Bitmap result =Bitmap.createBitmap(background.getWidth(),background.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(background, 0, 0, null);
		canvas.drawBitmap(overlay, pointX, pointY, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return result;
	}
	
	public void saveSingleWallpaper() {
		// 保存截图
		long currentTime = System.currentTimeMillis();
		// The field is assigned before the write, so SaveSingleWallpaperThread can check its
		// length afterwards. A file that already exists for the same millisecond and id is left as
		// it is.
		descFile = new File(BASE_FOLDER + currentTime + mId + "_wallpaper" + ".jpg");
		if (!descFile.exists()) {
			try {
				descFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(descFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				Util.refreshPhotoGallery(currentTime + mId + "_wallpaper", this);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void saveScollerWallpaper() {
		// Puts the screen-sized capture at startDrawPointX, y 0, on the unedited scaled image. For
		// example, with an offset of 390 the caption covers columns 390 to 1109 of a 1500 px
		// image.
		mBitmap = copyBitmap(srcbitmap, bitmap, startDrawPointX, 0);
		long currentTime = System.currentTimeMillis();
		descFile = new File(SAVE_FOLDER + currentTime + mId + "_save" + ".jpg");
		if (!descFile.exists()) {
			try {
				descFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(descFile);
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				Util.refreshPhotoGallery(currentTime + mId + "_save", this);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void savePic(View v){
		// The dialog opens and the capture is taken on the UI thread before the thread starts,
		// because the thread only writes the bitmap that is already captured.
		Util.showProgressDialog(this, "正在保存…");
		cut_commen_phone(v);
		// SaveSingleWallpaperThread tells the result once the file is written.
		new SaveSingleWallpaperThread().start();
	}
	public void saveOperat(View view) {
		// Captures and writes on the calling thread, then shows the toast after the write attempt
		// whatever its outcome.
		cut_commen_phone(view);//将手机屏幕宽高转化图片宽高保留到bitmap中
		long currentTime = System.currentTimeMillis();
		descFile = new File(BASE_FOLDER + currentTime + mId + "_wallpaper" + ".jpg");
		if (!descFile.exists()) {
			try {
				descFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(descFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				Util.refreshPhotoGallery(currentTime + mId + "_wallpaper", this);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 分享图片
	 * 
	 * @param view
	 */
	public void sharePic(View view) {
		saveOperat(view);
		// saveOperat sets descFile synchronously, so the check here sees this call's file.
		if (descFile != null && descFile.exists()) {
			// The index 29 is the length of the BASE_FOLDER prefix "/sdcard/HDWallPaper/bigImage/"
			// (8 + 12 + 9 characters), so imageKey is the bare timestamp + mId + "_wallpaper" name
			// without the ".jpg" extension. This only holds while descFile lives directly under
			// that exact folder string.
			String imageKey = descFile.toString().substring(29,
					descFile.toString().lastIndexOf("."));
			ImageOperateTools.shareImageTop(this, imageKey, null);
		}
	}
	
	private SingleTapReceiver singleTapReceiver;

	// 容错
	class UncaughtException implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			MobclickAgent.reportError(getApplicationContext(), Log.getStackTraceString(ex));
			Log.e("XM", "XM", ex);
			System.exit(0);
		}

	}

	/**
	 * 设置壁纸类
	 */
	public class SetSingleWallpaperThread extends Thread {
		@Override
		public void run() {
			setSingleWallpaper();
		}
	}
	
	public class SetScrollingWallpaperThread extends Thread {
		@Override
		public void run() {
			setScollerWapper();
		}
	}
	public class SaveSingleWallpaperThread extends Thread {
		@Override
		public void run() {
			saveSingleWallpaper();
			// Told once the file is written: 3 saved, 2 not written.
			WallpaperHandler.sendEmptyMessage(descFile.length() > 0 ? 3 : 2);
		}
	}
	public class SaveScrollingWallpaperThread extends Thread {
		@Override
		public void run() {
			saveScollerWallpaper();
		}
	}
	
	/**
	 * 设置壁纸
	 * 
	 * @param view
	 */
	public void setWallpaper(View view) {
		Util.showProgressDialog(this, "正在设置壁纸…");
		// The screen is captured on the UI thread first; the chosen thread then works only with
		// the captured bitmap.
		cut_commen_phone(view);
		if (!isScoller) {
			new SetSingleWallpaperThread().start();
		} else {
			new SetScrollingWallpaperThread().start();
		}
	}
	
	public void dismissBtn() {
		toolbarLayout.setVisibility(View.INVISIBLE);
	}
	public void showBtn() {
		toolbarLayout.setVisibility(View.VISIBLE);
	}
	public void randomFont(View v) {
		contentText.setVisibility(View.VISIBLE);
		// Picks an index in [0, size). With an empty list the index is 0 and get throws.
		piccapTextLocation = (int) (piccapTextList.size() * Math.random());
		contentText.setText(piccapTextList.get(piccapTextLocation));
		contentText.setVisibility(View.VISIBLE);
		text = piccapTextList.get(piccapTextLocation);
	}
	/**
	 * 写
	 * 
	 * @param v
	 */
	public void writeFont(View v) {
		contentText.setVisibility(View.VISIBLE);
		showEditDialog(contentText);
	}

	/**
	 * show编辑dialog
	 */
	private int remainChars = 0;

	private void showEditDialog(final TextView textView) {

		// 统计写字按钮点击次数
		StatUtils.writeSomething(this);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.edit_text);

		final EditText editText = (EditText) dialog.findViewById(R.id.editText);
		final TextView editTextRemain = (TextView) dialog.findViewById(R.id.editTextRemain);
		// The text is set before the watcher is attached, so the prefilled text is not counted and
		// the label shows the full limit until the first edit.
		editText.setText(text);
		Button sureButton = (Button) dialog.findViewById(R.id.sureButton);
		Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);

		// The limit is 40 for Chinese and Korean locales and 80 for all others, matching the units
		// counted by the watcher below.
		if (Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage())) {
			editTextRemain.setText("剩40字");
		} else if (Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage())) {
			editTextRemain.setText("40");
		} else {
			editTextRemain.setText("80");
		}

		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断输入文本的字符长度
				if (editText.getText().toString().trim() != null && remainChars >= 0 && editText.getText().toString().trim().length() > 0) {
					dialog.dismiss();
					textView.setText(editText.getText().toString().trim());
					text = editText.getText().toString().trim();
				} else if (remainChars < 0) {
					Toast.makeText(CutImageActivity.this, R.string.edit_text_over_flow, Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts GBK bytes: a negative byte starts a two-byte character, which counts 1
				// and skips its second byte, and any other byte counts 0.5. The sum starts at 0.5,
				// so the int cast rounds odd halves up. For example, "ab" gives 1.5, cast to 1;
				// "abc" gives 2; one Chinese character gives 1.5, cast to 1.
				byte[] bytes = null;
				try {
					bytes = s.toString().getBytes("gbk");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				float length = 0.5f;
				for (int i = 0; i < bytes.length; i++) {
					if (bytes[i] < 0) {
						length += 1.f;
						i = i + 1;
					} else {
						length += 0.5f;
					}
				}
				if (Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage())) {
					editTextRemain.setText("剩" + (40 - (int) length) + "字");
					remainChars = 40 - (int) length;
				} else if (Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage())) {
					editTextRemain.setText((40 - (int) length) + "");
					remainChars = 40 - (int) length;
				} else {
					editTextRemain.setText((80 - (int) length) + "");
					remainChars = 80 - (int) length;
				}
				// The overflow toast fires only when remaining is exactly -1, so it appears once
				// as the limit is first passed, not on every later keystroke.
				if (remainChars == -1) {
					Toast.makeText(CutImageActivity.this, R.string.edit_text_over_flow, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		dialog.show();
	};

	/**
	 * 改变字体
	 * 
	 * @param v
	 */
	public void changeFont(View v) {
		// Logs a font-sdk usage event before opening the chooser; onResume applies the chosen
		// typeface on return.
		Intent intent = new Intent(this, ChooseFontActivity.class);
		MobclickAgent.onEvent(this, "use_font_sdk");
		startActivity(intent);
	}
	
	private void showWindow(View parent) {
		// The popup and its eight swatch views are inflated once and reused; focusable,
		// outside-touch and a non-null background drawable are set on every show so that touches
		// outside dismiss it.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupView = layoutInflater.inflate(R.layout.group_list, null);
			//此处注册文字颜色
			text0 = (TextView) popupView.findViewById(R.id.group_list_text0);
			text1 = (TextView) popupView.findViewById(R.id.group_list_text1);
			text2 = (TextView) popupView.findViewById(R.id.group_list_text2);
			text3 = (TextView) popupView.findViewById(R.id.group_list_text3);
			text4 = (TextView) popupView.findViewById(R.id.group_list_text4);
			text5 = (TextView) popupView.findViewById(R.id.group_list_text5);
			text6 = (TextView) popupView.findViewById(R.id.group_list_text6);
			text7 = (TextView) popupView.findViewById(R.id.group_list_text7);
			//此处控制点击事件
			text0.setOnClickListener(this);
			text1.setOnClickListener(this);
			text2.setOnClickListener(this);
			text3.setOnClickListener(this);
			text4.setOnClickListener(this);
			text5.setOnClickListener(this);
			text6.setOnClickListener(this);
			text7.setOnClickListener(this);
			popupWindow = new PopupWindow(popupView, Configuration.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent);
	}
	
	public void setFontEffects(View view) {
		showWindow(view);
	}

	@Override
	public void onClick(View v) {
		// 此处点击时间文字颜色随着点击颜色变化而变化
		switch (v.getId()) {
		case R.id.group_list_text0:
			// 设置背景
			captionLayout.setBackgroundResource(R.color.cutumage_bg0);
			contentText.setTextColor(0xff715563);
			weekText.setTextColor(0xff715563);
			dayText.setTextColor(0xff715563);
			monthText.setTextColor(0xff715563);
			yearText.setTextColor(0xff715563);
			break;
		case R.id.group_list_text1:
			// 设置背景
			captionLayout.setBackgroundResource(R.color.cutumage_bg1);
			contentText.setTextColor(0xffffffff);
			weekText.setTextColor(0xffffffff);
			dayText.setTextColor(0xffffffff);
			monthText.setTextColor(0xffffffff);
			yearText.setTextColor(0xffffffff);
			break;
		case R.id.group_list_text2:
			// 设置背景
			captionLayout.setBackgroundResource(R.color.cutumage_bg2);

			contentText.setTextColor(0xffffffff);
			weekText.setTextColor(0xffffffff);
			dayText.setTextColor(0xffffffff);
			monthText.setTextColor(0xffffffff);
			yearText.setTextColor(0xffffffff);
			break;
		case R.id.group_list_text3:
			// 设置背景
			captionLayout.setBackgroundResource(R.color.cutumage_bg3);

			contentText.setTextColor(0xffffffff);
			weekText.setTextColor(0xffffffff);
			dayText.setTextColor(0xffffffff);
			monthText.setTextColor(0xffffffff);
			yearText.setTextColor(0xffffffff);
			break;
		case R.id.group_list_text4:
			// 设置背景
			captionLayout.setBackgroundResource(R.color.cutumage_bg4);

			contentText.setTextColor(0xffffffff);
			weekText.setTextColor(0xffffffff);
			dayText.setTextColor(0xffffffff);
			monthText.setTextColor(0xffffffff);
			yearText.setTextColor(0xffffffff);
			break;
		case R.id.group_list_text5:
			// 设置背景
			captionLayout.setBackgroundResource(R.color.cutumage_bg5);

			contentText.setTextColor(0xffffffff);
			weekText.setTextColor(0xffffffff);
			dayText.setTextColor(0xffffffff);
			monthText.setTextColor(0xffffffff);
			yearText.setTextColor(0xffffffff);
			break;
		case R.id.group_list_text6:
			// 设置背景
			captionLayout.setBackgroundResource(R.color.cutumage_bg6);

			contentText.setTextColor(0xffffffff);
			weekText.setTextColor(0xffffffff);
			dayText.setTextColor(0xffffffff);
			monthText.setTextColor(0xffffffff);
			yearText.setTextColor(0xffffffff);
			break;
		case R.id.group_list_text7:
			// 设置背景
			captionLayout.setBackgroundResource(R.color.cutumage_bg7);

			contentText.setTextColor(0xffffffff);
			weekText.setTextColor(0xffffffff);
			dayText.setTextColor(0xffffffff);
			monthText.setTextColor(0xffffffff);
			yearText.setTextColor(0xffffffff);
			break;

		}
	}

	private void hideToolbar(boolean isHideToolbar) {
		// The flag is read inverted: false hides the toolbar with GONE and true shows it again.
		// SingleTapReceiver flips the flag after each call.
		if (!isHideToolbar) {
			toolbarLayout.setVisibility(View.GONE);
		} else {
			toolbarLayout.setVisibility(View.VISIBLE);
		}
	}

	private class SingleTapReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
            // Only the single-tap action is handled; the receiver was registered for
            // CutImageViewTouch.SingleTap and compares against ImageViewTouch.SingleTap.
            if(intent.getAction().equals(ImageViewTouch.SingleTap))
            {
            	hideToolbar(isHideToolBar);
            	isHideToolBar = !isHideToolBar;
            }
		}
	}
	
	
}
