/*
 * On each broadcast it restarts ShakeToChangeWallpaperService if the saved service state is on,
 * then tries to post a daily-image notification. When the network is up, a worker thread fetches
 * the first daily image entry through DataFetcher and runs mHandler's code, which records today's
 * date, downloads the thumbnail into the sdcard cache and shows a MyNotification. When offline, a
 * Timer polls the connection every two seconds and runs the same steps inline once connected. The
 * attempt happens only when the stored date differs from today and the .DailyNotificationState
 * file exists.
 */
package com.torberio.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cynotro.tools.client.utils.NetworkTools;
import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.tools.GetAppInfo;
import com.torberio.wallpaper.assitant.Utils;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.bean.DailyImageBean;
import com.torberio.wallpaper.service.ShakeToChangeWallpaperService;
import com.torberio.wallpaper.view.MyNotification;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class UnlockReceiver extends BroadcastReceiver {

	/**
	 * mContext, dailyList and dateInt are written in onReceive or by the fetch thread and read
	 * later by mHandler, so they carry state between the two.
	 */
	Context mContext;

	List<DailyImageBean> dailyList;

	String lan;

	private File notificationStateFile;
	
	/**
	 * Encoded month-day of the current run; mHandler saves it as the last notification date before
	 * downloading the thumbnail.
	 */
	int dateInt = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Rebuilt on every broadcast; only the file's existence is checked, never its contents.
		notificationStateFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ".DailyNotificationState");

		boolean servicestate = MySharedPreferencesEdit.getInstance(context).getServiceState();
		if(servicestate){
			Intent serviceIntent=new Intent(context, ShakeToChangeWallpaperService.class);
			context.startService(serviceIntent);
		}
		
		mContext = context;

		if (NetworkTools.isNetworkConnected(context)) {
			// Language tag sent to DataFetcher: zh_CN becomes zh, any tag containing en becomes en
			// (en_US gives en), and other locales such as ja_JP are passed unchanged.
			lan = "zh";
			try{
				lan = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
				if (lan.equals("zh_CN")) {
					lan = "zh";
				} else if (lan.contains("en")) {
					lan = "en";
				}

				// The version code and app key are sent with the fetch; they are final so the
				// worker thread's Runnable can capture them.
				final int versionCode = GetAppInfo.getVersionCode(context);
				final String channel = GetAppInfo.getAppKey(context);
				
				// Month followed by a two-digit day: March 5 gives "3"+"0"+"5" = 305 and March 15
				// gives 315. Any value other than the stored date allows one notification per
				// day (also across the new year).
				Calendar cal = Calendar.getInstance();
				if (cal.get(Calendar.DATE) < 10) {
					dateInt = Integer.parseInt((cal.get(Calendar.MONTH) + 1) + "0"
							+ cal.get(Calendar.DATE));
				} else {
					dateInt = Integer.parseInt((cal.get(Calendar.MONTH) + 1) + ""
							+ cal.get(Calendar.DATE));
				}

				if (dateInt != MySharedPreferencesEdit.getInstance(mContext).getDailyNotificationDate() && notificationStateFile.exists()) {
					// The fetch runs off the receiving thread. mHandler's code then stores the date,
					// downloads the thumbnail and posts the notification on this same worker thread.
					new Thread(new Runnable() {

						@Override
						public void run() {

							// The result is kept in the field because mHandler reads only element
							// 0 of it.
							dailyList = DataFetcher.getDailyImages(lan, false, versionCode,
									channel, context, 0, 1);

							// Message.obtain() supplies an empty message; handleMessage ignores
							// its contents.
							mHandler.handleMessage(Message.obtain());
						}
					}).start();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		} else {
			// Offline path: the task runs at once and then every 2000 ms. Runs made while still
			// offline do nothing, and the first run made online cancels the timer in finally,
			// whether it succeeded or threw.
			Timer mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					

					if (NetworkTools.isNetworkConnected(context)){
						try{
							// These locals shadow the lan and dateInt fields, so this path never
							// touches the state mHandler reads.
							String lan = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
							if (lan.equals("zh_CN")) {
								lan = "zh";
							} else if (lan.contains("en")) {
								lan = "en";
							}
			
							final int versionCode = GetAppInfo.getVersionCode(context);
							final String channel = GetAppInfo.getAppKey(context);
							
							int dateInt;
							Calendar cal = Calendar.getInstance();
							if (cal.get(Calendar.DATE) < 10) {
								dateInt = Integer.parseInt((cal.get(Calendar.MONTH) + 1) + "0"
										+ cal.get(Calendar.DATE));
							} else {
								dateInt = Integer.parseInt((cal.get(Calendar.MONTH) + 1) + ""
										+ cal.get(Calendar.DATE));
							}
			
							if (dateInt != MySharedPreferencesEdit.getInstance(context).getDailyNotificationDate() && notificationStateFile.exists()) {
			
								List<DailyImageBean> list = DataFetcher.getDailyImages(lan, false, versionCode,
										channel, context, 0, 1);
			
								// An empty or null result throws here; the catch prints it and the
								// timer is still cancelled, so this broadcast makes no further
								// attempt.
								DailyImageBean imageBean = list.get(0);
			
								// The date is saved before the download, so a failed download
								// still counts as today's notification and is not attempted again
								// until the date changes.
								MySharedPreferencesEdit.getInstance(context).setDailyNotificationDate(dateInt);
			
								String descString = imageBean.getDesc();
								String date = imageBean.getMonth() + "/" + imageBean.getDay();
								URL url = new URL(imageBean.getMainImage().getThumbnailUrl());
			
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								// 30-second connect and read timeouts limit how long this run can
								// block the timer thread.
								conn.setConnectTimeout(30 * 1000);
								conn.setReadTimeout(30 * 1000);
								conn.setInstanceFollowRedirects(true);
								InputStream is = conn.getInputStream();
								// The cache path joins /sdcard, Assistant.smallImageCacheFile, the
								// image id and Assistant.dailyPageBigImageSize; an existing file
								// there is overwritten.
								String fileString = "/sdcard" + Assistant.smallImageCacheFile
										+ imageBean.getMainImage().getImageId() + Assistant.dailyPageBigImageSize;
			
								File f = new File(fileString);
								if (!f.exists()) {
									f.createNewFile();
								}
			
								OutputStream os = new FileOutputStream(f);
								Utils.CopyStream(is, os);
								os.close();
			
								// MyNotification receives the local file path, the description and
								// month/day text such as 3/5.
								MyNotification myNotification = new MyNotification(context, fileString,
										descString, date);
								myNotification.notif();
			
								// The analytics event is tagged with the encoded date, for example
								// 305.
								MobclickAgent.onEvent(context, "dailyNotification",
										dateInt + "");
							}
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							if (null != mTimer) {
								mTimer.cancel(); 
							}
						}
					}
				}
			}, 0, 2000);
		}
	}

	/**
	 * Handler() binds to the thread that creates the receiver; the fetch thread calls
	 * handleMessage directly, so the download runs on the fetch thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				
				// An empty result throws IndexOutOfBoundsException here, which the last catch
				// prints, so nothing is stored or shown.
				DailyImageBean imageBean = dailyList.get(0);
				
				// dateInt is the value computed in onReceive before the fetch thread started.
				MySharedPreferencesEdit.getInstance(mContext).setDailyNotificationDate(dateInt);

				String descString = imageBean.getDesc();
				String date = imageBean.getMonth() + "/" + imageBean.getDay();
				URL url = new URL(imageBean.getMainImage().getThumbnailUrl());

				// These are the same download steps as the timer path: 30-second timeouts,
				// redirects followed, and the body streamed into the cache file.
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
				conn.setInstanceFollowRedirects(true);
				InputStream is = conn.getInputStream();
				String fileString = "/sdcard" + Assistant.smallImageCacheFile
						+ imageBean.getMainImage().getImageId() + Assistant.dailyPageBigImageSize;

				File f = new File(fileString);
				if (!f.exists()) {
					f.createNewFile();
				}

				OutputStream os = new FileOutputStream(f);
				Utils.CopyStream(is, os);
				os.close();

				MyNotification myNotification = new MyNotification(mContext, fileString,
						descString, date);
				myNotification.notif();
				Log.d("MyLog","meiri--"+descString);
				
				MobclickAgent.onEvent(mContext, "dailyNotification",
						dateInt + "");
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {// also a failed fetch: dailyList is then null
				e.printStackTrace();
			}
		}
	};
}
