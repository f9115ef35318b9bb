package com.prinerex.plugin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChooseFontActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FontServer server = new FontServer();

	@Before
	public void setUp() throws Exception {
		resetSingletons();
		Constant.FOLDER_FONT = tmp.getRoot() + "/";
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
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	private static FontListAdapter adapter(Activity activity) {
		ListView list = activity.findViewById(activity.getResources().getIdentifier("font_list_font", "id", activity.getPackageName()));
		return (FontListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	public static Button rowButton(Activity activity, int position) {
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
		assertEquals(5, adapter.getCount());
		int[] ids = { -1, 1, 2, 3, 4 };
		for (int i = 0; i < ids.length; i++)
			assertEquals(ids[i], ((Font) adapter.getItem(i)).getFontId());
		assertEquals(Constant.FONT_SERVER + "/files/wfs/font/katong.apk", ((Font) adapter.getItem(1)).getBackUpUrl());
		assertEquals(str(activity, "font_download"), rowButton(activity, 1).getText().toString());
	}

	@Test
	public void downloadedFontIsUnpackedAndListedInstalled() throws Exception {
		ActivityController<ChooseFontActivity> controller = Robolectric.buildActivity(ChooseFontActivity.class).setup();
		Activity activity = controller.get();
		Robolectric.buildService(DownloadTaskService.class).create().startCommand(0, 1);
		long start = System.currentTimeMillis();
		rowButton(activity, 1).performClick();

		// either receiver of task_finished unpacks it and writes its .meta (the order differs from a device's)
		for (int i = 0; i < 600 && DataCenter.getLocalFonts(activity).get(1).getZhLocalPath() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		controller.pause().resume();

		Font font = adapter(activity).getFonts().get(1);
		assertEquals(1, font.getFontId());
		assertEquals(Files.size(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf")), new File(font.getEnLocalPath()).length());
		assertEquals(5, adapter(activity).getCount());
		assertEquals(str(activity, "font_use"), rowButton(activity, 1).getText().toString());
		long month = 30L * 24 * 60 * 60 * 1000; // the date is set 30 days back, not some 20 days ahead
		assertTrue(font.getDownloadDate() >= start - month && font.getDownloadDate() <= System.currentTimeMillis() - month);
	}

	@Test
	public void usingAFontMakesItTheCurrentTypeface() throws Exception {
		String zh = Constant.FOLDER_FONT + "abc-zh.ttf";
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), Paths.get(zh));
		Font font = new Font();
		font.setFontId(9);
		font.setFontName("测试体");
		font.setZhLocalPath(zh);
		DataCenter.saveFontJsonStr(font, Constant.FOLDER_FONT + "abc.meta");

		Activity activity = Robolectric.buildActivity(ChooseFontActivity.class).setup().get();
		assertSame(Typeface.DEFAULT, FontManager.getCurrenTypeface(activity));
		rowButton(activity, 1).performClick();

		assertEquals(str(activity, "font_using"), rowButton(activity, 1).getText().toString());
		assertNotSame(Typeface.DEFAULT, FontManager.getCurrenTypeface(activity));

		// the default font's row view, recycled for the font in use: its tap no longer picks the default font
		View row = adapter(activity).getView(1, adapter(activity).getView(0, null, null), null);
		row.findViewById(rowButton(activity, 1).getId()).performClick();
		assertNotSame(Typeface.DEFAULT, FontManager.getCurrenTypeface(activity));
	}
}
