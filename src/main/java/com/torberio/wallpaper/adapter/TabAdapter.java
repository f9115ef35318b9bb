/*
 * Contract for producing the view of a tab at an index.
 */
package com.torberio.wallpaper.adapter;

import android.view.View;

public interface TabAdapter {
	
	/**
	 * 根据索引建立标志
	 * 
	 * @param position
	 */
	public View getView(int position);

}
