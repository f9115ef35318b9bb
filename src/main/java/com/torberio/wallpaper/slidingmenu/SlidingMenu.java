/*
 * Layers a left menu under a full-size center view in a FrameLayout and opens the menu by sliding
 * the center view right by the menu's width. onInterceptTouchEvent watches touches; once a
 * horizontal drag in an allowed direction starts, onTouchEvent moves the center view, and on
 * release it snaps open or closed. setLeftView and setCenterView must both be called before
 * sliding works.
 */
package com.torberio.wallpaper.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 两层的滑动菜单: 左侧菜单在下, 中间的视图在上, 中间视图向右滑开左侧菜单的宽度即露出菜单.
 */
public class SlidingMenu extends FrameLayout {

	private View mLeftView;
	private View mCenterView;
	private boolean canSliding = true;// 是否可以拖动打开左侧菜单
	public boolean hasClickLeft = false;// 左侧菜单是否打开

	private float mDownX;
	private float mDownY;
	private float mStartTranslation;
	private boolean mDragging = false;
	private int mTouchSlop;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLeftView(View view) {
		mLeftView = view;
		addView(view, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setCenterView(View view) {
		mCenterView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCanSliding(boolean canSliding) {
		this.canSliding = canSliding;
	}

	/**
	 * 显示或隐藏左侧菜单
	 */
	public void showLeftView() {
		smoothTo(!hasClickLeft);
	}

	/**
	 * 0 until the left view has been laid out, so opening before layout moves the center view by
	 * 0.
	 */
	private int getMenuWidth() {
		return mLeftView == null ? 0 : mLeftView.getWidth();
	}

	private void smoothTo(boolean open) {
		// Set at once, not when the 250 ms animation ends, so touches during the animation see the
		// new state.
		hasClickLeft = open;
		if (mCenterView != null) {
			mCenterView.animate().translationX(open ? getMenuWidth() : 0).setDuration(250);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mCenterView == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// Stops any running slide first so the translation read next is where the view
			// stopped.
			mCenterView.animate().cancel();
			// With a 300 px menu open, a down at x 350 lies on the center view and is intercepted,
			// while one at x 100 goes to the menu.
			mStartTranslation = mCenterView.getTranslationX();
			// 菜单打开时, 点在露出的中间视图上由这里处理(点击关闭菜单)
			return hasClickLeft && mDownX >= mStartTranslation;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// Right drags need canSliding; left drags count only when the menu was already at
			// least partly open.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
					&& ((dx > 0 && canSliding) || (dx < 0 && mStartTranslation > 0))) {
				mDragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCenterView == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop
					&& ((dx > 0 && canSliding) || (dx < 0 && mStartTranslation > 0))) {
				mDragging = true;
			}
			if (mDragging) {
				// Clamped to 0 through the menu width, e.g. start 0 and dx 120 with a 300 px menu
				// gives 120.
				float x = Math.max(0, Math.min(getMenuWidth(), mStartTranslation + dx));
				mCenterView.setTranslationX(x);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// Snaps open past half the width, using integer division, e.g. 120 against 150
				// closes.
				smoothTo(mCenterView.getTranslationX() > getMenuWidth() / 2);
			} else {
				// 点击露出的中间视图关闭菜单
				smoothTo(false);
			}
			mDragging = false;
			return true;
		default:
			return true;
		}
	}
}
