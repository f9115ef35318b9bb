/*
 * Shake-to-discover screen: a device shake, or a tap handled by linshi, fetches images on a
 * background thread and shows the first one. Sound and vibration switches are loaded from the
 * "user" preferences and saved back whenever they change. The isShake flag lets only one request
 * run at a time: a trigger sets it, and the handler clears it after the worker thread reports
 * success or failure. On success the handler shows the first thumbnail, makes it clickable through
 * Util, plays the split animation and dismisses the shared progress dialog. Shake detection is
 * stopped in onStop and started again in onRestart.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.data.SoundPlay;
import com.torberio.wallpaper.tools.GetAppInfo;
import com.torberio.wallpaper.tools.ShakeListener;
import com.torberio.wallpaper.tools.ShakeListener.OnShakeListener;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.tools.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShakeActivity extends Activity{
	/**
	 * Id under which the refresh sound is loaded in onCreate and later played on each trigger.
	 */
	public static final int ID_SOUND_REFRESH = 1;
	public static final int ID_SOUND_LOSE = 2;
	private Vibrator mVibrator;
	private ShakeListener mShakeListener = null;
	private ImageView shakeImage;
	private ToggleButton soundTButton;
	private ToggleButton shakeTButton;
	private SharedPreferences sharedPreferences;
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private SoundPlay soundPlay = null;
	private ImageLoader imageLoader;
	private boolean sound;
	private boolean shake;
	private Handler handler;
	/**
	 * Replaced by the worker thread in sendShakeData and read by the handler only after a success
	 * message.
	 */
	private List<ImageDetail> allDetailList = new ArrayList<ImageDetail>();
	/**
	 * Message codes for the handler: 0 means images arrived and 1 means the fetch returned
	 * nothing.
	 */
	private int success = 0;
	private int failed = 1;
	/**
	 * Stays true from a trigger until the handler runs, so shakes or taps made during a request
	 * are ignored.
	 */
	private boolean isShake = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		soundPlay = new SoundPlay();
		soundPlay.initSounds(this);
		soundPlay.loadSfx(this, R.raw.item1, ID_SOUND_REFRESH);
		imageLoader = new ImageLoader(ShakeActivity.this,Assistant.smallImageCacheFile);
		imageLoader.clearCache();
		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
		shakeImage = (ImageView) findViewById(R.id.shakeBg);
		soundTButton = (ToggleButton) findViewById(R.id.shake_soundTButton);
		shakeTButton = (ToggleButton) findViewById(R.id.shake_shakeTButton);
		sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		// Both switches default to on when nothing has been saved yet.
		sound = sharedPreferences.getBoolean("sound", true);
		shake = sharedPreferences.getBoolean("shake", true);
		if (sound){
			soundTButton.setChecked(true);
			soundTButton.setBackgroundResource(R.drawable.shake_sound_on);
		}else{
			soundTButton.setChecked(false);
			soundTButton.setBackgroundResource(R.drawable.shake_sound_off);
		}
		if (shake) {
			shakeTButton.setChecked(true);
			shakeTButton.setBackgroundResource(R.drawable.shake_shake_on);
		} else {
			shakeTButton.setChecked(false);
			shakeTButton.setBackgroundResource(R.drawable.shake_shake_off);
		}
		//声音开关
		soundTButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					sound = true;
					soundTButton.setBackgroundResource(R.drawable.shake_sound_on);
				} else {
					sound = false;
					soundTButton.setBackgroundResource(R.drawable.shake_sound_off);
				}
				// isChecked already equals sound here, so this call changes nothing and
				// CompoundButton does not fire the listener again.
				soundTButton.setChecked(sound);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("sound", sound);
				editor.commit();
			}
		});
		//震动开关
		shakeTButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					shake = true;
					shakeTButton.setBackgroundResource(R.drawable.shake_shake_on);
				} else {
					shake = false;
					shakeTButton.setBackgroundResource(R.drawable.shake_shake_off);
				}
				shakeTButton.setChecked(shake);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("shake", shake);
				editor.commit();
			}
		});
		mShakeListener = new ShakeListener(ShakeActivity.this);
		mShakeListener.setOnShakeListener(new OnShakeListener() {
			@Override
			public void onShake() {
				if (!isShake) {
					isShake = true;
					if (shake){
						startVibrato();
					}
					if (sound){
						soundPlay.play(ID_SOUND_REFRESH, 0);
					}
					sendShakeData();
				}
			}
		});
		// Created without a Looper argument, so it is bound to the main thread that runs onCreate,
		// and handleMessage may touch views.
		handler = new Handler() {
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				if (msg.what == success) {
					// Only element 0 is shown; a success message is sent only when the list has at
					// least one entry.
					imageLoader.DisplayImage(allDetailList.get(0).getThumbnailUrl(), shakeImage, false, false, ShakeActivity.this, false);
					Util.setImageClickEvent(ShakeActivity.this, "2018",
							allDetailList, 0, shakeImage, allDetailList.get(0).getImageId(),
							"2018", "category", null, null);
					startAnim();	
					isShake = false;
				}else{
					isShake = false;
					Toast.makeText(ShakeActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
				}
				// Runs on both outcomes: any progress dialog held in Util.pd is dismissed and the
				// reference is cleared.
				if (Util.pd !=null) {
					Util.pd.dismiss();
				}
				Util.pd = null;
			}
		};
	}
	//开关动画
	public void startAnim() {
		// Only slideUp and slideDown are added to the sets, so each half moves half its own height
		// apart over 1000 ms and fillAfter holds it there. For example, a 400 px tall upper half
		// ends 200 px higher.
		AnimationSet upAnimation = new AnimationSet(true);
		upAnimation.setFillAfter(true);
		TranslateAnimation slideUp = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		slideUp.setDuration(1000);
		TranslateAnimation slideUpBack = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		slideUpBack.setDuration(1000);
		slideUpBack.setStartOffset(1000);
		upAnimation.addAnimation(slideUp);
		mImgUp.startAnimation(upAnimation);

		AnimationSet downAnimation = new AnimationSet(true);
		downAnimation.setFillAfter(true);
		TranslateAnimation slideDown = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		slideDown.setDuration(1000);
		TranslateAnimation slideDownBack = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		slideDownBack.setDuration(1000);
		slideDownBack.setStartOffset(1000);
		downAnimation.addAnimation(slideDown);
		mImgDn.startAnimation(downAnimation);
	}
	//震动
	public void startVibrato() {
		// In a Vibrator pattern the first value is a delay: wait 500 ms, vibrate 200, wait 500,
		// vibrate 200; -1 plays it once.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}
	//点击模拟
	public void linshi(View v) {
		// Follows the same guarded path as onShake, so a tap starts a request exactly as a shake
		// does.
		if (!isShake) {
			isShake = true;
			if (shake){
				startVibrato();
			}
			if (sound){
				soundPlay.play(ID_SOUND_REFRESH, 0);
			}
			sendShakeData();
		}
	}
	//返回按钮点击事件
	public void backClick(View v) {
		onBackPressed();
	}
	/**
	 * 发生网络请求
	 */
	public void sendShakeData() {
		StatUtils.shakeChanged(this,"在线摇一摇");
		Util.showProgressDialog(this, "正在请求数据…");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The tag is reduced: "zh_CN" becomes "zh", anything containing "en" such as
				// "en_US" becomes "en", and other tags like "fr_FR" are sent unchanged.
				String lan=Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
				if (lan.equals("zh_CN")) {
					lan="zh";
				}else if(lan.contains("en")){
					lan="en";
				}
				allDetailList = new ArrayList<ImageDetail>();
				int versionCode = GetAppInfo.getVersionCode(ShakeActivity.this);
				String channel = GetAppInfo.getAppKey(ShakeActivity.this);
				// This network call runs on the worker thread; a null or empty result sends the
				// failed code.
				allDetailList = DataFetcher.getSearchImages(0, 10000, lan, "", versionCode, channel, "search", ShakeActivity.this);
				if (allDetailList != null && allDetailList.size() > 0) {
					Message msg = handler.obtainMessage();
					msg.what = success;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(failed);
				}
			}
		}).start();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// onRestart runs only after onStop, so detection is stopped whenever the screen is hidden
		// and started again when it returns.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if (mShakeListener != null) {
			mShakeListener.start();
		}
	}
	@Override
	protected void onPause() {
		// Umeng session tracking needs onPause and onResume to be called as a pair on every
		// screen.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
