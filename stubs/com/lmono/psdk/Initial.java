package com.lmono.psdk;

import android.content.Context;

/**
 * Stand-in for the unknown vendor SDK started by StartActivity: does nothing.
 */
public class Initial {

	public static void init(Context context) {
	}
}
