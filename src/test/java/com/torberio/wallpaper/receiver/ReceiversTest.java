package com.torberio.wallpaper.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.torberio.wallpaper.TestServer;
import com.torberio.wallpaper.WelcomeActivity;
import com.torberio.wallpaper.sqlite.MysqliteUtils;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The broadcasts the manifest routes to the app's receivers: unlock (daily notification) and push. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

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
	 * Unlocking with the daily-notification marker on fetches today's daily image once and stores
	 * the day; a second unlock that day fetches nothing. (The notification itself is not checked:
	 * the thumbnail is written to the literal path /sdcard/HDWallPaper/..., absent on this machine.)
	 */
	@Test
	public void unlockFetchesTheDailyImageOncePerDay() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		assertTrue(new File(root, ".DailyNotificationState").createNewFile());
		Calendar cal = Calendar.getInstance();
		int today = (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DATE);
		final MySharedPreferencesEdit prefs = MySharedPreferencesEdit.getInstance(app);
		final File fetched = new File(root, "DailyCacheData.bin");// DataFetcher writes it on each daily fetch

		send(new Intent(Intent.ACTION_USER_PRESENT));
		for (int i = 0; i < 200 && !(prefs.getDailyNotificationDate() == today && fetched.length() > 0); i++) {
			Thread.sleep(50);
		}
		assertEquals(today, prefs.getDailyNotificationDate());
		assertTrue(fetched.length() > 0);

		Thread.sleep(300);
		assertTrue(fetched.delete());
		send(new Intent(Intent.ACTION_USER_PRESENT));
		Thread.sleep(1500);
		assertFalse(fetched.exists());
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
