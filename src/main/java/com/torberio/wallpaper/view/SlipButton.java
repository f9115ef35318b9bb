/*
 * Draws an on/off switch from three resource bitmaps: the on background, the off background and a
 * knob. A touch sequence sets onSlip and records downX and nowX so onDraw can follow the finger.
 * On release, a short movement toggles the state and a longer one takes the side where the finger
 * ended. The listener hears only a real change.
 */
package com.torberio.wallpaper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torberio.wallpaper.R;

/**
 * 滑动开关: 点击或拖动滑块切换状态, 状态被用户改变时通知OnChangedListener. setCheck只改变显示, 不通知监听.
 */
public class SlipButton extends View {

	private boolean nowChoose = false;// 当前状态
	private boolean onSlip = false;// 是否正在拖动
	private float downX, nowX;
	private Bitmap bg_on, bg_off, slip_btn;
	private Paint paint = new Paint();
	private OnChangedListener onChangedListener;

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.split_left_1);
		bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.split_right_1);
		slip_btn = BitmapFactory.decodeResource(getResources(), R.drawable.split_1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored and the size is always the on bitmap's size. The off
		// bitmap is drawn at the same origin, unscaled.
		setMeasuredDimension(bg_on.getWidth(), bg_on.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x;
		if (onSlip) {
			// The knob's centre follows the finger, clamped to the track. For example, with a
			// 100px track, a 40px knob and the finger at 90: min(60, 70) = 60.
			x = Math.max(0, Math.min(bg_on.getWidth() - slip_btn.getWidth(), nowX - slip_btn.getWidth() / 2));
		} else {
			x = nowChoose ? bg_on.getWidth() - slip_btn.getWidth() : 0;
		}
		// During a drag the background flips at the track's midpoint, before nowChoose itself
		// changes on release.
		boolean on = onSlip ? nowX >= bg_on.getWidth() / 2 : nowChoose;
		canvas.drawBitmap(on ? bg_on : bg_off, 0, 0, paint);
		canvas.drawBitmap(slip_btn, x, 0, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = nowX = event.getX();
			onSlip = true;
			break;
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			nowX = event.getX();
			onSlip = false;
			boolean lastChoose = nowChoose;
			// A press that moved less than half the knob's width counts as a tap. With a 40px
			// knob, moving 15px toggles, while moving 25px sets the state by side.
			if (Math.abs(nowX - downX) < slip_btn.getWidth() / 2) {
				nowChoose = !nowChoose;// 点击切换
			} else {
				nowChoose = nowX >= bg_on.getWidth() / 2;// 拖动到哪一边就是哪个状态
			}
			// Compared with the state before this release, so a drag that ends on the side it
			// started from fires nothing.
			if (onChangedListener != null && lastChoose != nowChoose) {
				onChangedListener.OnChanged(nowChoose);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel leaves nowChoose unchanged; the invalidate below snaps the knob back to
			// that state.
			onSlip = false;
			break;
		}
		invalidate();
		// Returning true for every action keeps the gesture's later MOVE and UP events coming to
		// this view.
		return true;
	}

	/**
	 * 设置开关状态, 不通知监听
	 */
	public void setCheck(boolean isChecked) {
		nowChoose = isChecked;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener l) {
		onChangedListener = l;
	}

	public interface OnChangedListener {
		abstract void OnChanged(boolean checkState);
	}
}
