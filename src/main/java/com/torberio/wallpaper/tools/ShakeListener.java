package com.torberio.wallpaper.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听: watches the accelerometer from construction until stop() (start() resumes) and
 * calls onShake for each reading outside the band ShakeToChangeWallpaperService uses.
 */
public class ShakeListener implements SensorEventListener {
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/** 摇一摇的判断 (m/s²), the same as ShakeToChangeWallpaperService's. */
	public static boolean isShake(float x, float y, float z) {
		return y < -17 || y > 17 || x < -17 || x > 10 || z > 20 || z < -20;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER
				&& isShake(event.values[0], event.values[1], event.values[2])
				&& onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		public void onShake();
	}
}
