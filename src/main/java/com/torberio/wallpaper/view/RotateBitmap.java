/*
 * Pairs a bitmap with a rotation in degrees and reports its width, height and placement matrix as
 * rotated. A quarter turn of 90 or 270 swaps the sides.
 */
package com.torberio.wallpaper.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 带旋转角度的位图: the bitmap an ImageViewTouchBase shows, with its rotation in degrees.
 */
public class RotateBitmap {
	private Bitmap mBitmap;
	private int mRotation;

	public RotateBitmap(Bitmap bitmap, int rotation) {
		mBitmap = bitmap;
		// Reduced below 360 in magnitude only here; setRotation stores its value as given.
		mRotation = rotation % 360;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public void setRotation(int rotation) {
		mRotation = rotation;
	}

	public int getRotation() {
		return mRotation;
	}

	/**
	 * Rotates the bitmap about its centre, then moves it back to the origin.
	 */
	public Matrix getRotateMatrix() {
		Matrix matrix = new Matrix();
		if (mRotation != 0) {
			// A non-zero rotation needs a non-null bitmap. Example: 400x300 at 90 degrees moves
			// the centre (200, 150) to the origin, rotates, then shifts by the swapped half sizes
			// (150, 200), so the result spans 0..300 by 0..400.
			int cx = mBitmap.getWidth() / 2;
			int cy = mBitmap.getHeight() / 2;
			matrix.preTranslate(-cx, -cy);
			matrix.postRotate(mRotation);
			matrix.postTranslate(getWidth() / 2, getHeight() / 2);
		}
		return matrix;
	}

	public boolean isOrientationChanged() {
		// Odd quarter turns swap the sides: 90, 270 and -90 give true, and 180 gives false.
		return (mRotation / 90) % 2 != 0;
	}

	public int getWidth() {
		return isOrientationChanged() ? mBitmap.getHeight() : mBitmap.getWidth();
	}

	public int getHeight() {
		return isOrientationChanged() ? mBitmap.getWidth() : mBitmap.getHeight();
	}
}
