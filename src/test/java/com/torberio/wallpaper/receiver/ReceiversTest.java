package com.torberio.wallpaper.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.torberio.wallpaper.OtherSetActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.TestServer;
import com.torberio.wallpaper.Touch;
import com.torberio.wallpaper.WelcomeActivity;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.sqlite.MysqliteUtils;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;

import java.io.File;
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
import org.robolectric.shadows.ShadowEnvironment;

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
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * With the daily switch turned on in the settings, unlocking posts today's daily-image notification;
	 * a second unlock that day posts none.
	 */
	@Test
	public void unlockFetchesTheDailyImageOncePerDay() throws Exception {
		TestServer.sdcard(tmp.getRoot().toPath());
		new File("/sdcard" + Assistant.smallImageCacheFile).mkdirs();// the thumbnail cache the app's screens make
		Activity settings = Robolectric.buildActivity(OtherSetActivity.class).setup().get();
		Touch.tap(settings.findViewById(R.id.update_notification_state));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		send(new Intent(Intent.ACTION_USER_PRESENT));
		for (int i = 0; i < 200 && shadowOf(nm).size() == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, shadowOf(nm).size());
		assertEquals("每日壁纸 " + new SimpleDateFormat("MM/dd").format(new Date()),
				shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());

		nm.cancelAll();// the user clears it
		send(new Intent(Intent.ACTION_USER_PRESENT));
		Thread.sleep(1500);
		assertEquals(0, shadowOf(nm).size());
	}

	/** A received push stores its topic id for the subscription badge; opening one starts the splash with its extras. */
	@Test
	public void pushIsStoredForTheBadgeAndOpensTheSplash() {
		Intent received = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		received.putExtra(JPushInterface.EXTRA_EXTRA, " {\"tid\":\"77\"} ");
		send(received);
		MysqliteUtils.getUpdate(app);
		assertEquals(1, Configuration.updateHotIDList.size());
		assertEquals("77", Configuration.updateHotIDList.get(0));

		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"day\"}");
		send(opened);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("{\"type\":\"day\"}", started.getStringExtra(JPushInterface.EXTRA_EXTRA));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
