/*
 * Runs the app's main screen, a SlidingMenu with a left menu fragment and a center ChessFragment,
 * which init creates and initListener wires so the menu can be swiped open only from the grid's
 * first page. onCreate records the screen size into static fields and preferences, then starts a
 * background album fetch. The fetch result is posted to handler, and initSortArray sorts it into
 * level maps that feed the three shortcut entries. Most other methods are view click handlers that
 * open other activities with a slide-in transition. State is shared with LeftFragment and
 * Configuration through their static fields, which this class reads and writes directly.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socom.Log;
import com.torberio.wallpaper.bean.AlbumBean;
import com.torberio.wallpaper.bean.HottopicsListBean;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.data.cache.ImageCacheManager;
import com.torberio.wallpaper.fragment.ChessFragment;
import com.torberio.wallpaper.fragment.IChangeFragment;
import com.torberio.wallpaper.fragment.LeftFragment;
import com.torberio.wallpaper.slidingmenu.SlidingMenu;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.GetAppInfo;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.tools.Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements IChangeFragment {

	public static boolean isCanceledAds = false;

	private LeftFragment leftFragment;
	private ChessFragment chessFragment;

	/**
	 * Set by initScreenSize; static, so it holds the display of whichever activity called it last.
	 */
	public static Display display;

	/**
	 * Pixel size from DisplayMetrics, set in onCreate; static so other classes can read it without
	 * a reference to this activity.
	 */
	public static int width = 0;
	public static int height = 0;

	/**
	 * Size from Display.getWidth/getHeight, set by initScreenSize.
	 */
	public static int viewW = 0;
	public static int viewH = 0;

	/**
	 * Bundle handed to the last onCreate; null on a fresh start.
	 */
	public static Bundle state = null;

	public static List<HottopicsListBean> hotList = Collections.synchronizedList(new ArrayList<HottopicsListBean>());

	public static boolean wx = false;

	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press.
	 */
	private long mExitTime;
	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initScreenSize(MainActivity.this);
		setContentView(R.layout.main);
		state = savedInstanceState;
		// 获取屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// 初始化控件
		init();
		// getSortData creates its handler on this main thread, so the fetch result is handled
		// here, where views may be touched.
		getSortData();
		// init must run first, since it creates chessFragment and mSlidingMenu, which the listener
		// uses.
		initListener(chessFragment);
		Util.umengCheckUpdate(this,false);
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
		MobclickAgent.setDefaultReportPolicy(this, 4);
		MobclickAgent.onError(this);

		TelephonyManager mTelephonyMgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// Shared through Configuration; getDeviceId needs the phone-state permission and may
		// return null on devices without telephony.
		Configuration.myIMEI = mTelephonyMgr.getDeviceId();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		mSlidingMenu = ((SlidingMenu) findViewById(R.id.slidingMenu));
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(
				R.layout.left_frame, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(
				R.layout.center_frame, null));
		// Initial sliding state only; the page listener from initListener changes it as pages are
		// selected.
		mSlidingMenu.setCanSliding(Configuration.canSlideLeft);

		// 显示默认的Fragment
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// menu界面初始化第一个Fragment
		leftFragment = new LeftFragment();
		leftFragment.setChangeFragmentListener(this);
		transaction.replace(R.id.left_frame, leftFragment);

		// main界面初始化第二个Fragment
		chessFragment = new ChessFragment(MainActivity.this);
		transaction.replace(R.id.center_frame, chessFragment);

		// commit is asynchronous, so the fragments' views exist only after the transaction runs on
		// a later main-thread pass.
		transaction.commit();
	}

	/**
	 * Static so other screens can pass their own activity; the context must be an Activity, or the
	 * cast throws ClassCastException.
	 */
	public static void initScreenSize(Context context) {
		display = ((Activity) context).getWindowManager().getDefaultDisplay();
		MySharedPreferencesEdit.getInstance(context).setScreenWidth(
				display.getWidth());
		MySharedPreferencesEdit.getInstance(context).setScreenHeight(
				display.getHeight());
		viewH = display.getHeight();
		viewW = display.getWidth();
	}

	/**
	 * 每个fragment监听的事件不相同，那newOne.
	 * 
	 * @param fragment
	 */
	private void initListener(ChessFragment fragment) {
		fragment.setMyPageChangeListener(new ChessFragment.MyPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Sliding is on only on the first page, so a swipe there opens the menu; on every
				// other page it is off, so the swipe moves the pager instead.
				if (fragment.isFirst()) {
					// 第一页上的水平移动打开主界面的左侧菜单
					mSlidingMenu.setCanSliding(true);
				} else {
					if (fragment.isEnd()) {
						mSlidingMenu.setCanSliding(false);
					} else {
						mSlidingMenu.setCanSliding(false);
					}
				}
			}
		});
	}

	/**
	 * 显示左边菜单
	 */
	public void showLeft() {
		mSlidingMenu.showLeftView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs once per login: user is cleared below, so later restarts skip this block.
		if (Configuration.user != null
				&& Configuration.user.mLoginAccount != null) {
			Configuration.userName = Configuration.user.mLoginAccount
					.getUserName();
			LeftFragment.userNameText.setText(Configuration.userName);
			GetImageTask task = new GetImageTask();
			// Downloads the avatar off the main thread; GetImageTask puts it into
			// LeftFragment.userImage when it finishes.
			task.execute(Configuration.user.mLoginAccount.getAccountIconUrl());
			Configuration.user = null;
			Configuration.isLogin = true;
		}
	}

	@Override
	public void changeFragment(int id) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment = null;
		// Only id 0 builds a fragment; each new ChessFragment needs its own call to initListener,
		// because a listener is bound to one instance.
		switch (id) {
		case 0:
			fragment = new ChessFragment(MainActivity.this);
			initListener((ChessFragment) fragment);
			break;
		default:
			break;
		}
		transaction.replace(R.id.center_frame, fragment);
		transaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSocialService controller = UMServiceFactory
				.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(
				requestCode);
		// Null when requestCode does not belong to an SSO login, so other results pass through
		// untouched.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("", "#### ssoHandler.authorizeCallBack");
		}
	}

	private String statistics = null;

	public void onTuleClick(View view) {
		StatUtils.tuleClick(this);
		Intent intent = new Intent(this, CommunityActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "getpostings");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onSearchClick(View view) {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, SearchActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void onEnshrineClick(View view) {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, EnshrineActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private boolean isBishaSet = false;

	/**
	 * isBishaSet mirrors the shortcut section's visibility and starts false, so the first click
	 * shows it.
	 */
	public void onBishaClick(View view) {
		if (isBishaSet) {
			LeftFragment.bishatu_sort_layout.setVisibility(View.GONE);
			isBishaSet = false;
		} else {
			LeftFragment.bishatu_sort_layout.setVisibility(View.VISIBLE);
			isBishaSet = true;
		}

	}

	public String userName;

	/**
	 * Needs initSortArray to have run, so that shortcutAlbumList and firstShortcutId are set. "a" is 4 when
	 * level-2 children of the entry were collected and the list is passed along; otherwise it is 3
	 * with the id only.
	 */
	public void onBisha01(View view) {
		Intent intent = new Intent(this, ClassifyThridActivity.class);
		String name = shortcutAlbumList.get(0).getAlbumName();
		// An id is in levelTwoAlbumMap only if at least one level-2 album followed it in the
		// fetched list, so its sub-list can be sent along.
		if (levelTwoAlbumMap.containsKey(firstShortcutId)) {
			shortcutSubAlbumList = levelTwoAlbumMap.get(firstShortcutId);
			Bundle bundle = new Bundle();
			bundle.putSerializable("albumBeanList", (Serializable) shortcutSubAlbumList);
			bundle.putString("id", firstShortcutId);
			bundle.putString("name", name);
			bundle.putInt("a", 4);
			intent.putExtras(bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("id", firstShortcutId);
			bundle.putString("name", name);
			bundle.putInt("a", 3);
			intent.putExtras(bundle);
		}
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Same as onBisha01 for the second entry, secondShortcutId.
	 */
	public void onBisha02(View view) {
		Intent intent = new Intent(this, ClassifyThridActivity.class);
		// With a single shortcut entry, initSortArray hides this entry and leaves secondShortcutId
		// null.
		String name = shortcutAlbumList.get(1).getAlbumName();
		if (levelTwoAlbumMap.containsKey(secondShortcutId)) {
			shortcutSubAlbumList = levelTwoAlbumMap.get(secondShortcutId);
			Bundle bundle = new Bundle();
			bundle.putSerializable("albumBeanList", (Serializable) shortcutSubAlbumList);
			bundle.putString("id", secondShortcutId);
			bundle.putString("name", name);
			bundle.putInt("a", 4);
			intent.putExtras(bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("id", secondShortcutId);
			bundle.putString("name", name);
			bundle.putInt("a", 3);
			intent.putExtras(bundle);
		}
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Same as onBisha01 for the third entry, thirdShortcutId.
	 */
	public void onBisha03(View view) {
		Intent intent = new Intent(this, ClassifyThridActivity.class);
		// thirdShortcutId is set only when the shortcut list has more than two entries.
		String name = shortcutAlbumList.get(2).getAlbumName();
		if (levelTwoAlbumMap.containsKey(thirdShortcutId)) {
			shortcutSubAlbumList = levelTwoAlbumMap.get(thirdShortcutId);
			Bundle bundle = new Bundle();
			bundle.putSerializable("albumBeanList", (Serializable) shortcutSubAlbumList);
			bundle.putString("id", thirdShortcutId);
			bundle.putString("name", name);
			bundle.putInt("a", 4);
			intent.putExtras(bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("id", thirdShortcutId);
			bundle.putString("name", name);
			bundle.putInt("a", 3);
			intent.putExtras(bundle);
		}
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	// ==============================设置部分========================================//

	public void onSetClick(View view) {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, OtherSetActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void onHelpClick(View view) {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void onShakeClick(View view) {
		Intent intent = new Intent(this, ShakeActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void onFeedbackClick(View view) {
		UMFeedbackService.openUmengFeedbackSDK(this);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Message codes: 0 follows a cache clear, 2 a submission, and each shows its own toast.
	 */
	Handler clearHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(MainActivity.this, "瘦身完毕", Toast.LENGTH_SHORT).show();
			}else if(msg.what==2){
				Toast.makeText(MainActivity.this, "提交成功！",Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed for every message, whatever its what, and the shared
			// reference is cleared.
			if (Util.pd != null) {
				Util.pd.dismiss();
			}
			Util.pd = null;
		}
	};

	/**
	 * Both deletions run on the calling main thread before the message is queued, so the toast and
	 * the dismissal come only after the files are gone.
	 */
	public void onClearCacheClick(View view) {
		Util.showProgressDialog(this, "正在清除…");
		Message msg = new Message();
		ImageCacheManager.deleteBigImageCacheFiles();
		ImageCacheManager.deleteThumbnailCacheFiles();
		msg.what = 0;
		clearHandler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second press within 2000 ms exits; e.g. a press at 10000 with mExitTime 0 shows
			// the toast and stores 10000, and a press at 11500 gives 1500, so finish() runs.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
				// hasClickLeft comes from SlidingMenu; when it is false, the first press also
				// opens the left menu.
				if (!mSlidingMenu.hasClickLeft) {
					// 第一次按返回键时显示左侧菜单
					showLeft();
				}
			} else {
				// 两次按返回键,退出程序
				finish();
				// These statics outlive finish(), so they are reset to let a relaunch in the same
				// process start from the home defaults.
				Configuration.isPush = "home";
				Configuration.canSlideLeft = true;
				Configuration.tosted = true;
				PublishActivity.mDataList.clear();
				try {
					// Exceptions are printed and ignored, so the exit path still completes.
					Configuration.scheduledExecutorService.shutdown();
				} catch (Exception e) {
					e.printStackTrace();

				}

			}
			// Back is consumed in both branches, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Paired with onResume so MobclickAgent can time each visit to this screen.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Filled by initSortArray: topAlbumList holds the level-0 albums, levelOneAlbumMap maps a
	 * level-0 id to its level-1 children, and levelTwoAlbumMap maps a level-1 id to its level-2
	 * children.
	 */
	public List<AlbumBean> topAlbumList;
	public List<AlbumBean> shortcutAlbumList;
	public ArrayList<AlbumBean> levelOneAlbumList;
	public ArrayList<AlbumBean> levelTwoAlbumList;
	public List<AlbumBean> shortcutSubAlbumList;
	/**
	 * Replaced wholesale by the fetch thread with DataFetcher's result, and read on the main
	 * thread only after the success message arrives.
	 */
	private List<AlbumBean> albumBeanList = Collections
			.synchronizedList(new ArrayList<AlbumBean>());
	private HashMap<String, List<AlbumBean>> levelOneAlbumMap = new HashMap<String, List<AlbumBean>>();
	private HashMap<String, List<AlbumBean>> levelTwoAlbumMap = new HashMap<String, List<AlbumBean>>();
	/**
	 * Parent-id cursor for initSortArray: it holds the most recent level-0 or level-1 id, and
	 * children attach to it.
	 */
	public String id;
	public String firstShortcutId;
	public String secondShortcutId;
	public String thirdShortcutId;

	/**
	 * Message codes for handler: success triggers initSortArray, and failed hides the shortcut
	 * section.
	 */
	int success = 0;
	int failed = 1;
	Handler handler;

	private void getSortData() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Locale mapping: "zh_CN" becomes "zh", any value containing "en" (e.g. "en_US")
				// becomes "en", and others such as "fr_FR" are sent as they are.
				String lan = "zh";
				try {
					lan = Locale.getDefault().getLanguage() + "_"
							+ Locale.getDefault().getCountry();
					if (lan.equals("zh_CN")) {
						lan = "zh";
					} else if (lan.contains("en")) {
						lan = "en";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				int versionCode = GetAppInfo.getVersionCode(MainActivity.this);
				String channel = GetAppInfo.getAppKey(MainActivity.this);
				albumBeanList = DataFetcher.getAllAlbums(lan, versionCode,
						channel, MainActivity.this);
				// A null result and an empty result both count as failure.
				if (albumBeanList == null || albumBeanList.size() == 0) {
					handler.sendEmptyMessage(failed);
				} else {
					handler.sendEmptyMessage(success);
				}
			}

		});
		// Created on the main thread before the worker starts, so the worker never sees it null;
		// it is kept across calls.
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					if (msg.what == success) {
						initSortArray();
					} else {
						LeftFragment.bishatu_layout.setVisibility(View.GONE);
						LeftFragment.bishatu_sort_layout.setVisibility(View.GONE);
					}
				};
			};
		}
		thread.start();
	}

	/**
	 * Example: [A(0), B(1), C(2), D(2), E(1)] gives topAlbumList [A], levelOneAlbumMap {A: [B, E]}
	 * and levelTwoAlbumMap {B: [C, D]}; E gets no level-2 entry.
	 */
	private void initSortArray() {
		topAlbumList = new ArrayList<AlbumBean>();
		if (albumBeanList != null) {
			// Expects depth-first order, with each child listed after its parent, since a child is
			// filed under the most recent id of the level above.
			for (int i = 0; i < albumBeanList.size(); i++) {
				if (albumBeanList.get(i).getAlbumLevel() == 0) {
					topAlbumList.add(albumBeanList.get(i));
					id = albumBeanList.get(i).getAlbumId();
					levelOneAlbumList = new ArrayList<AlbumBean>();
				} else if (albumBeanList.get(i).getAlbumLevel() == 1) {
					levelOneAlbumList.add(albumBeanList.get(i));
					// The same list object is put again for each sibling, so the map entry grows
					// as siblings are added.
					levelOneAlbumMap.put(id, levelOneAlbumList);
					id = albumBeanList.get(i).getAlbumId();
					// Each level-1 album gets a fresh level-2 list, but one with no level-2
					// children never gets a map entry.
					levelTwoAlbumList = new ArrayList<AlbumBean>();
				} else if (albumBeanList.get(i).getAlbumLevel() == 2) {
					levelTwoAlbumList.add(albumBeanList.get(i));
					levelTwoAlbumMap.put(id, levelTwoAlbumList);
				}
			}
			// The shortcuts show the children of album "1410", up to three; entries without a
			// child are hidden.
			if (levelOneAlbumMap.containsKey("1410")) {
				shortcutAlbumList = levelOneAlbumMap.get("1410");
				// Example: children [X, Y] take the else branch, so X and Y are labelled, the
				// third entry is hidden and thirdShortcutId stays null.
				if (shortcutAlbumList.size() == 1) {
					String name1 = shortcutAlbumList.get(0).getAlbumName();
					firstShortcutId = shortcutAlbumList.get(0).getAlbumId();
					LeftFragment.bisha_01_textview.setText(name1);
					LeftFragment.bisha_02_textview.setVisibility(View.GONE);
					LeftFragment.bisha_03_textview.setVisibility(View.GONE);
				} else {
					String name1 = shortcutAlbumList.get(0).getAlbumName();
					LeftFragment.bisha_01_textview.setText(name1);
					String name2 = shortcutAlbumList.get(1).getAlbumName();
					LeftFragment.bisha_02_textview.setText(name2);
					if (shortcutAlbumList.size() > 2) {
						String name3 = shortcutAlbumList.get(2).getAlbumName();
						LeftFragment.bisha_03_textview.setText(name3);
						thirdShortcutId = shortcutAlbumList.get(2).getAlbumId();
					} else {
						LeftFragment.bisha_03_textview.setVisibility(View.GONE);
					}
					firstShortcutId = shortcutAlbumList.get(0).getAlbumId();
					secondShortcutId = shortcutAlbumList.get(1).getAlbumId();
				}

			} else {
				LeftFragment.bishatu_layout.setVisibility(View.GONE);
				LeftFragment.bishatu_sort_layout.setVisibility(View.GONE);
			}
		}

	}

	// ===============登录，个人中心=========================================//
	public void onLoginClick(View view) {
		// A logged-out user goes to login whatever view was clicked; once logged in, the view id
		// picks the destination, and an unmatched id does nothing.
		if (!Configuration.isLogin) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			if(view.getId()==R.id.collectRLayout){
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, HotTopicsImageViewActivity.class);
				// The uid is appended to an empty string to make the String extra.
				intent.putExtra("list_id", Configuration.uid + "");
				intent.putExtra("title", "我的收藏");
				intent.putExtra("isRank", true);
				startActivity(intent);
			}else if(view.getId()==R.id.dingyueFLayout){//订阅被点击
				// Opening subscriptions clears the update markers on both fragments.
				LeftFragment.updateImage.setVisibility(View.INVISIBLE);
				ChessFragment.updateImage.setVisibility(View.INVISIBLE);
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DingYueActivity.class);
				intent.putExtra("list_id", Configuration.uid + "");
				intent.putExtra("title", "我的订阅");
				intent.putExtra("isRank", true);
				startActivity(intent);
			}else if(view.getId()==R.id.left_userImage || view.getId()==R.id.left_userNameLLayout){
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, CenterActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	/***
	 * 异步加载数据：图片
	 * 
	 */
	class GetImageTask extends AsyncTask<String, Integer, String> {
		/**
		 * Task fields, shared by the two reads in doInBackground.
		 */
		URL url = null;
		InputStream is = null;

		@Override
		protected String doInBackground(String... params) {
			try {
				// params[0] is the avatar URL; it is fetched twice, once to decode into bitmap and
				// once to copy the raw bytes into the app-private file image.jpg, which each run
				// overwrites.
				url = new URL(params[0]);
				is = url.openStream();
				bitmap = BitmapFactory.decodeStream(is);
				// 使用BitmapFactory解析图片
				is.close();

				is = url.openStream();
				// 初始化输出流对象
				OutputStream os = openFileOutput("image.jpg",
						Context.MODE_PRIVATE);

				// 初始化图片读取的缓冲区
				byte buffer[] = new byte[1024];
				int bytesRead = -1;
				// read returns -1 at end of stream, and the > 0 test stops the copy there.
				while ((bytesRead = is.read(buffer)) > 0) {
					os.write(buffer, 0, bytesRead);
				}

				is.close(); // 关闭输入流

				os.close(); // 关闭输出流
			} catch (Exception e) {
				// Any failure is printed and swallowed; bitmap keeps its previous value, possibly
				// null, and onPostExecute still runs.
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the view can be set here; Configuration.bitmap makes the
			// image available to other screens.
			LeftFragment.userImage.setImageBitmap(bitmap);
			Configuration.bitmap = bitmap;
		}
	}

	/**
	 * Written by GetImageTask on its worker thread and read back in onPostExecute.
	 */
	public Bitmap bitmap = null;

}
