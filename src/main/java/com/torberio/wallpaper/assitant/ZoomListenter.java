/*
 * Drags a view by adding each move's change in raw coordinates to its translation; raw coordinates
 * are used because the view itself moves, which would shift view-relative ones.
 */
package com.torberio.wallpaper.assitant;

import android.view.MotionEvent;
import android.view.View;

/**
 * 单指拖动文字: moves the touched view with one finger, by the finger's travel since the last event.
 */
public class ZoomListenter implements View.OnTouchListener {
	private float lastX;
	private float lastY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// With two or more fingers the view stays put, but the last position is still updated
			// so lifting a finger causes no jump.
			if (event.getPointerCount() == 1) {
				v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
				v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
			}
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		}
		return true;
	}
}
