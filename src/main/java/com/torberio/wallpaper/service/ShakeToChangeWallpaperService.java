/*
 * Runs as a started service that watches the accelerometer and changes the wallpaper on a shake
 * while the screen is on. onCreate gets the sensor manager and starts the cool-down clock, onStart
 * registers the listener and onDestroy removes it. A change happens only when
 * ShakeListener.isShake accepts the sample and more than 2000 ms have passed since lastShakeTime,
 * which is static and so shared by every instance.
 */
package com.torberio.wallpaper.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.torberio.wallpaper.data.ChangeWallpaper;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.tools.ShakeListener;
import com.torberio.wallpaper.data.StatUtils;

public class ShakeToChangeWallpaperService extends Service {
	public static long lastShakeTime=0;
	public static int useTime=0;
	private SensorManager sensorManager = null;
	private Context context=null;
	@Override
	public void onCreate() {
		context=this;
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		lastShakeTime = System.currentTimeMillis();
		useTime=0;
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service works only through start requests.
		return null;
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(myAccelerometerListener);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Registration repeats on each start request, always with the same listener object that
		// onDestroy unregisters.
		sensorManager.registerListener(myAccelerometerListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		super.onStart(intent, startId);
	}

	final SensorEventListener myAccelerometerListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// 获取xyz方向上的加速度
				float X_lateral = sensorEvent.values[0];
				float Y_longitudinal = sensorEvent.values[1];
				float Z_vertical = sensorEvent.values[2];
				// 摇一摇同样的操作
				if (ShakeListener.isShake(X_lateral, Y_longitudinal, Z_vertical)
						&& System.currentTimeMillis() - lastShakeTime > 2000) {
					// Thresholds are in m/s², with X asymmetric at -17 to 10. One shake gives several
					// samples outside the band: those within 2 s of the last change (or of onCreate) are ignored.
					PowerManager pm=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
					boolean screenIsOn = pm.isScreenOn();
					// A shake with the screen off leaves lastShakeTime alone, so it neither
					// changes the wallpaper nor delays the next change.
					if (screenIsOn) {
						lastShakeTime = System.currentTimeMillis();
						// The new ChangeWallpaper object is not kept; the screen size it receives
						// comes from saved preferences.
						new ChangeWallpaper(context, true,MySharedPreferencesEdit.getInstance(context).getScreenWidth(), MySharedPreferencesEdit.getInstance(context).getScreenHeight());
						StatUtils.shakeChanged(context);
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};
}
