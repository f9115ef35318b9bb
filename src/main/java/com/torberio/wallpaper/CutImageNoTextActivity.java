/*
 * Shows a cached large image, with an optional caption, and sets it as the device wallpaper.
 * onCreate loads the image named by the "key" extra from ImageCacheManager and works on a mutable
 * copy; if the cache has nothing it finishes at once. cutBigImage picks a path by
 * Configuration.hwScreen: "GP" runs SetScrollingWallpaperThread, which draws the caption into the
 * copy with savePiccap and hands it to WallpaperManager, and "SP" captures the visible window into
 * the bitmap field with cut_commen_phone and sets it on SetSingleWallpaperThread. Worker threads
 * report to WallpaperHandler with what 0 for success and 1 for failure. The fields mBitmap, bitmap
 * and sbitmap are shared between the UI thread and these workers, and several paths null them
 * after use.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerex.plugin.sdk.controller.FontManager;
import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.data.cache.ImageCacheManager;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.ImageOperateTools;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.tools.Util;
import com.torberio.wallpaper.view.CutImageViewTouch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CutImageNoTextActivity extends Activity {
	
	private static final String TAG = CutImageNoTextActivity.class.getName();
	private static  String SCREEN_SHOTS_LOCATION = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Weak reference handed out by the cache, so the bitmap can be collected at any time; every
	 * use checks get() for null first.
	 */
	private WeakReference<Bitmap> bp;
	private CutImageViewTouch imageViewTouch;
	/**
	 * True only when the "text" extra is present; it decides both whether the caption view is
	 * shown and whether savePiccap draws the text into the wallpaper.
	 */
	private boolean isPiccapState;
	String text;
	private String mId;
	Bitmap bitmap;
	private Typeface typeface;
	public static TextView mTextView;
	Display display;
	private String BASE_FOLDER = "/sdcard/HDWallPaper/bigImage/";
	String key;
	private Bitmap mBitmap;
	private float density;
	int width;
	private ImageButton  moreImageB;
	int height;
	Bitmap sbitmap = null;
	ImageButton setBigWallpaperBtn;
	float proportion;
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may show toasts. It accepts what 0 (success) or 1 (failure); any other value only
	 * dismisses the shared progress dialog.
	 */
	Handler WallpaperHandler = new Handler(){
		@Override               
		public void handleMessage(Message msg) {             

			if (msg.what==0) {           
				Toast.makeText(CutImageNoTextActivity.this, R.string.set_wallpaper_success, Toast.LENGTH_SHORT).show();
			}else if (msg.what==1) {
				Toast.makeText(CutImageNoTextActivity.this, R.string.set_wallpaper_failed, Toast.LENGTH_SHORT).show();
			}
			
			if (Util.pd!=null) {                 
				Util.pd.dismiss();
			}
			Util.pd=null;
		}            
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Installs a process-wide default handler: an uncaught exception on any thread without its
		// own handler ends up in UncaughtException, which reports it and exits the process.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtException());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cutimagenotext);
		
		key = getIntent().getStringExtra("key");
		setBigWallpaperBtn = (ImageButton) findViewById(R.id.setBigWallpaperBtn);
		moreImageB = (ImageButton) findViewById(R.id.cutimagenotext_moreImageB);
		text = getIntent().getStringExtra("text");
		mId = getIntent().getStringExtra("id");
		isPiccapState = text != null;
		imageViewTouch = (CutImageViewTouch) findViewById(R.id.imageIvShow);
		// Returning false leaves the event unconsumed, so the view still receives it through its
		// own touch handling.
		imageViewTouch.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		// Static field, so it points at the caption view of the most recently created instance;
		// onResume and the layout both rely on it being set here.
		mTextView = (TextView)findViewById(R.id.textView1);
		if (isPiccapState) {
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(text);
		} else {
			mTextView.setVisibility(View.GONE);
		}
		
		display = this.getWindowManager().getDefaultDisplay(); 
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density  = dm.density;
		
		if (bp != null && bp.get() != null && !bp.get().isRecycled()) {
			imageViewTouch.setImageBitmap(null);
			bp.get().recycle();
			bp = null;
		}
		bp = ImageCacheManager.getBigImage(key, false);
		mBitmap = bp == null ? null : bp.get();
		if (mBitmap == null) {// 大图缓存已不在(文件已删或引用已回收): 没有可编辑的图
			// super.onCreate must still run before finish, or the framework throws for a missing
			// super call.
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		// The copy is mutable and separate from the cached bitmap, so drawing the caption and the
		// recycle in onDestroy touch only this copy.
		mBitmap = mBitmap.copy(mBitmap.getConfig(), true);

		if (bp != null && bp.get() != null) {
			imageViewTouch.setImageBitmap(null);
			imageViewTouch.setVisibility(View.VISIBLE);
			imageViewTouch.setImageBitmap(mBitmap);
			
			imageViewTouch.setImageBitmapReset(mBitmap, 0, true);
		}

		super.onCreate(savedInstanceState);
		// On "SP" screens a hint toast is shown once the image is in place.
		if (Configuration.hwScreen.equals("SP")) {
			setToast();
		}
	}
	
	@Override
	protected void onDestroy() {
		imageViewTouch.dispose();

		imageViewTouch.setImageBitmap(null);
		imageViewTouch = null;
		
		// Recycles only the private copy made in onCreate; the cached original is left alone.
		if(mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}
	
	public void cutImage(View view){
		
	}
	
	/**
	 * Shows the progress dialog that WallpaperHandler dismisses when a worker reports a result.
	 */
	public  void  cutBigImage(View view){
		Util.showProgressDialog(CutImageNoTextActivity.this, "正在设置壁纸…");
		if (Configuration.hwScreen.equals("GP")) {
			new SetScrollingWallpaperThread().start();
		}else if (Configuration.hwScreen.equals("SP")) {
			// The buttons are hidden so the synchronous window capture below does not include
			// them; the capture finishes on this UI thread before the thread starts, so showing
			// them again right after is fine.
			setBigWallpaperBtn.setVisibility(View.INVISIBLE);
			moreImageB.setVisibility(View.INVISIBLE);
			
			cut_commen_phone(view);
			
			new SetSingleWallpaperThread(view).start();
			
			setBigWallpaperBtn.setVisibility(View.VISIBLE);
			moreImageB.setVisibility(View.VISIBLE);
		}
		
	}
	
	   public class SetScrollingWallpaperThread extends Thread{  
		    public void run() {   
		    	setScollerWapper();
		    }  
		   } 
	   public class SetSingleWallpaperThread extends Thread{  
		   public View view;
		   public SetSingleWallpaperThread(View view) {
			   this.view = view;
		   }
		   public void run() {   
			   setSingleWallpaper(view);
		   }  
	   } 
	/**
	 * Runs on a worker thread. It sets the bitmap twice, first with the saved screen width and
	 * height suggested, then with the desired minimum width, and only after success writes a copy
	 * to BASE_FOLDER and refreshes the gallery.
	 */
	public void setScollerWapper() {
		Message msg = new Message();
		boolean isSet = false;
		if (isPiccapState) {
			mBitmap = savePiccap(mBitmap);
		}

		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		// Read before the first suggestDesiredDimensions call, which could change the value
		// returned.
		int desiredMinWidth = getWallpaperDesiredMinimumWidth();
		wallpaperManager.suggestDesiredDimensions(MySharedPreferencesEdit
				.getInstance(CutImageNoTextActivity.this).getScreenWidth(),
				MySharedPreferencesEdit.getInstance(CutImageNoTextActivity.this)
						.getScreenHeight());
		try {
			wallpaperManager.setBitmap(mBitmap);

			wallpaperManager.suggestDesiredDimensions(desiredMinWidth,
					MySharedPreferencesEdit.getInstance(
							CutImageNoTextActivity.this).getScreenHeight());

			wallpaperManager.setBitmap(mBitmap);
			msg.what = 0;
			WallpaperHandler.sendMessage(msg);
			isSet = true;
			
			// The name joins the milliseconds and mId, so time 1000 and mId "7" give BASE_FOLDER +
			// "10007_piccap.jpg"; a null mId becomes the text "null".
			long time = System.currentTimeMillis();
			File descFile = new File(BASE_FOLDER + time + mId + "_piccap" + ".jpg");
			if (!descFile.exists()) {
				descFile.createNewFile();
			}
			OutputStream stream = new FileOutputStream(descFile); 
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
			Util.refreshPhotoGallery(time + mId + "_piccap", CutImageNoTextActivity.this);
		} catch (IOException e) {
			e.printStackTrace();
			if (!isSet) {// once set, only the copy was not written: success stays the one message
				WallpaperHandler.sendEmptyMessage(1);
			}
		}catch (NullPointerException e) {
			// No bitmap (the caption step failed): nothing was set.
			e.printStackTrace();
			msg.what = 1;
			WallpaperHandler.sendMessage(msg);
		}
		// savePiccap hid the buttons; they are shown again on the UI thread after either outcome
		// of the try block.
		runOnUiThread(new Runnable() {
			public void run() {
				setBigWallpaperBtn.setVisibility(View.VISIBLE);
				moreImageB.setVisibility(View.VISIBLE);
			}
		});
		mBitmap = null;
		sbitmap = null;
	}

	/**
	 * Runs on a worker thread using the window capture that cut_commen_phone stored in bitmap. A
	 * fixed list of Build.MODEL values is routed to cut_s4, which places the capture on a
	 * background image; every other model sets the capture directly.
	 */
	public  void setSingleWallpaper(View view) {
		Message msg = new Message();
		try {
			width = getWindowManager().getDefaultDisplay().getWidth();	
			height = getWindowManager().getDefaultDisplay().getHeight();	

			if ("GT-N7000".equals(Build.MODEL)||"GT-I9228".equals(Build.MODEL)||"GT-I9220".equals(Build.MODEL)||"GT-N8010".equals(Build.MODEL)
					||"GT-I889".equals(Build.MODEL)||"GT-I959".equals(Build.MODEL) ||"GT-I9508".equals(Build.MODEL)
					||"GT-I9502".equals(Build.MODEL)||"GT-I9500".equals(Build.MODEL)||"GT-N7102".equals(Build.MODEL)
					||"GT-N7108".equals(Build.MODEL)||"GT-N719".equals(Build.MODEL)||"GT-N8000".equals(Build.MODEL)
					||"GT-N7100".equals(Build.MODEL)||"GT-N9006".equals(Build.MODEL)||"GT-N9008".equals(Build.MODEL)||"GT-N9009".equals(Build.MODEL)
					||"GT-N9002".equals(Build.MODEL)||"GT-I9000".equals(Build.MODEL)||"GT-I9200".equals(Build.MODEL)
					||"GT-I9152".equals(Build.MODEL) || "GT-I9003".equals(Build.MODEL) || "GT-I9208".equals(Build.MODEL) || "GT-I9158".equals(Build.MODEL)
					|| "GT-I9502".equals(Build.MODEL) || "GT-I9508".equals(Build.MODEL)) {				
				cut_s4(msg);
			} else {
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
				wallpaperManager
						.suggestDesiredDimensions(
								MySharedPreferencesEdit.getInstance(
										CutImageNoTextActivity.this)
										.getScreenWidth(),
								MySharedPreferencesEdit.getInstance(
										CutImageNoTextActivity.this)
										.getScreenHeight());
				try {
					wallpaperManager.setBitmap(bitmap);
					wallpaperManager.suggestDesiredDimensions(width,
							height);
					wallpaperManager.suggestDesiredDimensions(width,
							MySharedPreferencesEdit.getInstance(
									CutImageNoTextActivity.this)
									.getScreenHeight());

					wallpaperManager.setBitmap(bitmap);
					msg.what = 0;
					WallpaperHandler.sendMessage(msg);
					
					long time = System.currentTimeMillis();
					File descFile = new File(BASE_FOLDER + time + mId + "_piccap" + ".jpg");
					// Saved only if no file of that name exists; failures here are just logged
					// because the success message has already been sent.
					if (!descFile.exists()) {
						try {
							
							descFile.createNewFile();

							FileOutputStream stream = new FileOutputStream(descFile); 
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
							stream.close();
							Util.refreshPhotoGallery(time + mId + "_piccap", CutImageNoTextActivity.this);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = 1;
					WallpaperHandler.sendMessage(msg);
				}

				bitmap = null;
			}
			
		}catch (NullPointerException e) {
			// No capture (the window capture failed): nothing was set.
			e.printStackTrace();
			msg.what = 1;
			WallpaperHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Captures the decor view's drawing cache and crops away the status bar: rows start at
	 * frame.top and the height is the display height minus that top. Example: display 480x800 with
	 * top 38 gives a 480x762 bitmap from row 38. On any exception a toast is shown and bitmap
	 * keeps its previous value.
	 */
	public void cut_commen_phone(View view) {

		try {
			View decorView = this.getWindow().getDecorView();
			decorView.setDrawingCacheEnabled(true);
			decorView.buildDrawingCache();
			Bitmap screen = decorView.getDrawingCache();
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;

			width = getWindowManager().getDefaultDisplay().getWidth();
			height = getWindowManager().getDefaultDisplay().getHeight();
			bitmap = Bitmap.createBitmap(screen, 0, statusBarHeight, width, height
					- statusBarHeight);
			// The crop is taken before the drawing cache is released.
			decorView.destroyDrawingCache();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					this,
					"系统忙不过来啦！重新来吧！亲~！！",
					Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Saves the raw capture first, then composites it onto the sum_bg resource and sets the result
	 * twice like the other paths. A missing resource raises NotFoundException, which is reported
	 * as failure.
	 */
	public void cut_s4(Message msg) {
		try {
			long time = System.currentTimeMillis();
			File descFile = new File(BASE_FOLDER + time + mId + "_piccap" + ".jpg");
			if (!descFile.exists()) {
				try {
					descFile.createNewFile();
					FileOutputStream stream = new FileOutputStream(descFile); 
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					stream.close();
					Util.refreshPhotoGallery(time + mId + "_piccap", CutImageNoTextActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			 Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.sum_bg);
			
			 	// compoundBitmap returns null when the background could not be decoded.
			 	bitmap = compoundBitmap(background,bitmap);

				WallpaperManager wallpaperManager = WallpaperManager.getInstance(CutImageNoTextActivity.this);
				
				int desiredMinWidth = getWallpaperDesiredMinimumWidth();
				wallpaperManager.suggestDesiredDimensions(MySharedPreferencesEdit
						.getInstance(CutImageNoTextActivity.this)
						.getScreenWidth(), MySharedPreferencesEdit.getInstance(
						CutImageNoTextActivity.this).getScreenHeight());
				try {
					wallpaperManager.setBitmap(bitmap);
					wallpaperManager.suggestDesiredDimensions(desiredMinWidth,
							MySharedPreferencesEdit.getInstance(
									CutImageNoTextActivity.this)
									.getScreenHeight());

					wallpaperManager.setBitmap(bitmap);
					msg.what = 0;
					WallpaperHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = 1;
					WallpaperHandler.sendMessage(msg);
				}
		
		} catch (NotFoundException e) {
			e.printStackTrace();
			msg.what = 1;
			WallpaperHandler.sendMessage(msg);
		}

		sbitmap = null;
		mBitmap = null;
	}
	
	/**
	 * Makes an RGB_565 canvas fgHeight + 400 wide and fgHeight tall, draws bg unscaled at the
	 * origin and fg centred horizontally. Example: fg 480x762 gives a 1162x762 result with fg
	 * drawn from x = 581 - 240 = 341. Returns null when bg is null.
	 */
	private Bitmap compoundBitmap( Bitmap bg, Bitmap fg)
	{
		Bitmap newB = null;
		if (bg == null)
			newB = null;
		else
		{
			int fgWidth = fg.getWidth();
			int fgHeight = fg.getHeight();
			//create the new blank bitmap
			newB = Bitmap.createBitmap(  fgHeight+400 , 
					 fgHeight,Config.RGB_565);
			Canvas cv = new Canvas(newB);
			//draw bg into
			cv.drawBitmap(bg, 0, 0, null);
			//draw fg into, centred horizontally
			cv.drawBitmap(fg,((fgHeight+400))/2-fgWidth/2,0f, null);
			
			cv.save(Canvas.ALL_SAVE_FLAG);//保存
			
			cv.restore();
			
			Log.d("MyLog",newB.getHeight() + "---" + newB.getWidth()+ "---"+ proportion + "---" );
		}
		

		return newB;
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Reloaded on every resume so both the caption view and the paint in savePiccap use the
		// current font.
		typeface = FontManager.getCurrenTypeface(CutImageNoTextActivity.this);
		mTextView.setTypeface(typeface);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	/**
	 * Splits str into lines whose measured width fits the display width minus 40 px. A break
	 * happens at i when begin..i fits but begin..i+1 does not, so character i starts the next
	 * line; at the last character the remainder is added. With width 480 the limit is 440. An
	 * empty string gives an empty list, and a single character wider than the limit adds an empty
	 * line before it.
	 */
	private List<String> determineMaxTextSize(String str, Paint paint) { 

		List<String> lines = new ArrayList<String>();
        int begin = 0; 

        for (int i = 0; i < str.length(); i++) { 
        	
            if ((paint.measureText(str, begin, i) <= (display.getWidth() - 40))
                && (paint.measureText(str, begin, i + 1) > (display.getWidth() - 40))) { 

                lines.add(str.substring(begin, i)); 
                begin = i; 
            }   
            if (i + 1 == str.length()) {
            	lines.add(str.substring(begin, i + 1)); 
            }
        } 
        return lines; 
    } 
	/**
	 * Draws cutBitmap into a new ARGB_8888 bitmap and writes the wrapped caption over it.
	 * backWidth and backHeight set the box the text is laid out in, and the density field is
	 * overwritten for later use. On any error sbitmap is returned as it stands, possibly null or
	 * without text.
	 */
	private Bitmap savePiccap(Bitmap cutBitmap) {
		// Runs on SetScrollingWallpaperThread, so the buttons are hidden and the toast shown on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				setBigWallpaperBtn.setVisibility(View.INVISIBLE);
				moreImageB.setVisibility(View.INVISIBLE);
				Toast.makeText(CutImageNoTextActivity.this, R.string.is_processing, Toast.LENGTH_LONG).show();
			}
		});
		sbitmap = null;
		OutputStream stream = null;
		boolean closeStream = false , recycleBitmap = false;
		Bitmap bitmap = null;
	
		int backWidth = 0;
		int backHeight = 0;
		
		try {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			
			// Listed models get a fixed box size and density factor; any other model uses the
			// display size with density 1.5.
			if ("GT-I9500".equals(Build.MODEL)) {
				backWidth = 480;
				backHeight = 800;
				density = 1.5f;
			}else if ("GT-I9502".equals(Build.MODEL)) {
				backWidth = 480;
				backHeight = 800;
				density = 1.5f;
			}else if ("GT-I9508".equals(Build.MODEL)) {
				backWidth = 480;
				backHeight = 800;
				density = 1.5f;
			}else if ("GT-I959".equals(Build.MODEL)) {
				backWidth = 480;
				backHeight = 800;
				density = 1.5f;
			}else if ("GT-N9006".equals(Build.MODEL) || "GT-N9008".equals(Build.MODEL) || "GT-N9009".equals(Build.MODEL) || "GT-N9002".equals(Build.MODEL)) {
				backWidth = 540;
				backHeight = 960;
				density = 1.5f;
			}else if ("GT-N7000".equals(Build.MODEL)||"GT-I9228".equals(Build.MODEL)||"GT-I9220".equals(Build.MODEL)||"GT-I889".equals(Build.MODEL)
					||"GT-N8010".equals(Build.MODEL)) {
				backWidth = 540;
				backHeight = 960;
				density = 1.2f;
			}else if ("GT-N7102".equals(Build.MODEL) || "GT-N7100".equals(Build.MODEL) ||"GT-N8000".equals(Build.MODEL) ||"GT-N719".equals(Build.MODEL) ||"GT-N7108".equals(Build.MODEL)) {
				backWidth = 540;
				backHeight = 960;
				density = 1.5f;
			}else {
				backWidth = display.getWidth();	
				backHeight = display.getHeight();	
				density = 1.5f;
			}
			Drawable drawable = new BitmapDrawable(cutBitmap);
			sbitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Config.ARGB_8888);

			Canvas canvas = new Canvas(sbitmap);

			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);

			int imageWidth = drawable.getIntrinsicWidth();
			
			// Text size scales with the chosen density, so 1.5 gives 24 px.
			paint.setTextSize(16 * density);
			paint.setColor(Color.WHITE);
			paint.setShadowLayer(1, 0, 0, Color.BLACK);
			paint.setTypeface(typeface);
			
			List<String> lines  = determineMaxTextSize(text, paint);
			int i = 0;
			for(String line: lines){
				
				int textWidth = (int) paint.measureText(line);
				// Each wrapped line gets a box the width of backWidth, centred on the image and
				// inset 20 px per side. Boxes stack upward from backHeight - 80*density, one per
				// line, each 20*density tall. Example: imageWidth 1080, backWidth 480, backHeight
				// 800, density 1.5, two lines, i=0: left 320, right 760, top 620, bottom 650.
				Rect rect = new Rect((imageWidth - backWidth) / 2 + 20, backHeight - (int) (80 * density) - (int) ((lines.size()-i) * 20 * density),(imageWidth - backWidth) / 2 + backWidth - 20, backHeight - (int) (60 * density) - (int) ((lines.size()-i) * 20 * density));
				// x centres the measured line in its box; y is the box's vertical middle plus 10,
				// shifted up 250. With the existing example (left 320, right 760, top 620, bottom
				// 650) and a 200 px line, x is 440 and the baseline is 395.
				canvas.drawText(line, (rect.left + rect.right) / 2 - textWidth / 2, (rect.top + rect.bottom) / 2
						+ 10 -250, paint);
				i++;
			}


			canvas.save(Canvas.ALL_SAVE_FLAG);
		
			
		} catch (OutOfMemoryError  e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{

			try {
				if (closeStream) {
					stream.close();
				}
				if (recycleBitmap) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return sbitmap;
	}
	
		
	/**
	 * Reports the stack trace text to the analytics agent, logs it, then ends the process with
	 * System.exit(0) instead of letting the default crash handling run.
	 */
	class UncaughtException implements UncaughtExceptionHandler{

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			MobclickAgent.reportError(CutImageNoTextActivity.this.getApplicationContext(), Log.getStackTraceString(ex));
			Log.e("XM", "XM",ex);
			System.exit(0);
		}
	}
	
	/**
	 * Passes key to ImageOperateTools' dialog; a failure only shows a toast, and the count is
	 * recorded in both cases.
	 */
	public void setContactOnClick1(View view) {
		try {
			ImageOperateTools.showUsingImageDialog(this, key);
		} catch (Exception e) {
			Toast.makeText(CutImageNoTextActivity.this,
					"親 ！重新操作哦！！！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		StatUtils.setContactCount(this);
	}
	
	/**
	 * Builds a centred short toast from the toast_style layout with a hint image and text.
	 */
	private void setToast() {
		LayoutInflater inflater = this.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_style,
		                               null);
		ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
		
		TextView hintText = (TextView) layout.findViewById(R.id.toast_text);
		image.setBackgroundResource(R.drawable.danshou);
		hintText.setText("单手左右移动");
		
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER,0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
