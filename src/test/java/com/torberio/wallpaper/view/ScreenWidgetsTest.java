package com.torberio.wallpaper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.torberio.wallpaper.tools.ShakeListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Rules the image viewer, the crop editors, the caption editor and the shake screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScreenWidgetsTest {
	private final Context ct = RuntimeEnvironment.getApplication();
	private long t0 = SystemClock.uptimeMillis();

	private void touch(android.view.View v, int action, float x, long at) {
		MotionEvent e = MotionEvent.obtain(t0, t0 + at, action, x, 240, 0);
		v.onTouchEvent(e);
		e.recycle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A wide wallpaper fills the viewer's height, centred; a double-tap zooms; swipes turn pages. */
	@Test
	public void viewerZoomsOnDoubleTapAndSwipesTurnPages() {
		ImageViewTouch view = new ImageViewTouch(ct, null);
		view.layout(0, 0, 320, 480);
		view.setImageBitmapReset(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), 0, true);
		assertEquals(-160f, view.getBitmapRect().left, 0.5f);
		assertEquals(480f, view.getBitmapRect().height(), 0.5f);
		final List<Integer> pages = new ArrayList<Integer>();
		view.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				pages.add(msg.what);
			}
		});

		touch(view, MotionEvent.ACTION_DOWN, 160, 0);
		touch(view, MotionEvent.ACTION_UP, 160, 50);
		touch(view, MotionEvent.ACTION_DOWN, 160, 120);
		touch(view, MotionEvent.ACTION_UP, 160, 170);
		idle();
		assertTrue("first double-tap zooms in", view.getScale() > 1.01f);

		touch(view, MotionEvent.ACTION_DOWN, 160, 400);
		touch(view, MotionEvent.ACTION_UP, 160, 450);
		touch(view, MotionEvent.ACTION_DOWN, 160, 520);
		touch(view, MotionEvent.ACTION_UP, 160, 570);
		idle();
		assertEquals("second double-tap returns to fit", 1f, view.getScale(), 0.01f);

		t0 = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, 250, 0);
		touch(view, MotionEvent.ACTION_MOVE, 150, 10);
		touch(view, MotionEvent.ACTION_UP, 50, 20);
		t0 += 1000;
		touch(view, MotionEvent.ACTION_DOWN, 50, 0);
		touch(view, MotionEvent.ACTION_MOVE, 150, 10);
		touch(view, MotionEvent.ACTION_UP, 250, 20);
		idle();
		assertEquals("left swipe = next, right swipe = previous", "[1, 2]", pages.toString());
	}

	/** The crop editor pans with one finger but never shows an empty edge in the captured window. */
	@Test
	public void cropViewPansWithinTheImage() {
		CutImageViewTouch view = new CutImageViewTouch(ct, null);
		view.layout(0, 0, 320, 480);
		view.setImageBitmapReset(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), 0, true);
		touch(view, MotionEvent.ACTION_DOWN, 100, 0);
		touch(view, MotionEvent.ACTION_MOVE, 160, 400);
		touch(view, MotionEvent.ACTION_MOVE, 220, 800);
		assertEquals(-40f, view.getBitmapRect().left, 0.5f);
		touch(view, MotionEvent.ACTION_MOVE, 300, 1200);
		touch(view, MotionEvent.ACTION_UP, 300, 1600);
		idle();
		assertEquals(0f, view.getBitmapRect().left, 0.5f);
	}

	@Test
	public void keyboardStateFollowsTheLayoutHeight() {
		KeyboardListenRelativeLayout layout = new KeyboardListenRelativeLayout(ct, null);
		final List<Integer> states = new ArrayList<Integer>();
		layout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			public void onKeyboardStateChanged(int state) {
				states.add(state);
			}
		});
		layout.layout(0, 0, 320, 480);
		layout.layout(0, 0, 320, 250);
		layout.layout(0, 0, 320, 480);
		assertEquals("[-3, -2]", states.toString());
	}

	@Test
	public void shakeListenerFiresOutsideTheServiceBandUntilStopped() {
		SensorManager sm = (SensorManager) ct.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sm);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadow.addSensor(accelerometer);
		final int[] shakes = { 0 };
		ShakeListener listener = new ShakeListener(ct);
		listener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				shakes[0]++;
			}
		});
		float[][] readings = { { 0, 9.8f, 0 }, { 9, 0, 19 }, { 0, 18, 0 }, { 11, 0, 0 }, { 0, 0, -21 } };
		for (float[] r : readings) {
			shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, r).build());
		}
		assertEquals(3, shakes[0]);
		listener.stop();
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 30, 0 }).build());
		assertEquals(3, shakes[0]);
	}
}
