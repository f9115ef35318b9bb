/*
 * Claims the gesture from its parent as soon as a finger goes down. An up within touch slop of the
 * down point counts as a tap and goes to HomePageView.bannerOnClick. Every event still reaches
 * ViewPager, so swiping works as usual.
 */
package com.torberio.wallpaper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 首页广告条的 ViewPager：按下时不让外层 ViewPager 抢走横向滑动；
 * 点一下（没有滑动）就打开当前广告，见 HomePageView.bannerOnClick。
 */
public class MyViewPager extends ViewPager {

	private float downX;
	private float downY;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Lasts until the gesture ends. Without it the parent could intercept a horizontal
			// swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Both axes must stay under the slop, so a swipe never counts as a tap.
			if (Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop) {
				HomePageView.bannerOnClick(getContext());
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
