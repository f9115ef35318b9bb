/*
 * Signs in through the Umeng social SDK with QQ Zone or Sina Weibo and copies the account into
 * static Configuration fields. Once a user arrives, a worker thread registers the login with the
 * app server through DataFetcher.sendLogin, stores the returned uid, sets it as the JPush alias,
 * and reloads the collected image and topic ids for that uid. The activity finishes without
 * waiting for that thread, so the uid and collections in Configuration change later, from another
 * thread.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.tools.Configuration;

import java.util.List;
import java.util.Set;

/**
 * 登录: QQ或新浪微博账号登录, 登录后向服务器注册得到uid, 并取回收藏和订阅.
 */
public class LoginActivity extends Activity {

	private UMSocialService umSocialService = UMServiceFactory
			.getUMSocialService("com.umeng.login", RequestType.SOCIAL);

	/**
	 * The alias result is not examined; this callback only serves as the argument setAlias
	 * requires.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		findViewById(R.id.login_qqImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second argument is the platform tag sent to the server and put in front of
				// the account id, as in qq plus the usid.
				login(SHARE_MEDIA.QZONE, "qq");
			}
		});
		findViewById(R.id.login_weiboImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(SHARE_MEDIA.SINA, "xlweibo");
			}
		});
	}

	private void login(SHARE_MEDIA media, final String platform) {
		umSocialService.login(this, media, new SocializeListeners.FetchUserListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, SocializeUser user) {
				// Without a user account, nothing is stored and the screen stays open for another
				// try.
				if (user == null || user.mLoginAccount == null) {
					return;
				}
				// MainActivity.onRestart把账号名和头像显示到左侧菜单
				Configuration.user = user;
				Configuration.userName = user.mLoginAccount.getUserName();
				Configuration.isLogin = true;
				// Copied into final locals because the thread below reads them after this callback
				// returns.
				final String icon = user.mLoginAccount.getAccountIconUrl();
				final String name = user.mLoginAccount.getUserName();
				final String usid = user.mLoginAccount.getUsid();
				// The application context outlives this activity, which finishes before the thread
				// completes.
				final Context context = getApplicationContext();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The account id sent is platform plus usid, so qq and 12345 give qq12345.
						// This network call stays off the main thread.
						String uid = DataFetcher.sendLogin(icon, name, "login",
								platform + usid, "", usid, platform, context);
						// A null or empty reply keeps the previous uid. Any other reply must be
						// numeric, because parseInt throws on anything else and ends the thread
						// before the collections are fetched.
						if (uid != null && uid.length() != 0) {
							JPushInterface.setAlias(context, uid, mAliasCallback);
							Configuration.uid = Integer.parseInt(uid);
							// Saves the uid under the key uid in the user preferences file. commit
							// writes synchronously, which only blocks this worker thread.
							SharedPreferences.Editor editor = context.getSharedPreferences(
									"user", Context.MODE_PRIVATE).edit();
							editor.putInt("uid", Configuration.uid);
							editor.commit();
						}
						// 收藏和订阅按新的uid取回
						List<String> collectIDs = DataFetcher.getCollectImageID(
								Configuration.uid, context);
						// A null result keeps the current list instead of clearing it.
						if (collectIDs != null) {
							Configuration.CollectIDList = collectIDs;
						}
						List<String> collectHotIDs = DataFetcher.getCollectHotID(
								Configuration.uid, context);
						if (collectHotIDs != null) {
							Configuration.CollectHotIDList = collectHotIDs;
						}
					}
				}).start();
				// Closes before the server replies; the uid and lists are filled in later by the
				// thread.
				finish();
			}
		});
	}
}
