/*
 * Shows a bitmap through two matrices. A base matrix is recomputed from the view and bitmap sizes,
 * and a supplementary matrix holds every zoom and pan; their product, kept in one reused display
 * matrix, becomes the image matrix. Each zoom or pan post-multiplies the supplementary matrix,
 * reapplies the product and calls center, which moves the image back so that on each axis it is
 * either centred or covers the view. The animated forms post Runnables on mHandler every 10 ms and
 * step the immediate forms. A bitmap set before the first layout is deferred to onLayout, which
 * also refits the base matrix on every layout.
 */
package com.torberio.wallpaper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 矩阵缩放平移的图片控件: base of ImageViewTouch, CutImageViewTouch and CutScollerImageViewTouch.
 * The base matrix fits the bitmap to the view's height and centres it (a wider image shows its
 * middle, the part a single screen shows); the user's zoom and pan sit in a second matrix, so
 * getScale() is 1 while nothing is zoomed. Pans and zooms never leave an empty edge where the
 * image could fill the view. Animated zooms and scrolls ease out with Cubic.
 */
public class ImageViewTouchBase extends ImageView {
	/**
	 * Holds only the fit of the bitmap to the view, never any user zoom. It is rebuilt when the
	 * bitmap or the view size changes.
	 */
	protected Matrix mBaseMatrix = new Matrix();
	/**
	 * The user's zoom and pan, applied after the base matrix. Resetting it to identity drops them.
	 */
	protected Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	/**
	 * The bitmap now shown, with its rotation. One instance is kept and its fields are updated in
	 * place.
	 */
	protected final RotateBitmap mBitmapDisplayed = new RotateBitmap(null, 0);
	protected Handler mHandler = new Handler();
	/**
	 * Upper bound used by zoomTo. setImageRotateBitmapReset recomputes it for each new bitmap.
	 */
	protected float mMaxZoom = 1f;
	/**
	 * Holds at most one pending load. A second call before layout overwrites the first.
	 */
	private Runnable mOnLayoutRunnable = null;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Runnable r = mOnLayoutRunnable;
		if (r != null) {
			// Cleared before running, so that if the run has to defer again, the new runnable it
			// stores is kept.
			mOnLayoutRunnable = null;
			r.run();
		}
		// On every layout the base matrix is refitted to the current size and the image is
		// re-centred. The user's zoom survives because it lives in mSuppMatrix.
		if (mBitmapDisplayed.getBitmap() != null) {
			getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
			setImageMatrix(getImageViewMatrix());
			center(true, true);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		// Keeps mBitmapDisplayed in step with the drawable, so passing null also clears it. The
		// stored rotation is left as it was.
		mBitmapDisplayed.setBitmap(bitmap);
	}

	public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
		setImageRotateBitmapReset(new RotateBitmap(bitmap, rotation), reset);
	}

	/**
	 * Shows the bitmap fitted to the view; reset also drops the user's zoom and pan. Before the
	 * first layout the view has no size, so the work waits for onLayout.
	 */
	public void setImageRotateBitmapReset(final RotateBitmap bitmap, final boolean reset) {
		// Before layout the view has no size, and fitting would give a zero scale.
		if (getWidth() <= 0) {
			mOnLayoutRunnable = new Runnable() {
				public void run() {
					setImageRotateBitmapReset(bitmap, reset);
				}
			};
			return;
		}
		// super.setImageBitmap is used here so that the rotation can be copied as well; the
		// override copies only the bitmap.
		if (bitmap.getBitmap() != null) {
			getProperBaseMatrix(bitmap, mBaseMatrix);
			super.setImageBitmap(bitmap.getBitmap());
			mBitmapDisplayed.setBitmap(bitmap.getBitmap());
			mBitmapDisplayed.setRotation(bitmap.getRotation());
		} else {
			// With no bitmap the base matrix returns to identity, and the override clears
			// mBitmapDisplayed.
			mBaseMatrix.reset();
			setImageBitmap(null);
		}
		if (reset) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
		// Computed last, because maxZoom reads the bitmap that was just stored.
		mMaxZoom = maxZoom();
	}

	public RotateBitmap getRotateBitmap() {
		return mBitmapDisplayed;
	}

	/** Drops the bitmap from the view and recycles it. */
	public void dispose() {
		// Read first, because setImageBitmap(null) also clears mBitmapDisplayed. Recycling only
		// after the view has dropped the bitmap keeps the view from drawing a recycled one.
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** 高度铺满, 水平居中 */
	protected void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
		// Uses the rotated height and width. Example: a 2160x1920 bitmap in a 1080x1920 view gives
		// scale 1 and a shift of (1080 - 2160) / 2 = -540, which shows the middle 1080 columns.
		float scale = (float) getHeight() / bitmap.getHeight();
		matrix.reset();
		matrix.postConcat(bitmap.getRotateMatrix());
		matrix.postScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, 0);
	}

	protected Matrix getImageViewMatrix() {
		// The same object is returned on every call, so a caller must not keep it across later
		// calls.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/** Four times the larger of the bitmap-to-view ratios, at least 1. */
	protected float maxZoom() {
		if (mBitmapDisplayed.getBitmap() == null) {
			return 1f;
		}
		// Example: a 2160x1920 bitmap in a 1080x1920 view gives ratios 2 and 1, so the limit is 8.
		// The floor of 1 keeps a small bitmap's limit from dropping below the unzoomed scale.
		float fw = (float) mBitmapDisplayed.getWidth() / getWidth();
		float fh = (float) mBitmapDisplayed.getHeight() / getHeight();
		return Math.max(1f, Math.max(fw, fh) * 4);
	}

	public float getMaxZoom() {
		return mMaxZoom;
	}

	/**
	 * Reads only the X scale of the supplementary matrix. It is 1 after a reset and otherwise
	 * equals the zoom applied since then.
	 */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/** The bitmap's bounds as drawn, in view coordinates. */
	public RectF getBitmapRect() {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return null;
		}
		// Maps the unrotated bitmap bounds through the full matrix, rotation included, and returns
		// a new rect on every call.
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		return rect;
	}

	/**
	 * Centres the image on an axis where it is smaller than the view; where it is larger, moves
	 * it so that no empty edge shows.
	 */
	protected void center(boolean horizontal, boolean vertical) {
		RectF rect = getBitmapRect();
		if (rect == null) {
			return;
		}
		float deltaX = 0, deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			// Example in a 1920-high view: a 1500-high image with top at 100 moves by (1920 -
			// 1500) / 2 - 100 = 110. A 2400-high image with top at 100 moves by -100 to close the
			// gap at the top.
			if (rect.height() < viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		// The correction goes into the supplementary matrix, so it survives the base matrix being
		// refitted.
		mSuppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	protected void onZoom(float scale) {
	}

	protected void zoomTo(float scale, float centerX, float centerY) {
		// Only the upper bound is clamped. deltaScale turns the absolute target into a factor: a
		// target of 3 at a current scale of 1.5 multiplies by 2 about (centerX, centerY).
		if (scale > mMaxZoom) {
			scale = mMaxZoom;
		}
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
		// Subclass hook, called with the scale after centring.
		onZoom(getScale());
	}

	/** Zooms to scale about the given point over durationMs, easing out. */
	protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		// The start values are captured once. Each frame eases from oldScale by deltaScale
		// according to the elapsed time, and the last frame passes the full duration.
		final long startTime = SystemClock.uptimeMillis();
		final float oldScale = getScale();
		final float deltaScale = scale - oldScale;
		// Frames run on the Looper of the thread that created mHandler, the one that built the
		// view. Each frame reposts itself every 10 ms until durationMs has passed.
		mHandler.post(new Runnable() {
			public void run() {
				float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(Cubic.easeOut(currentMs, oldScale, deltaScale, durationMs), centerX, centerY);
				if (currentMs < durationMs) {
					mHandler.postDelayed(this, 10);
				}
			}
		});
	}

	/** Zooms about the view's centre over durationMs. */
	protected void zoomTo(float scale, float durationMs) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	protected void scrollBy(float x, float y) {
		mSuppMatrix.postTranslate(x, y);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}

	/** Pans by (distanceX, distanceY) over durationMs, easing out. */
	protected void scrollBy(final float distanceX, final float distanceY, final double durationMs) {
		final long startTime = SystemClock.uptimeMillis();
		mHandler.post(new Runnable() {
			// Running totals already applied, so each frame pans only by the eased increment. If
			// center clamps an increment, the part it removed is not made up later.
			float oldX = 0;
			float oldY = 0;

			public void run() {
				float currentMs = (float) Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				float x = Cubic.easeOut(currentMs, 0, distanceX, (float) durationMs);
				float y = Cubic.easeOut(currentMs, 0, distanceY, (float) durationMs);
				scrollBy(x - oldX, y - oldY);
				oldX = x;
				oldY = y;
				if (currentMs < durationMs) {
					mHandler.postDelayed(this, 10);
				}
			}
		});
	}
}
