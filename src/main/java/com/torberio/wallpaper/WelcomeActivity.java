/*
 * A launch screen that reads push-notification extras into static Configuration flags, then sets
 * up the layout and starts timeThread, which fetches the first "starting" ad image off the UI
 * thread and hands it to adsHandler. Each onResume runs initIntent: if external storage is
 * mounted, it waits 2000 ms, shows the ad when one has arrived and the stored version code
 * matches, and after adsTime more opens MainActivity. When the version code differs, it instead
 * saves the new code, adds shortcuts and opens IntroduceStartActivity. adsDrawable and adsTime are
 * shared between the handler and these timers, all on the main thread. getHW fills the font and
 * hwScreen values in Configuration and caches hwScreen in the "user" preferences.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.bean.AdsBean;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.sqlite.MysqliteUtils;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.GetAppInfo;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.tools.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * 欢迎页
 */
public class WelcomeActivity extends Activity {

	private ImageView welcomeView = null;
	private BitmapDrawable adsDrawable = null;
	/**
	 * Delay after the 2000 ms check; it stays 2000 when the ad is shown (4000 ms in all), and is
	 * otherwise set to 500 (2500 ms in all) and keeps that value on later resumes.
	 */
	private long adsTime = 2000l;// 设置广告展示时间
	/**
	 * Written by timeThread on its background thread.
	 */
	private List<AdsBean> adsList;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		//jpush 点击推送的图片的返回值
 
		try {
			// A launch without push extras has a null bundle or extra, so a line here throws; the
			// catch below prints it and leaves the Configuration flags as they were.
			Bundle   bundle=this.getIntent().getExtras();
			String   extras   =bundle.getString(JPushInterface.EXTRA_EXTRA).trim();
			JSONObject jsonObject= new JSONObject(extras);
			// A type other than "day" or "hot" leaves Configuration unchanged.
			String type  =  jsonObject.getString("type");
		    if (type.equals("day")) {
		    	Configuration.isPush="day";
		    	Configuration.canSlideLeft=false;
		    }
		    else if(type.equals("hot")){
		    	Configuration.isPush="hot";
		    	Configuration.canSlideLeft=false;
		    }
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		initView();
		getHW(WelcomeActivity.this);

		MysqliteUtils.setTable(WelcomeActivity.this);

	}

	private void initView() {

		//首次启动时在外部存储根目录创建一个标记文件
		if (MySharedPreferencesEdit.getInstance(this).isFirstLauncher()) {
			// The marker sits in the external storage root; the first-launch flag is cleared below
			// even when creating the file fails.
			File notificationStateFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),".DailyNotificationState");
			if (!notificationStateFile.exists()) {
				try {
					notificationStateFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			MySharedPreferencesEdit.getInstance(this).setFirstLauncher(false);
		} 
		
		// Android requires requestWindowFeature before setContentView, otherwise it throws, so
		// this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);

		// The ad is fetched off the UI thread and reaches adsDrawable through adsHandler. It is used only if
		// it arrives before the 2000 ms check in initIntent.
		timeThread adsThread = new timeThread();
		adsThread.start();
		
		welcomeView = (ImageView) this.findViewById(R.id.startIv);
		welcomeView.setBackgroundResource(R.drawable.start_bg);// 设置欢迎页.
		
		// AlbumImageAdapter sizes its cells from this width, so it must be set before those lists
		// are drawn.
		Configuration.screenWidth = Util.getWindowWidth(WelcomeActivity.this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	private void initIntent() {
		// When storage is not mounted, only the exit dialog appears and neither timer is started.
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
			builder.setTitle(R.string.error);
			builder.setMessage(R.string.no_sdcard);
			builder.setNegativeButton(R.string.exit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.show();
		} else {
			// 创建初始化图片或者是获取图片
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					int currentVersionCode = GetAppInfo
							.getVersionCode(WelcomeActivity.this);// 获取当前App的版本号
					SharedPreferences sp = getSharedPreferences("user",
							Context.MODE_PRIVATE);
					// The value is 0 when nothing has been saved yet, so a first install is
					// treated like a new version code.
					int spCode = sp.getInt("versionCode", 0);
					// adsDrawable is still null when there is no ad, the download failed, or it is still
					// loading. The ad is also skipped on the first run of a new version code.
					if (adsDrawable != null) {
						if (currentVersionCode == spCode) {
							// A tap opens MainActivity at once; the pending timer then sees
							// isFinishing() and returns.
							welcomeView.setBackgroundDrawable(adsDrawable);
							welcomeView
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											startActivity(new Intent(
													WelcomeActivity.this,
													MainActivity.class));
											finish();
										}
									});
						} else {
							adsTime = 500l;
						}
					} else {
						adsTime = 500l;
					}
					// 欢迎页延时
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isFinishing()) return;// 已点击广告, 按了返回键或已由先前的计时进入下一页
							int currentVersionCode = GetAppInfo
									.getVersionCode(WelcomeActivity.this);// 获取当前App的版本号
							SharedPreferences sp = getSharedPreferences(
									"user", Context.MODE_PRIVATE);
							int spCode = sp.getInt("versionCode", 0);

							// The code is read again because the preference may have changed since
							// the outer check.
							if (currentVersionCode == spCode) {
								startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
								finish();
							} else {
								SharedPreferences.Editor editor = sp.edit();
								// Once the code is saved, later launches take the MainActivity
								// branch and may show the ad.
								editor.putInt("versionCode", currentVersionCode);
								editor.commit();
								// 添加一个到桌面的快捷方式
								
								ShortcutActivity.addShortcut(WelcomeActivity.this);
								ShortcutActivity.addSwitchWallpaperShortcut(WelcomeActivity.this);
								startActivity(new Intent(WelcomeActivity.this,IntroduceStartActivity.class));
								finish();
							}
						}
					}, adsTime);// 欢迎页延时时间
				}
			}, 2000);// 显示时间
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		// This runs on every resume, so the storage check and both delays start again each time
		// the page returns to the foreground; only the first timer to fire leaves the page.
		initIntent();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
		super.onPause();
	}

	/**
	 * Returns null on any failure, such as a bad URL or a network error, and also when the stream
	 * does not decode as an image.
	 */
	private Bitmap downloadAdsPic(String url) {
		Bitmap bitmap = null;
		try {
			URL aURL = new URL(url);
			InputStream is = aURL.openStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * This handler is created with the activity on the main thread, so adsDrawable is only written there.
	 * A null bitmap leaves adsDrawable as it was.
	 */
	Handler adsHandler = new Handler() {
		Bitmap bitmap = null;
		
		@Override
		public void handleMessage(Message msg) {
			// Only what == 0, as sent by timeThread, is handled.
			if (msg.what == 0) {
				bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					adsDrawable = new BitmapDrawable(bitmap);
				}
			}
		}
	};

	/**
	 * Static, so other screens can call it with any Context; a font that fails to load is ignored
	 * and leaves Configuration.tf unchanged.
	 */
	public static void getHW(Context context) {

		try {
			Configuration.tf = Typeface.createFromAsset(context.getAssets(), "fonts/fangzheng.ttf");
		} catch (Exception e) {

		}

		Configuration.sharedPreferences = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		Configuration.hwScreen = Configuration.sharedPreferences.getString("hwScreen", "NO");
		// hwScreen is worked out only while the stored value is the default "NO"; the result is
		// saved, so later launches skip this unless the stored result is itself "NO".
		if (Configuration.hwScreen.equals("NO")) {
			// A Build.MODEL in this list gets "SP" directly; every other model asks
			// Util.judgeHWScreen.
			if ("GT-N7000".equals(Build.MODEL) || "GT-I9228".equals(Build.MODEL)
					|| "GT-I9220".equals(Build.MODEL)
					|| "GT-N8010".equals(Build.MODEL)
					|| "GT-I889".equals(Build.MODEL)
					|| "GT-I959".equals(Build.MODEL)
					|| "GT-I9508".equals(Build.MODEL)
					|| "GT-I9502".equals(Build.MODEL)
					|| "GT-I9500".equals(Build.MODEL)
					|| "GT-N7102".equals(Build.MODEL)
					|| "GT-N7108".equals(Build.MODEL)
					|| "GT-N719".equals(Build.MODEL)
					|| "GT-N8000".equals(Build.MODEL)
					|| "GT-N7100".equals(Build.MODEL)
					|| "GT-N9006".equals(Build.MODEL)
					|| "GT-N9008".equals(Build.MODEL)
					|| "GT-N9009".equals(Build.MODEL)
					|| "GT-N9002".equals(Build.MODEL)
					|| "GT-I9000".equals(Build.MODEL)
					|| "GT-I9200".equals(Build.MODEL)
					|| "GT-I9152".equals(Build.MODEL)
					|| "GT-I9003".equals(Build.MODEL)
					|| "GT-I9208".equals(Build.MODEL)
					|| "GT-I9158".equals(Build.MODEL)
					|| "GT-I9502".equals(Build.MODEL)
					|| "GT-I9508".equals(Build.MODEL)) {
				Configuration.hwScreen = "SP";
			} else {
				Configuration.hwScreen = Util.judgeHWScreen(context);
			}
			SharedPreferences.Editor editor = Configuration.sharedPreferences.edit();
			editor.putString("hwScreen", Configuration.hwScreen);
			editor.commit();
		}
	}

	/**
	 * Started once from initView; it always posts a message, with a null bitmap when the ad list
	 * is null or empty or the download fails.
	 */
	public class timeThread extends Thread {
		Bitmap bitmap = null;
		
		@Override
		public void run() {
			// The data fetch and the download run here to keep them off the UI thread.
			adsList = DataFetcher.getAds(WelcomeActivity.this, "starting");
			if (adsList != null && adsList.size() != 0) {
				bitmap = downloadAdsPic(adsList.get(0).getAdsPicUrl());
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = bitmap;
			adsHandler.sendMessage(msg);
		}

	}

}
