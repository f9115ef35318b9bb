/*
 * Callback that receives the position of the view that was switched to.
 */
package com.torberio.wallpaper;

public interface OnViewChangeListener{
	public void OnViewChange(int position);
}
