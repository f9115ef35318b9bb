/*
 * Turns a change in this layout's own height into a keyboard event for the single registered
 * listener: a shrink reports shown and a growth reports hidden. Every height change after the
 * first layout is reported this way.
 */
package com.torberio.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹起与隐藏的布局: the window shrinks when the soft keyboard shows and grows back when
 * it hides, so a change of this layout's height tells the keyboard's state.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
	public static final int KEYBOARD_STATE_HIDE = -2;
	/**
	 * Negative values, so they cannot be mistaken for a height. They are passed to
	 * onKeyboardStateChanged.
	 */
	public static final int KEYBOARD_STATE_SHOW = -3;

	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.onKeyboardStateChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 首次布局 (oldh 为 0) 不算
		if (onKeyboardStateChangedListener == null || oldh == 0 || h == oldh) {
			return;
		}
		// Example: a height going from 1800 to 1000 pixels reports KEYBOARD_STATE_SHOW, and going
		// back to 1800 reports KEYBOARD_STATE_HIDE.
		onKeyboardStateChangedListener.onKeyboardStateChanged(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
	}

	public interface IOnKeyboardStateChangedListener {
		public void onKeyboardStateChanged(int state);
	}
}
