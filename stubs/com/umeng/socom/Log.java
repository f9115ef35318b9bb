package com.umeng.socom;

/**
 * Stand-in for the Umeng social SDK's log helper: writes to android.util.Log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
