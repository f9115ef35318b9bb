package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SocializeUser;

/**
 * Stand-in for the Umeng social SDK's callbacks.
 */
public class SocializeListeners {

	public interface FetchUserListener {
		void onStart();

		void onComplete(int status, SocializeUser user);
	}
}
