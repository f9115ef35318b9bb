/*
 * Image view that zooms with pinch and double tap, pans when zoomed, and turns horizontal flings
 * into previous or next page requests. Each touch goes to three detectors: a scale detector for
 * pinches, a detector for double tap, single tap, scroll and fling, and a second detector that
 * handles page-change flings. The first gesture detector is skipped while a pinch is in progress.
 * The listeners share mCurrentScaleFactor, the static mDoubleTapDirection and isDoubleTap.
 * setHandler must be called before a page fling, and a confirmed single tap is broadcast under the
 * SingleTap action.
 */
package com.torberio.wallpaper.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
    /**
     * Lowest scale a pinch may reach; onTouchEvent snaps back to 1 when the finger lifts.
     */
    static final float MIN_ZOOM = 0.9f;
	public static String SingleTap="com.torberio.wallpaper.SingleTapReceiver";
    protected ScaleGestureDetector mScaleDetector;
    protected GestureDetector mGestureDetector;
   
    protected ScaleListener mScaleListener;
    protected GestureListener mGestureListener;
    protected ChangListener mChangListener;
    protected GestureDetector mChanGestureDetector;                        //手势检测
    protected int mTouchSlop;
    /**
     * Scale that the next pinch multiplies from; during a pinch only ScaleListener updates it.
     */
    protected float mCurrentScaleFactor;
    /**
     * Amount a double tap adds, set to one eighth of the maximum zoom when a bitmap is set.
     */
    protected float mScaleFactor;
    /**
     * 1 makes the next double tap zoom in from the current scale; -1 makes a zoomed view go back
     * to 1.
     */
    public static int mDoubleTapDirection;                                          //双击的方向

    /**
     * True between the down and up events of a second tap, so ChangListener ignores flings during
     * it.
     */
    boolean isDoubleTap =false;
    
    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext =context;
    }
    private Context mContext;
    @Override
    protected void init() {
        super.init();
        mTouchSlop =ViewConfiguration.getTouchSlop();
        mGestureListener =new GestureListener();
        mScaleListener =new ScaleListener();
        mChangListener =new ChangListener();
        mScaleDetector =new ScaleGestureDetector(getContext(), mScaleListener);
        mGestureDetector =new GestureDetector(getContext(), mGestureListener);
        mChanGestureDetector =new GestureDetector(getContext(), mChangListener);
        mCurrentScaleFactor =1f;
        mDoubleTapDirection =-1;
    }

    @Override
    public void setImageRotateBitmapReset(RotateBitmap bitmap, boolean reset) {
        super.setImageRotateBitmapReset(bitmap, reset);
        // For example, a maximum zoom of 4 gives a step of 0.5, so a double tap at scale 1 goes to
        // 1.5.
        mScaleFactor =getMaxZoom() / 8f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mChanGestureDetector.onTouchEvent(event);  
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event); 
        }
        int action =event.getAction();                //返回手势动作值
        switch (action&MotionEvent.ACTION_MASK) {             // 当移动容器 比 原始图片要 小的时候 ，还原最小，容器元素情况
        case MotionEvent.ACTION_UP:
            if (getScale() < 1f) {
                zoomTo(1f, 50f);
            }
            break;
        }
        // Always consumes the event, so this view receives the whole gesture.
        return true;
    }

    @Override
    protected void onZoom(float scale) {
        super.onZoom(scale);
        // Skipped during a pinch because onScale records the clamped scale itself.
        if (!mScaleDetector.isInProgress()) {
            mCurrentScaleFactor =scale;
        }
    }

    /**
     * 双击操作之后的评估方法
     */
    protected float onDoubleTapPost(float scale, float maxZoom) {
        // Alternates on repeated double taps starting at scale 1 with direction -1. The first tap
        // returns 1 + step and leaves direction -1; the next tap, now zoomed, sets direction 1 and
        // returns 1. After a pinch, which sets direction 1, a double tap zooms in further from the
        // current scale.
        if (mDoubleTapDirection ==1 || scale ==1f) {       // 未缩放时双击总是放大
            mDoubleTapDirection =-1;
            return scale +mScaleFactor;        //原始的scale + mScaleFactor
        }
        mDoubleTapDirection =1;
        return 1f;
    }
    private Handler mChangPageHandler;
    public void setHandler(Handler handler){
    	mChangPageHandler=handler;
    }
    /**
     * 缩放监听事件
     *
     */
    class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies the scale held at the last step by this step's factor, then clamps it.
            // For example, 2.0 times 1.1 gives 2.2, which becomes 2.0 if the maximum zoom is 2.
            float targetScale =mCurrentScaleFactor * detector.getScaleFactor();
            targetScale =Math.min(getMaxZoom(), Math.max(targetScale, MIN_ZOOM)); // 取最为适合的当前图形缩放
            zoomTo(targetScale, detector.getFocusX(), detector.getFocusY());
            mCurrentScaleFactor =Math.min(getMaxZoom(), Math.max(targetScale, MIN_ZOOM)); // 计算可操作的一个值
            // After a pinch, the next double tap zooms in rather than resetting.
            ImageViewTouch.mDoubleTapDirection =1;
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
    
    /**
     * 
    * @ClassName: GestureListener 
    * @Description: 用于处理缩放效果
     */

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float scale =getScale();
            float targetScale =onDoubleTapPost(scale, getMaxZoom());
            targetScale =Math.min(getMaxZoom(), Math.max(targetScale, MIN_ZOOM)); // 取最为适合的当前图形缩放
            mCurrentScaleFactor =targetScale;
     
            // Zooms around the tap point instead of the view's centre.
            zoomTo(targetScale, e.getX(), e.getY(), 200f);
            invalidate();
            return super.onDoubleTap(e);
        }
        public boolean onSingleTapConfirmed(MotionEvent e) {
        	// Called only once the tap is known not to start a double tap.
        	Intent intent =new Intent(SingleTap);
        	mContext.sendBroadcast(intent);
            return super.onSingleTapConfirmed(e);
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 ==null || e2 ==null) return false;
            if (e1.getPointerCount() >1 || e2.getPointerCount() >1) return false;
            if (mScaleDetector.isInProgress()) return false;
            // Panning only happens while zoomed; at scale 1 the drag is left for page flings.
            if (getScale() ==1f) return false;
            // The distances are the previous position minus the current one, so they are negated
            // to move the image with the finger.
            scrollBy(-distanceX, -distanceY);
            invalidate();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getPointerCount() >1 || e2.getPointerCount() >1) return false;
            if (mScaleDetector.isInProgress()) return false;
            float diffX =e2.getX() - e1.getX();
            float diffY =e2.getY() - e1.getY();
            // A fast fling on either axis, above 800 px per second, pans by half the finger's
            // travel.
            if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
                scrollBy(diffX / 2, diffY / 2, 300);
                invalidate();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    
    
    /**
     * 实现 手势滑动接口
    * @Description: 本类的作用在于使用手势进行 切换之前和之后的图片显示工作
     */
    class ChangListener extends GestureDetector.SimpleOnGestureListener{
    	@Override
    	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
    			float distanceY) {
    		
    		return super.onScroll(e1, e2, distanceX, distanceY);           //返回手势动作
    	}
    	@Override
    	public boolean onDoubleTapEvent(MotionEvent e) {        // 双击的按下与抬起都会到这里
    		
    		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isDoubleTap=true;
				break;
            case MotionEvent.ACTION_UP:
            	isDoubleTap=false;
				break;
			default:
				break;
			}
			return super.onDoubleTapEvent(e);
    	}

    	@Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    		if(!isDoubleTap){
    			// A rightward fling of more than 100 px sends 2 and a leftward one sends 1. When
    			// zoomed, it is sent only if the image edge on that side has been reached. The
    			// right-fling test right > width - 1 holds exactly when the bitmap's left is above
    			// -1, and the left-fling test needs the bitmap's right edge within the view width.
    			if (e2.getX() - e1.getX()> 100) {                 // 画图从中间往右边滑动
       		if(getScale()==1){
    				mChangPageHandler.sendMessage(Message.obtain(mChangPageHandler, 2));
    			}else{
    				if(getBitmapRect().right>getBitmapRect().width()-1){
    					mChangPageHandler.sendMessage(Message.obtain(mChangPageHandler, 2));
    				}
    			}
    		} else if (e2.getX() - e1.getX()< -100) {                 // 画图从右边切到中间
    			if(getScale()==1){
    				mChangPageHandler.sendMessage(Message.obtain(mChangPageHandler, 1));
    			}else{
    				if(getBitmapRect().right<getWidth()+1){
    					mChangPageHandler.sendMessage(Message.obtain(mChangPageHandler, 1));
    				}
    			}
    			
    		} 		
    		}
    		return super.onFling(e1, e2, velocityX, velocityY);
    	}
    }
}
