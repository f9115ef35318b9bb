package com.umeng.update;

/**
 * Stand-in for the Umeng auto-update SDK's result callback.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(boolean hasUpdate);
}
