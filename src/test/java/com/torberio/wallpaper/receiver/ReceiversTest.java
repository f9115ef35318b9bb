/*
 * Sends real intents to the app's receivers and drives the shake service through Robolectric. Each
 * test resets the preferences singleton by reflection, starts TestServer and marks storage
 * mounted, then drains the main looper after each broadcast. The daily fetch runs off the main
 * thread, so that test polls the notification manager with sleeps rather than relying on idle
 * alone. The shake test feeds accelerometer events to a shadow sensor. It reads the outcome from
 * the shadow WallpaperManager and the toast count.
 */
package com.torberio.wallpaper.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.torberio.wallpaper.OtherSetActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.TestServer;
import com.torberio.wallpaper.Touch;
import com.torberio.wallpaper.WelcomeActivity;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.service.ShakeToChangeWallpaperService;
import com.torberio.wallpaper.sqlite.MysqliteUtils;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The broadcasts the manifest routes to the app's receivers: unlock (daily notification) and push. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;

	@Before
	public void setUp() throws Exception {
		// the preferences singleton keeps an earlier test's Context (and its stored day): start afresh
		Field instance = MySharedPreferencesEdit.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Started before any screen or receiver is built, so their network calls have a server to
		// reach.
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Broadcasts are delivered on the main looper, so idling it runs the receivers before send
	 * returns. Work they hand to other threads may still be pending.
	 */
	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * With the daily switch turned on in the settings, unlocking posts today's daily-image notification,
	 * on a Wi-Fi-only tablet and after the year rolled over; a second unlock that day posts none.
	 */
	@Test
	public void unlockFetchesTheDailyImageOncePerDay() throws Exception {
		TestServer.sdcard(tmp.getRoot().toPath());
		new File("/sdcard" + Assistant.smallImageCacheFile).mkdirs();// the thumbnail cache the app's screens make
		Activity settings = Robolectric.buildActivity(OtherSetActivity.class).setup().get();
		Touch.tap(settings.findViewById(R.id.update_notification_state));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);// no mobile radio
		// Only Wi-Fi reports connected, with no mobile info at all, so the unlock path has to work
		// on Wi-Fi alone.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// last notified last year on a later month and day (as Dec 31 is to Jan 1)
		MySharedPreferencesEdit.getInstance(app).setDailyNotificationDate(
				Integer.parseInt(new SimpleDateFormat("Mdd").format(new Date())) + 1);

		// This is the first unlock. The loop below waits at most 200 x 50 ms = 10 s for the
		// notification to appear.
		send(new Intent(Intent.ACTION_USER_PRESENT));
		for (int i = 0; i < 200 && shadowOf(nm).size() == 0; i++) {
			Thread.sleep(50);
		}
		// Exactly one notification is expected, whose title ends in today's date as MM/dd, for
		// example 03/15.
		assertEquals(1, shadowOf(nm).size());
		assertEquals("每日壁纸 " + new SimpleDateFormat("MM/dd").format(new Date()),
				shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());

		nm.cancelAll();// the user clears it
		// This is a second unlock on the same day. The 1.5 s sleep leaves time for any late
		// background work, and the test then expects no notification.
		send(new Intent(Intent.ACTION_USER_PRESENT));
		Thread.sleep(1500);
		assertEquals(0, shadowOf(nm).size());
	}

	/** A received push stores its topic id for the subscription badge; opening one starts the splash with its extras. */
	@Test
	public void pushIsStoredForTheBadgeAndOpensTheSplash() {
		Intent received = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		// Spaces pad the JSON, yet the id 77 must still be read out of it.
		received.putExtra(JPushInterface.EXTRA_EXTRA, " {\"tid\":\"77\"} ");
		send(received);
		// getUpdate refills the static Configuration.updateHotIDList from the database, so the
		// list is read only after this call.
		MysqliteUtils.getUpdate(app);
		assertEquals(1, Configuration.updateHotIDList.size());
		assertEquals("77", Configuration.updateHotIDList.get(0));

		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"day\"}");
		send(opened);
		// The splash is started from outside an activity, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK, so the test checks for that flag.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("{\"type\":\"day\"}", started.getStringExtra(JPushInterface.EXTRA_EXTRA));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/**
	 * The shake service (started by the receivers when switched on), changing from the saved wallpapers
	 * on a model that widens them: one shake of several samples changes once; a saved file that does
	 * not decode sets nothing, and the next shake takes the next one.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)// decodes only real pictures
	public void aShakeChangesTheWallpaperOnceAndAnUndecodableSavedOneSetsNone() throws Exception {
		TestServer.sdcard(tmp.getRoot().toPath());
		// The model set here is what the final width check depends on.
		ShadowBuild.setModel("GT-I9300");
		// Uses commit, not apply, so the switch is written before the service is created.
		app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putInt("changeWallpaper", 1).commit();
		File dir = new File("/sdcard/HDWallPaper/bigImage/");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "1_save.jpg"))) {
			Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Dating 1_save.jpg a minute back makes 2_save.jpg, written next, the newest file and the
		// first one a shake picks.
		new File(dir, "1_save.jpg").setLastModified(System.currentTimeMillis() - 60000);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "2_save.jpg"))) {
			out.write("not a picture".getBytes());// the newest
		}
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Registered before the service is created, so the service finds an accelerometer when it
		// subscribes.
		sensors.addSensor(accelerometer);
		Robolectric.buildService(ShakeToChangeWallpaperService.class).create().startCommand(0, 1);

		for (int shake = 0; shake < 2; shake++) {
			// lastShakeTime is static, so moving it back 2001 ms puts each shake just past the 2 s
			// gap since the last change.
			ShakeToChangeWallpaperService.lastShakeTime -= 2001;// the last change (or the start) was 2 s ago
			for (int sample = 0; sample < 3; sample++) {
				// Three samples of 20 on the y axis come in one burst, and the assertions expect
				// them to give one change, not three.
				sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 20, 0 }).build());
			}
			// Runs what the service posted to the main thread before the wallpaper and toasts are
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
			// Shake 0 hits the undecodable newest file, giving no toast and no wallpaper. Shake 1
			// takes the older JPEG, giving one toast and a wallpaper set.
			assertEquals(shake, ShadowToast.shownToastCount());
			assertEquals(shake == 0, wallpaper == null);
		}
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// The saved JPEG is 30 x 50, and the wallpaper comes out 450 wide, which is its height of
		// 50 plus 400.
		assertEquals(50 + 400, wallpaper.getWidth());// widened on the background
	}
}
