/*
 * Callback through which LeftFragment hands a clicked menu position to whatever switches the
 * displayed fragment.
 */
package com.torberio.wallpaper.fragment;

/**
 * 更改 前后fragmnet
 * 
 * 
 */
public interface IChangeFragment {
	public void changeFragment(int flag);
}
