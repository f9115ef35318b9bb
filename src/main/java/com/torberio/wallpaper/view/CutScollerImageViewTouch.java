/*
 * Extends ImageViewTouchBase with touch state set up in init and a scale factor reset to one
 * eighth of the maximum zoom each time a bitmap is set; getBitmapRect and getDisplay_2 pass the
 * base class values through.
 */
package com.torberio.wallpaper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ViewConfiguration;

@SuppressWarnings("deprecation")
public class CutScollerImageViewTouch extends ImageViewTouchBase
{
	public static String SingleTap="com.torberio.wallpaper.SingleTapReceiver";
	protected GestureDetector mGestureDetector;
	protected int mTouchSlop;
	protected float mScaleFactor;
	protected float mCurrentScaleFactor;
	private float startDrawX = 0;
	/**
	 * Static, so all instances share it and each init call resets it to -1.
	 */
	public static int mDoubleTapDirection;
	boolean isDoubleTap=false;
	private Context mContext;

	public CutScollerImageViewTouch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext=context;
	}

	@Override
	protected void init()
	{
		super.init();
		// Uses the static, deprecated getTouchSlop, which the class-level deprecation suppression
		// covers.
		mTouchSlop = ViewConfiguration.getTouchSlop();
		mCurrentScaleFactor = 1f;
		mDoubleTapDirection = -1;
	}
	
	@Override
	public RectF getBitmapRect()
	{
		return super.getBitmapRect();
	}

	@SuppressLint("Override")
	public RotateBitmap getDisplay_2()
	{
		return super.getRotateBitmap();
	}
	
	@Override
	public void setImageRotateBitmapReset(RotateBitmap bitmap, boolean reset)
	{
		super.setImageRotateBitmapReset(bitmap, reset);
		// Read after the base call has set the bitmap; e.g. a maximum zoom of 4 gives 0.5.
		mScaleFactor = getMaxZoom() / 8;
	}
}
