/*
 * Runs the splash screen. onCreate initializes the SDKs and the database table, records the screen
 * width, and on first launch creates a marker file on external storage. It then registers with
 * WeChat and logs launch details: whether the launch came from the daily notification, the network
 * type, Wi-Fi RSSI, operator name, and GSM signal strength. onResume checks external storage; if
 * it is unmounted, a dialog lets the user only exit. Otherwise, after one second it opens
 * MainActivity, or on first run adds two shortcuts and opens IntroduceStartActivity. The signal
 * listener is registered in onCreate and unregistered in onPause.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.cynotro.tools.client.newlog.Logger;
import com.cynotro.tools.client.newlog.NameValuePair;
import com.cynotro.tools.client.utils.NetworkTools;
import com.torberio.wallpaper.sqlite.MysqliteUtils;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.Util;
import com.lmono.psdk.Initial;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends Activity {
	ImageView startIv;
	TelephonyManager telephonyManager;
	MyPhoneStateListener phoneStateListener;
	private IWXAPI api;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Initial.init(this);
		ShareSDK.initSDK(this);
		WelcomeActivity.getHW(this);
		MysqliteUtils.setTable(this);
		// The width is stored in the static Configuration field so that other code can read it
		// without a Context.
		Configuration.screenWidth = Util.getWindowWidth(this);
		// The first-launch flag is cleared even if createNewFile throws, so the marker file is
		// attempted on the first launch only. An IOException is just printed.
		if (MySharedPreferencesEdit.getInstance(this).isFirstLauncher()) {
			File notificationStateFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), ".DailyNotificationState");
			if (!notificationStateFile.exists()) {
				try {
					notificationStateFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			MySharedPreferencesEdit.getInstance(this).setFirstLauncher(false);
		}
		
		setContentView(R.layout.start);
		startIv=(ImageView)findViewById(R.id.startIv);
		// Any default language other than Chinese, for example "en" or "fr", swaps in the English
		// splash background. "zh" keeps the layout's own image.
		if(!Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())){
			startIv.setBackgroundResource(R.drawable.start_bg_en);
		}
		
		// The same app id is passed to createWXAPI and registerApp; registration needs the API
		// object created first.
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");

		
		// 在日志收集系统中,记录闪屏界面是否从每日推送中打开进来的
		XMApplication application = (XMApplication) getApplication();
		// Extras are null when the activity is started without any. When "dailyNotificationClick"
		// is absent, getBoolean returns false and nothing is logged.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			boolean dailyNotificationClick = bundle
					.getBoolean("dailyNotificationClick");
			if (dailyNotificationClick) {
				Logger.log(this, new NameValuePair("dailyNotificationClick", "1"));
				MobclickAgent.onEvent(this,"dailyNotificationClick");
			}
		}

		
		phoneStateListener = new MyPhoneStateListener() ;
		telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		// From here until onPause, each change in signal strength makes the listener log a
		// sim_strength entry.
		telephonyManager.listen(phoneStateListener, MyPhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		
		// Network fields are logged only when a connection exists, so getActiveNetworkInfo is read
		// only in that case.
		if (NetworkTools.isNetworkConnected(this)) {
			// 字段:网络模式
			ConnectivityManager conn = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNet = conn.getActiveNetworkInfo();
			// net_mode is the numeric ConnectivityManager type constant, for example 1 for
			// TYPE_WIFI and 0 for TYPE_MOBILE.
			Logger.log(this, new NameValuePair("net_mode", "" + activeNet.getType()));

			// 字段:Wi-Fi信号强度
			if (activeNet.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager mWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
				WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
				// The RSSI value is in dBm and is logged as a string.
				int rssi = mWifiInfo.getRssi();
				Logger.log(this, new NameValuePair("wifi_strength", rssi + ""));
			}
			
			
			// 字段:运营商
			TelephonyManager mTelephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			Logger.log(this, new NameValuePair("operator", mTelephonyManager.getNetworkOperatorName()));
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);

		
		//检测外置存储器状态
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// On this branch no timer is scheduled, so the app never moves past the splash screen.
			// The exit button only finishes this activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.error);
			builder.setMessage(R.string.no_sdcard);

			builder.setNegativeButton(R.string.exit,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							StartActivity.this.finish();
						}
					});

			builder.show();

		} else {
			// The Timer runs the task once, on its own background thread, after 1000 ms.
			// startActivity and finish are called from that thread.
			Timer timer = new Timer();
			
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					SharedPreferences sp = getSharedPreferences("isfirst",Context.MODE_PRIVATE);
					// An absent key reads as false, so a fresh install takes the
					// shortcut-and-introduction path. IntroduceStartActivity writes the key.
					if (sp.getBoolean("isFirst", false)==true) {
						Intent intent = new Intent(StartActivity.this,MainActivity.class);
						startActivity(intent);	
						StartActivity.this.finish();
						return;
					}
					else {
						//在此增加个快捷菜单
						ShortcutActivity.addShortcut(StartActivity.this);
						//在此增加快速换壁纸菜单
						ShortcutActivity.addSwitchWallpaperShortcut(StartActivity.this);
						// The introduction screen replaces the splash screen, so finish removes
						// the splash from the back stack.
						Intent intent = new Intent(StartActivity.this,IntroduceStartActivity.class);
						startActivity(intent);
						StartActivity.this.finish();
					}
				}
			}, 1 * 1000);
		}
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		// LISTEN_NONE stops the signal-strength callbacks registered in onCreate.
		telephonyManager.listen(phoneStateListener, MyPhoneStateListener.LISTEN_NONE);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * This is an inner class so that its callback can pass StartActivity.this to Logger as the
	 * context.
	 */
	class MyPhoneStateListener extends PhoneStateListener{
		/*
		 * 得到 Gsm信号强度
		 */
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			Logger.log(StartActivity.this, new NameValuePair("sim_strength", signalStrength.getGsmSignalStrength() + ""));
		}
	}
}
