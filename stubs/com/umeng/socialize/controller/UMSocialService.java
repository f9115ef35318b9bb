package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.LoginAccount;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Stand-in for the Umeng social sign-in service: no server; login(...) signs in a local account of the
 * chosen platform, and getUserInfo(...) answers it (a user without account before any login).
 */
public class UMSocialService {
	/** The picture each signed-in account gets: a setting, pointed at a server on this machine by whoever starts the app. */
	public static String avatarUrl = "http://127.0.0.1/avatar.png";

	private final Config config = new Config();
	private SocializeUser user;

	public Config getConfig() {
		return config;
	}

	public void login(Context context, SHARE_MEDIA platform, SocializeListeners.FetchUserListener listener) {
		listener.onStart();
		SocializeUser signedIn = new SocializeUser();
		signedIn.mLoginAccount = new LoginAccount(platform == SHARE_MEDIA.SINA ? "微博用户" : "QQ用户",
				avatarUrl, String.valueOf(10001 + platform.ordinal()));
		signedIn.mDefaultPlatform = platform;
		user = signedIn;
		listener.onComplete(200, user);
	}

	public void getUserInfo(Context context, SocializeListeners.FetchUserListener listener) {
		listener.onStart();
		listener.onComplete(200, user != null ? user : new SocializeUser());
	}

	/** Settings of the service; no single-sign-on handler is ever registered. */
	public static class Config {
		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}
	}
}
