/*
 * Synthesises taps and swipes the way a finger makes them: events go to the view's root view at
 * screen coordinates, so the hierarchy's own hit-testing and interception decide which child
 * handles them. Each event first advances the main looper by 10 ms, and a shared down time ties
 * the events of one gesture together.
 */
package com.torberio.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

/** A finger on the screen: MotionEvents through the view's window (its root view), at on-screen points. */
public class Touch {

	/**
	 * Down time of the gesture in progress: set on each ACTION_DOWN and reused by the moves and
	 * the up that follow, so gestures must not be interleaved.
	 */
	private static long down;

	/** Taps the view's on-screen centre. */
	public static void tap(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));// a frame: the screen is laid out
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		// The centre is the screen position plus half the size; a view at (0, 100) that is 200 by
		// 50 is tapped at (100, 125).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		send(v, MotionEvent.ACTION_DOWN, x, y);
		send(v, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();// a view posts its click
	}

	/** Swipes right to left across the middle of the view (to a pager's next page), then lets it settle. */
	public static void swipeLeft(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		float y = at[1] + v.getHeight() / 2f;
		for (int i = 0; i <= 6; i++) {
			// x steps across the view in tenths of its width: i=0 is the down at 0.8, i=1 to 5 are
			// moves down to 0.3, i=6 is the up at 0.2, with 10 ms between events from send.
			float x = at[0] + v.getWidth() * (0.8f - 0.1f * i);
			send(v, i == 0 ? MotionEvent.ACTION_DOWN : i < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y);
		}
		// the screen's frames for a second: drawing runs the page's scroll animation
		View root = v.getRootView();
		Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms each, roughly one second of screen time.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(screen);
		}
	}

	private static void send(View v, int action, float x, float y) {
		// Advancing the clock between events gives the gesture a measurable speed and lets posted
		// work run first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		long t = SystemClock.uptimeMillis();
		down = action == MotionEvent.ACTION_DOWN ? t : down;
		MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
		v.getRootView().dispatchTouchEvent(e);
		// The root handled the event synchronously, so it can go back to the pool.
		e.recycle();
	}
}
