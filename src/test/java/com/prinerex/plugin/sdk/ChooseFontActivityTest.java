/*
 * Robolectric tests of the font chooser screen, run against a local FontServer whose url replaces
 * Constant.FONT_SERVER, with fonts written into a fresh temporary folder. Each test first clears
 * the download manager's and the database's static instances, then builds the activity. Download
 * tests also start DownloadTaskService by hand and poll while idling the main looper, so
 * broadcasts from worker threads get delivered. The static helpers find the list, its
 * FontListAdapter and a row's button by resource name, and other test classes reuse them.
 */
package com.prinerex.plugin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.prinerex.plugin.sdk.adapter.FontListAdapter;
import com.prinerex.plugin.sdk.controller.DataCenter;
import com.prinerex.plugin.sdk.controller.FontManager;
import com.prinerex.plugin.sdk.data.Font;
import com.prinerex.plugin.sdk.download.DownloadTaskService;
import com.prinerex.plugin.sdk.download.database.DatabaseManager;
import com.prinerex.plugin.sdk.download.DownloadApplication;
import com.prinerex.plugin.sdk.utils.Constant;

import fontserver.FontServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ChooseFontActivityTest {
	/**
	 * A new folder for each test, so installed fonts never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FontServer server = new FontServer();

	@Before
	public void setUp() throws Exception {
		resetSingletons();
		// The trailing slash is needed because file names are appended straight onto FOLDER_FONT,
		// as the tests do with abc-zh.ttf.
		Constant.FOLDER_FONT = tmp.getRoot() + "/";
		// Port 0 lets the system pick a free port. url() is read only after start.
		server.start(0);
		Constant.FONT_SERVER = server.url();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The download manager and its database are process singletons; each test starts them afresh. */
	public static void resetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] { DownloadApplication.class, DatabaseManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Clears only static fields whose type is the class itself, meaning the held
				// instance. f.set(null, ...) requires the field to be static.
				if (f.getType() == c) {
					// The singleton fields are not public, so access checks are switched off
					// first.
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	private static ListView list(Activity activity) {
		return activity.findViewById(activity.getResources().getIdentifier("font_list_font", "id", activity.getPackageName()));
	}

	private static FontListAdapter adapter(Activity activity) {
		// The list carries header or footer views, so getAdapter returns a HeaderViewListAdapter.
		// Unwrapping it gives the FontListAdapter, whose positions do not count those extra views.
		return (FontListAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
	}

	public static Button rowButton(Activity activity, int position) {
		// Binds a fresh row view for the position rather than reading the one on screen, so a
		// click goes to that new view's listener.
		return adapter(activity).getView(position, null, null).findViewById(
				activity.getResources().getIdentifier("font_btn_download", "id", activity.getPackageName()));
	}

	private static String str(Activity activity, String name) {
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	@Test
	public void listShowsDefaultFontFirstThenCatalogue() {
		Activity activity = Robolectric.buildActivity(ChooseFontActivity.class).setup().get();
		FontListAdapter adapter = adapter(activity);
		// The default font (id -1) comes first, followed by the four catalogue entries in server
		// order.
		assertEquals(5, adapter.getCount());
		int[] ids = { -1, 1, 2, 3, 4 };
		for (int i = 0; i < ids.length; i++)
			assertEquals(ids[i], ((Font) adapter.getItem(i)).getFontId());
		// The backup url is built from FONT_SERVER, so it follows whatever port the server got.
		assertEquals(Constant.FONT_SERVER + "/files/wfs/font/katong.apk", ((Font) adapter.getItem(1)).getBackUpUrl());
		assertEquals(str(activity, "font_download"), rowButton(activity, 1).getText().toString());
	}

	@Test
	public void downloadedFontIsUnpackedAndListedInstalled() throws Exception {
		ActivityController<ChooseFontActivity> controller = Robolectric.buildActivity(ChooseFontActivity.class).setup();
		Activity activity = controller.get();
		// The service is built and started before the click that queues the download.
		Robolectric.buildService(DownloadTaskService.class).create().startCommand(0, 1);
		// Taken before the click, so it bounds the download date from below.
		long start = System.currentTimeMillis();
		rowButton(activity, 1).performClick();

		// either receiver of task_finished unpacks it and writes its .meta (the order differs from a device's)
		for (int i = 0; i < 600 && DataCenter.getLocalFonts(activity).get(1).getZhLocalPath() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The adapter is read back only after the activity pauses and resumes, as happens when the
		// user returns to the screen.
		controller.pause().resume();

		Font font = adapter(activity).getFonts().get(1);
		assertEquals(1, font.getFontId());
		// Compares against the DejaVu Serif file at that host path, so the test needs that font
		// installed there.
		assertEquals(Files.size(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf")), new File(font.getEnLocalPath()).length());
		assertEquals(5, adapter(activity).getCount());
		assertEquals(str(activity, "font_use"), rowButton(activity, 1).getText().toString());
		// 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 exceeds the int range; the L suffix keeps the
		// whole product in long.
		long month = 30L * 24 * 60 * 60 * 1000; // the date is set 30 days back, not some 20 days ahead
		assertTrue(font.getDownloadDate() >= start - month && font.getDownloadDate() <= System.currentTimeMillis() - month);
	}

	@Test
	public void rowOnScreenTurnsToUseWhenThePluginsReceiverGetsTheFinishFirst() throws Exception {
		// the package comes in two halves, the second once the screen has drawn the start and the first progress
		// (a 200 answers the range request too: the download starts at byte 0)
		byte[] apk = new URL(server.url() + "/files/wfs/font/katong.apk").openStream().readAllBytes();
		CountDownLatch halfSent = new CountDownLatch(1), rest = new CountDownLatch(1);
		// A second server on a free loopback port that serves those bytes to every path.
		HttpServer halves = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		halves.createContext("/", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(apk, 0, apk.length / 2);
				out.flush();
				// Only a ranged request pauses after the first half. Requests without a Range
				// header never wait, so they cannot hold up either latch.
				if (ex.getRequestHeaders().containsKey("Range")) {
					halfSent.countDown();
					rest.await();
				}
				out.write(apk, apk.length / 2, apk.length - apk.length / 2);
			} catch (IOException | InterruptedException e) {
				// the size request is dropped after its headers
			}
		});
		halves.start();
		// Set before the activity is built, so every url the screen derives from FONT_SERVER goes
		// to the halves server.
		Constant.FONT_SERVER = "http://127.0.0.1:" + halves.getAddress().getPort();
		Activity activity = Robolectric.buildActivity(ChooseFontActivity.class).setup().get();
		Robolectric.buildService(DownloadTaskService.class).create().startCommand(0, 1);
		ListView list = list(activity);
		// Only the button's id is taken from a fresh row. The clicks below go to the view the
		// ListView shows at child 1.
		int button = rowButton(activity, 1).getId();
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(1).findViewById(button).performClick();
		// Waits up to 10 s for the ranged request to stall at its midpoint. Then 200 ms of real
		// time and 100 ms of looper time let the start and progress reach the row.
		assertTrue(halfSent.await(10, TimeUnit.SECONDS));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(str(activity, "font_cancel"), ((Button) list.getChildAt(1).findViewById(button)).getText().toString());

		// the host hands task_finished to the manifest's DownloadTaskReceiver before the screen's own receiver
		rest.countDown();
		// Polls up to 100 × 50 ms = 5 s for the on-screen row to turn to the use label.
		for (int i = 0; i < 100 && !((Button) list.getChildAt(1).findViewById(button)).getText().toString().equals(str(activity, "font_use")); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// Stopped with no grace period once the download is over.
		halves.stop(0);
		assertEquals(str(activity, "font_use"), ((Button) list.getChildAt(1).findViewById(button)).getText().toString());
		// A tap on the now-installed row applies the font.
		list.getChildAt(1).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(str(activity, "font_using"), ((Button) list.getChildAt(1).findViewById(button)).getText().toString());
	}

	@Test
	public void footerDownloadOpensTheInstallerAndClearsItsNotification() throws Exception {
		Activity activity = Robolectric.buildActivity(ChooseFontActivity.class).setup().get();
		Robolectric.buildService(DownloadTaskService.class).create().startCommand(0, 1);
		ListView list = list(activity);
		// The footer is the wrapper adapter's last position. Its button is looked up by the row
		// download button's id, so both layouts must share that id.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(rowButton(activity, 0).getId()).performClick();

		ShadowApplication app = shadowOf(activity.getApplication());
		Intent installer = null;
		// Polls up to 200 × 50 ms = 10 s for the activity the download starts.
		for (int i = 0; i < 200 && installer == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			installer = app.getNextStartedActivity();
		}
		// The installer is recognised by the package-archive MIME type on the started intent.
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The intent's data path points at the downloaded file; its bytes are compared as UTF-8
		// text.
		assertEquals("FontManager placeholder package", new String(Files.readAllBytes(Paths.get(installer.getData().getPath())), "UTF-8"));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification may remain once the installer has been opened.
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void usingAFontMakesItTheCurrentTypeface() throws Exception {
		// This font is installed by hand instead of downloaded: the .ttf is copied and a .meta
		// JSON pointing at it is written into FOLDER_FONT before the screen opens.
		String zh = Constant.FOLDER_FONT + "abc-zh.ttf";
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), Paths.get(zh));
		Font font = new Font();
		font.setFontId(9);
		font.setFontName("测试体");
		font.setZhLocalPath(zh);
		DataCenter.saveFontJsonStr(font, Constant.FOLDER_FONT + "abc.meta");

		Activity activity = Robolectric.buildActivity(ChooseFontActivity.class).setup().get();
		// Compared by identity: until a font is chosen, the shared Typeface.DEFAULT instance is
		// returned.
		assertSame(Typeface.DEFAULT, FontManager.getCurrenTypeface(activity));
		rowButton(activity, 1).performClick();

		assertEquals(str(activity, "font_using"), rowButton(activity, 1).getText().toString());
		assertNotSame(Typeface.DEFAULT, FontManager.getCurrenTypeface(activity));

		// the default font's row view, recycled for the font in use: its tap no longer picks the default font
		View row = adapter(activity).getView(1, adapter(activity).getView(0, null, null), null);
		row.findViewById(rowButton(activity, 1).getId()).performClick();
		// The tap on the rebound view must keep the chosen font rather than switch back to the
		// default.
		assertNotSame(Typeface.DEFAULT, FontManager.getCurrenTypeface(activity));
	}
}
