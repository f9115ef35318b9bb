/*
 * Builds the search, topic, subscription and saved-wallpaper activities with Robolectric against
 * TestServer and checks what their lists show. Loaders post results back to the main looper. The
 * tests therefore wait with MainPagesTest.waitFor, which idles the looper until a condition holds.
 * They count rows with MainPagesTest.rows, which strips header wrappers.
 */
package com.torberio.wallpaper.view;

import static com.torberio.wallpaper.view.MainPagesTest.rows;
import static com.torberio.wallpaper.view.MainPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.wallpaper.DingYueActivity;
import com.torberio.wallpaper.EnshrineActivity;
import com.torberio.wallpaper.HotTopicsImageViewActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.SearchActivity;
import com.torberio.wallpaper.TestServer;
import com.torberio.wallpaper.Touch;
import com.torberio.wallpaper.data.LocalImageMaintain;
import com.torberio.wallpaper.tools.Configuration;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens that host the search, subscription and saved-wallpaper views. */
@RunWith(RobolectricTestRunner.class)
public class HostScreensTest {

	private Context app;

	@Before
	public void setUp() {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** The screens' image loaders post to the main thread: let what they post land in this test, not the next. */
	@After
	public void settle() throws Exception {
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchFindsImagesByWord() throws Exception {
		Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final ListView hotWords = (ListView) search.findViewById(R.id.listView);
		// The search is sent only after the hot words have loaded, so the screen is fully set up
		// when the button is clicked.
		waitFor(() -> hotWords.getAdapter() != null);
		((EditText) search.findViewById(R.id.editText1)).setText("蓝色");
		search.findViewById(R.id.searchBtn).performClick();
		final ListView results = (ListView) search.findViewById(R.id.searchList);
		waitFor(() -> results.getAdapter() != null);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(3, rows(results).getCount()); // 9 images tagged 蓝色, 3 to a row
	}

	/** The change button: the grid shows the next hot words, and its words change only on the main thread. */
	@Test
	public void changeButtonShowsTheNextHotWords() throws Exception {
		Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final ListView hotWords = (ListView) search.findViewById(R.id.listView);
		waitFor(() -> hotWords.getAdapter() != null);
		final ListAdapter first = hotWords.getAdapter();
		assertEquals(6, first.getCount()); // a header and 20 of the server's 30 words, 4 to a row
		search.findViewById(R.id.search_view_changeButton).performClick();
		// Waits up to 400 x 50 ms, stopping early once the loader posts to the main looper or the
		// old adapter's count changes. The assertion after the loop then shows the old adapter was
		// never changed from another thread.
		for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle() && first.getCount() == 6; i++) {
			Thread.sleep(50);
		}
		assertEquals(6, first.getCount());
		// The next words arrive as a new adapter rather than as changes to the old one.
		waitFor(() -> hotWords.getAdapter() != first);
		assertEquals(4, hotWords.getCount()); // the other 10
		// Position 1 is the first row after the header. Ten words at 4 per row make 3 rows, so
		// there are 4 positions in all.
		View row = hotWords.getAdapter().getView(1, null, hotWords);
		assertEquals("唯美", ((TextView) row.findViewById(R.id.tv1)).getText().toString());
	}

	@Test
	public void subscribingATopicListsItUnderMySubscriptions() throws Exception {
		// Sets the static login fields, and uid 4242 is the list_id the subscription screen is
		// opened with below.
		Configuration.isLogin = true;
		Configuration.uid = 4242;
		Intent topicIntent = new Intent(app, HotTopicsImageViewActivity.class).putExtra("list_id", "2005")
				.putExtra("title", "星空物语");
		final Activity topic = Robolectric.buildActivity(HotTopicsImageViewActivity.class, topicIntent).setup().get();
		final ListView images = (ListView) topic.findViewById(R.id.subSortList);
		waitFor(() -> images.getAdapter() != null);
		topic.findViewById(R.id.main_hot_subview_dingyueImageB).performClick();
		// Waiting for the success toast means the subscription is stored before the second screen
		// loads.
		waitFor(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));

		Intent mine = new Intent(app, DingYueActivity.class).putExtra("list_id", "4242").putExtra("title", "我的订阅");
		Activity dingyue = Robolectric.buildActivity(DingYueActivity.class, mine).setup().get();
		final ListView list = (ListView) dingyue.findViewById(R.id.subSortList);
		waitFor(() -> list.getAdapter() != null);
		// One row carrying the topic's title shows the list holds uid 4242's subscriptions.
		assertEquals(1, rows(list).getCount());
		View row = rows(list).getView(0, null, list);
		assertEquals("星空物语", ((TextView) row.findViewById(R.id.dingyue_leftText)).getText().toString());
	}

	/**
	 * Counts waterfall tiles: each child of columns is a column, and each column's children are
	 * its tiles.
	 */
	private static int tiles(ViewGroup columns) {
		int n = 0;
		for (int i = 0; i < columns.getChildCount(); i++) {
			n += ((ViewGroup) columns.getChildAt(i)).getChildCount();
		}
		return n;
	}

	@Test
	public void savedWallpapersScreenListsSavedFilesAndReloadsAfterADelete() throws Exception {
		// Mounted before LocalImageMaintain is asked for its directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(LocalImageMaintain.getInstance().getLocalImageDir());
		for (String key : new String[] {"101", "102", "103"}) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, key + ".jpg"))) {
				// Small real JPEGs, so each file decodes into a tile.
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		// setup runs create, start and resume, so the three tiles are built before they are
		// counted.
		ActivityController<EnshrineActivity> screen = Robolectric.buildActivity(EnshrineActivity.class).setup();
		ViewGroup columns = (ViewGroup) screen.get().findViewById(R.id.waterfall_container);
		assertEquals(3, tiles(columns));

		// what the big-image viewer does when it deletes a saved wallpaper and finishes
		LocalImageMaintain.getInstance().deleteImage("102");
		// The static flag marks the data as changed, and the pause and resume that follow make the
		// screen reload, leaving 2 tiles.
		LocalImageView.dataIsChanged = true;
		screen.pause().resume();
		assertEquals(2, tiles(columns));

		// select mode: tick the first tile (the newest, 103), then a finger taps delete on the bar shown
		new File(dir, "103.jpg").setLastModified(System.currentTimeMillis() + 60000);
		screen.get().findViewById(R.id.op_all).performClick();
		((ViewGroup) columns.getChildAt(0)).getChildAt(0).findViewById(R.id.is_selected).performClick();
		Touch.tap(screen.get().findViewById(R.id.delete_btn_image));
		// The file is gone from disk, and the grid is left with one tile, which is 101.
		assertFalse(new File(dir, "103.jpg").exists());
		assertEquals(1, tiles(columns));
	}
}
