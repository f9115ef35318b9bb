package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng auto-update SDK: asks no server and always answers that the app is up to date.
 */
public class UmengUpdateAgent {

	public static void update(Context context, UmengUpdateListener listener) {
		if (listener != null) {
			listener.onUpdateReturned(false);
		}
	}
}
