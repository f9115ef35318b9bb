/*
 * Adds touch gestures to the zoomable image base view. Events reach the gesture detector unless
 * the isScoller flag is set. One-finger drags pan the image, and fast flings jump by half the drag
 * distance. A confirmed single tap is broadcast to the app with the SingleTap action. On finger
 * lift, a scale below 1 is snapped back to 1. onTouchEvent always returns true, so the view keeps
 * receiving the whole gesture.
 */
package com.torberio.wallpaper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CutImageViewTouch extends ImageViewTouchBase {

    public static int mDoubleTapDirection;
    boolean isDoubleTap = false;
    protected GestureListener mGestureListener;
    protected GestureDetector mGestureDetector;
    protected int mTouchSlop;
    protected float mScaleFactor;
    protected float mCurrentScaleFactor;

    /**
     * Action string of the broadcast sent on a confirmed single tap.
     */
    public static String SingleTap = "com.torberio.wallpaper.SingleTapReceiver";
    private boolean isScoller;
    private Context mContext;

    public CutImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void init() {
        super.init();
        mTouchSlop = ViewConfiguration.getTouchSlop();
        mGestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        mCurrentScaleFactor = 1f;
        mDoubleTapDirection = -1;
    }

    @Override
    public RectF getBitmapRect() {
        return super.getBitmapRect();
    }

    @SuppressLint("Override")
    public RotateBitmap getDisplay_2() {
        return super.getRotateBitmap();
    }

    @Override
    public void setImageRotateBitmapReset(RotateBitmap bitmap, boolean reset) {
        super.setImageRotateBitmapReset(bitmap, reset);
        // Recomputed on each new bitmap as one eighth of that bitmap's maximum zoom.
        mScaleFactor = getMaxZoom() / 8f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While isScoller is true, gestures are not detected, but the snap-back on lift still
        // runs.
        if (!isScoller) {
            mGestureDetector.onTouchEvent(event);
        }

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        // 抬起时缩放小于1则恢复原大小
            case MotionEvent.ACTION_UP:
                if (getScale() < 1f) {
                    // Restores scale 1 with a duration argument of 50 if a pinch left the image
                    // smaller than the view fit.
                    zoomTo(1f, 50);
                }
                break;
        }
        return true;
    }

    /**
     * 处理双击、单击、滑动和快速滑动手势
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            getScale();
            invalidate();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Intent intent = new Intent(SingleTap);
            mContext.sendBroadcast(intent);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returns false for multi-touch or missing events, so pinches do not also pan.
            if (e1 == null || e2 == null) {
                return false;
            }
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            }
            // GestureDetector gives distance as previous minus current position, so negating it
            // moves the image with the finger.
            scrollBy(-distanceX, -distanceY);
            invalidate();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            }

            final float diffX = e2.getX() - e1.getX();
            final float diffY = e2.getY() - e1.getY();
            // Only flings faster than 2000 on either axis move the image. Example: a 400 px drag
            // to the right shifts the image 200 px over a duration of 300.
            if (Math.abs(velocityX) > 2000 || Math.abs(velocityY) > 2000) {
                scrollBy(diffX / 2, diffY / 2, 300);
                invalidate();
            }
            return false;
        }
    }

    public boolean isScoller() {
        return isScoller;
    }

    public void setScoller(boolean isScoller) {
        this.isScoller = isScoller;
    }
}
