/*
 * Builds each page of the main pager straight from CustomViewPagerAdapter into a bare activity,
 * with TestServer supplying the data. It checks the lists, the banners and the screens they open.
 * Pages load in the background and post to the main looper, so waitFor keeps idling the looper
 * until a condition holds. Page classes keep data, cache switches and the banner timer in static
 * fields, so setUp, tearDown and try/finally blocks reset them. Some tests point
 * DataFetcher.baseUrl at an unreachable or silent port to drive failure paths.
 */
package com.torberio.wallpaper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.wallpaper.ApkIntroduceActivity;
import com.torberio.wallpaper.ClassifyFourthActivity;
import com.torberio.wallpaper.ClassifyTwoActivity;
import com.torberio.wallpaper.HotTopicsImageViewActivity;
import com.torberio.wallpaper.NewsActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.TestServer;
import com.torberio.wallpaper.adapter.CustomViewPagerAdapter;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.bean.AlbumBean;
import com.torberio.wallpaper.bean.DailyImageBean;
import com.torberio.wallpaper.bean.HottopicsListBean;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.tools.Configuration;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The four pages of the main pager, built by CustomViewPagerAdapter from the content server's data. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

	private Activity activity;
	private FrameLayout container;

	/**
	 * Checks done every 10 ms and idles the main looper between checks so posted results land.
	 * After 20 s the final assertTrue fails the test instead of letting it hang.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !done.call()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	/**
	 * A list with headers or footers wraps its data adapter in a HeaderViewListAdapter, and
	 * unwrapping it makes counts leave those rows out.
	 */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	@Before
	public void setUp() {
		TestServer.start();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a phone used by finger
		// A plain Activity gives the pages a Context and a window without any of the app's own
		// screens.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new FrameLayout(activity);
		activity.setContentView(container);
		// the daily entries are kept for the app's whole run: each test starts without them
		DailyImageView.dailyImageViewList = Collections.synchronizedList(new ArrayList<DailyImageBean>());
	}

	@After
	public void tearDown() {
		// Some tests turn this static flag on, and turning it off here keeps later tests loading
		// from the server.
		DailyImageView.getDataFromCache = false;
	}

	private View page(int position) {
		// Each call makes a new adapter and a new page view inside container.
		return (View) new CustomViewPagerAdapter(activity).instantiateItem(container, position);
	}

	/** Shows the banner's page i, taps it and returns what it started. */
	private Intent tapBanner(MyViewPager banner, int i) {
		// Passing false moves the pager at once, so the tap lands on page i.
		banner.setCurrentItem(i, false);
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point and time, with no MOVE between them, read as a tap,
		// not a swipe.
		banner.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		banner.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 20, 0));
		// Each call removes the intent it returns, so every tap sees only what it started itself.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void homePageBannersOpenTheirScreens() throws Exception {
		View page = page(0);
		final MyViewPager banner = (MyViewPager) page.findViewById(R.id.vp);
		waitFor(() -> banner.getAdapter() != null);
		// The banner timer lives in the static Configuration.scheduledExecutorService, and keeping
		// the first one lets the test see it replaced and shut down.
		final ScheduledExecutorService first = Configuration.scheduledExecutorService;
		page(0); // the home page built again (the main screen made anew) stops the first one's banner timer
		waitFor(() -> Configuration.scheduledExecutorService != first);
		assertTrue(first.isShutdown());
		// The second timer is stopped as well, so automatic page changes cannot move the banner
		// between the taps below.
		Configuration.scheduledExecutorService.shutdown();
		shadowOf(Looper.getMainLooper()).idle();
		// The server's banners, in order, open a topic, an album, an app page, a notice and a web
		// link, and the checks follow that order.
		Intent it = tapBanner(banner, 0);
		assertEquals(HotTopicsImageViewActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("春日限定", it.getStringExtra("title"));
		it = tapBanner(banner, 1);
		assertEquals(ClassifyFourthActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1402", it.getStringExtra("id"));

		// an app: its detail screen downloads the apk and hands it to the installer
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric does not launch activities from intents by itself, so the detail screen is
		// built from the banner's intent directly.
		final Activity detail = Robolectric.buildActivity(ApkIntroduceActivity.class, tapBanner(banner, 2)).setup().get();
		assertEquals("天气小助手", ((TextView) detail.findViewById(R.id.apkintroduce_nameTextView)).getText().toString());
		detail.findViewById(R.id.apkintroduce_downButton).performClick();
		final Intent[] installer = new Intent[1];
		// The array keeps the first intent found, so later polls do not remove another one.
		waitFor(() -> installer[0] != null || (installer[0] = shadowOf(detail).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// A file with content behind the installer's URI shows the download finished before it was
		// handed over.
		assertTrue(new File(installer[0].getData().getPath()).length() > 0);

		Activity news = Robolectric.buildActivity(NewsActivity.class, tapBanner(banner, 3)).setup().get();
		assertEquals("公告", ((TextView) news.findViewById(R.id.news_titleText)).getText().toString());
		assertTrue(((TextView) news.findViewById(R.id.news_contentText)).getText().length() > 0);
		it = tapBanner(banner, 4);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertTrue(it.getDataString().startsWith("http://127.0.0.1:"));
	}

	@Test
	public void dailyPageListsTheServersDailyEntries() throws Exception {
		final ListView list = (ListView) page(1).findViewById(R.id.dailyList);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter rows = rows(list);
		// There are 15 rows, one for each daily entry in the server's first page, with the footer
		// left out by rows.
		assertEquals(15, rows.getCount());
		View row = rows.getView(0, null, list);
		assertEquals("清晨的第一缕阳光", ((TextView) row.findViewById(R.id.mainDailyTvDesc)).getText().toString());

		// an entry that came without sub images ("sub" is optional) shows its row without small images
		((DailyImageBean) rows.getItem(1)).setSubImageList(null);
		// Building row 1 again after its sub-image list is nulled shows the row hides its small
		// images instead of failing.
		row = rows.getView(1, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.mainDailyImageSmall1).getVisibility());
	}

	/** "more" redraws the page (the offline setting on); at the list's end the next entries are added on the main thread. */
	@Test
	public void dailyPageLoadsTheNextEntriesAtTheListsEnd() throws Exception {
		final ListView list = (ListView) page(1).findViewById(R.id.dailyList);
		waitFor(() -> list.getAdapter() != null);
		DailyImageView.getDataFromCache = true;
		// The footer is the list's last position, and getView for it returns the view that holds
		// the more button.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.footTvMsg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the redraw there is still exactly one footer, not a second one added.
		assertEquals(1, list.getFooterViewsCount());

		// Calls the list's scroll listener directly to report that the last row is on screen and
		// the scrolling has stopped.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		int n = list.getCount();
		scroll.onScroll(list, 0, n, n); // the last row is shown
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Waits while the looper stays idle and the count is unchanged. The assertion after the
		// loop proves the count moved only after a post to the main thread.
		for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle() && list.getAdapter().getCount() == n; i++) {
			Thread.sleep(50);
		}
		assertEquals("the list grows on the main thread only", n, list.getAdapter().getCount());
		// 15 entries plus the next 5 make 20, reached once the post is run.
		waitFor(() -> rows(list).getCount() == 20); // all the server's entries
	}

	/** With the server out of reach the daily page stays empty, and a pull down ends its spinner. */
	@Test
	public void dailyPageWithoutTheServerEndsItsRefresh() throws Exception {
		// Nothing listens on loopback port 1 here, so the first load fails at once and shows a
		// toast.
		DataFetcher.baseUrl = "http://127.0.0.1:1/wp/Service?prod=1"; // nothing listens there
		final ListView list = (ListView) page(1).findViewById(R.id.dailyList);
		// Also waits for layout, because the drag below needs a list with a height.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && list.getHeight() > 0);
		final View spinner = list.findViewById(R.id.head_progressBar);
		// With a backlog of 1 and no accept call, the connection queues but the request gets no
		// answer. The refresh therefore stays in progress while the socket is open.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // never accepts: the refresh waits
			DataFetcher.baseUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/wp/Service?prod=1";
			// Drags from the top down nearly the list's full height to pull out the header and
			// start a refresh.
			drag(list, 10, list.getHeight() - 10);
			assertEquals(View.VISIBLE, spinner.getVisibility()); // refreshing
		} // closed: the waiting request is reset
		// Once the socket closes the request fails, and the spinner must then be hidden.
		waitFor(() -> spinner.getVisibility() == View.GONE);
	}

	/** Offline with the cache setting on, the daily page built again shows the entries it had, once. */
	@Test
	public void pagesBuiltAgainOfflineKeepTheirEntries() throws Exception {
		final ListView list = (ListView) page(1).findViewById(R.id.dailyList);
		// The page writes this file on external storage, and waiting until it has content means
		// the offline rebuild has data to read.
		final File cache = new File(Environment.getExternalStorageDirectory(), "DailyCacheData.bin");
		waitFor(() -> list.getAdapter() != null && cache.length() > 0);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and Wi-Fi report disconnected, so the page sees no network at all.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					false, NetworkInfo.State.DISCONNECTED));
		}
		DailyImageView.getDataFromCache = true;
		ListView again = (ListView) page(1).findViewById(R.id.dailyList);
		// The rebuilt page shows the same 15 entries without reaching the server.
		assertEquals(15, rows(again).getCount());

		// the hot topics too: the first load's 15 topics, cached, are not listed twice
		HottopicsView.topicList.clear();
		HottopicsView.getDataFromCache = true;
		final File topics = new File(Environment.getExternalStorageDirectory(), "HottopicsList.bin");
		// Deleting the topics file first makes the online build below write it fresh.
		topics.delete();
		try {
			final ListView online = (ListView) page(2).findViewById(R.id.hottopicsList);
			waitFor(() -> online.getAdapter() != null && topics.length() > 0);
			ListView hot = (ListView) page(2).findViewById(R.id.hottopicsList);
			// 15 topics listed once give 2 in the header and 13 in 7 rows of two, so a double
			// listing would give more rows.
			assertEquals(7, rows(hot).getCount());
		} finally {
			// Runs even when an assertion fails, so the static state never leaks into later tests.
			HottopicsView.getDataFromCache = false;
			HottopicsView.topicList.clear();
		}
	}

	@Test
	public void hotTopicsPageListsTopicsAndOpeningOneShowsItsImages() throws Exception {
		final ListView list = (ListView) page(2).findViewById(R.id.hottopicsList);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter rows = rows(list);
		assertEquals(7, rows.getCount()); // 15 topics: 2 in the header, 13 two to a row
		// Tapping the first tile of the first row starts the topic screen.
		rows.getView(0, null, list).findViewById(R.id.hottopicsitem_RLayout1).performClick();
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(HotTopicsImageViewActivity.class.getName(), it.getComponent().getClassName());

		Activity topic = Robolectric.buildActivity(HotTopicsImageViewActivity.class, it).setup().get();
		final ListView images = (ListView) topic.findViewById(R.id.subSortList);
		waitFor(() -> images.getAdapter() != null);
		assertEquals(3, rows(images).getCount()); // 6 images, 2 to a row
		// The title shown is the one the tap put in the intent.
		assertEquals(it.getStringExtra("title"), ((TextView) topic.findViewById(R.id.subSortTitle)).getText().toString());
	}

	/** Only the two topics the header shows: the list has no rows below it. */
	@Test
	public void hotTopicsPageWithTwoTopicsHasOnlyTheHeader() throws Exception {
		// Fetches 2 topics from the server into the static list before the page is built.
		HottopicsView.topicList = DataFetcher.getTopicList("zh", 1, activity, 1, 2);
		try {
			ListView list = (ListView) page(2).findViewById(R.id.hottopicsList);
			assertEquals(2, HottopicsView.topicList.size());
			// Both topics sit in the header, so the adapter has no rows.
			assertEquals(0, rows(list).getCount());
		} finally {
			// A new synchronized list is put back, because the test replaced the field itself.
			HottopicsView.topicList = Collections.synchronizedList(new ArrayList<HottopicsListBean>());
		}
	}

	/** A first page of a single topic fills the header's first tile; the second stays empty. */
	@Test
	public void hotTopicsPageShowsASingleTopic() throws Exception {
		HottopicsView.topicList = DataFetcher.getTopicList("zh", 1, activity, 1, 1); // an earlier load's one topic
		View page = page(2);
		ListView list = (ListView) page.findViewById(R.id.hottopicsList);
		assertEquals(0, rows(list).getCount());
		assertEquals("春日限定", ((TextView) page.findViewById(R.id.hottopicsihead_textView1)).getText().toString());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.hottopicsihead_RLayout2).getVisibility());
		// Cleared so that later pages fetch their own topics.
		HottopicsView.topicList.clear();
	}

	/** A finger on the list through the points ys (20 px a step), lifted slowly (no fling), so the list comes to rest. */
	private static void drag(ListView list, int... ys) {
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2, y = ys[0];
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int to : ys) {
			while (y != to) {
				// Each move steps at most 20 px toward the target, so going from 10 to 130 takes
				// six steps.
				y += Math.max(-20, Math.min(20, to - y));
				// Arguments evaluate left to right, so each event's time is 100 ms after the
				// previous one.
				list.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, MotionEvent.ACTION_MOVE, x, y, 0));
			}
		}
		for (int k = 0; k < 3; k++) { // the finger rests before it lifts
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The looper is drained after the lift so the scroll callbacks have run before the caller
		// checks anything.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next page of topics loads once the list comes to rest at its end, not when it stops elsewhere after passing it. */
	@Test
	public void hotTopicsLoadTheNextPageOnlyWhenTheListStopsAtItsEnd() throws Exception {
		HottopicsView.topicList.clear(); // shared by every hot-topics page: this one fetches its own
		Configuration.screenWidth = activity.getResources().getDisplayMetrics().widthPixels; // as the splash sets it
		final ListView list = (ListView) page(2).findViewById(R.id.hottopicsList);
		// The drags below are sized from the list's height, so it must be laid out first.
		waitFor(() -> list.getAdapter() != null && list.getHeight() > 0);
		int h = list.getHeight();
		for (int k = 0; k < 8; k++) {
			// Going from h - 10 to 10 reaches the end, and coming back to 130 leaves the list
			// resting 120 px short of it, eight times over.
			drag(list, h - 10, 10, 130); // on to the end and back a little before the finger lifts
		}
		// Half a second plus a drained looper gives any wrongly started load time to show itself,
		// yet the count must still be 7.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, rows(list).getCount()); // still the first 15
		// This single drag stops right at the end.
		drag(list, h - 10, 10);
		waitFor(() -> rows(list).getCount() == 9); // all 20 topics: 2 in the header, 18 two to a row
		HottopicsView.topicList.clear();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void albumPageShowsTheAlbumTree() throws Exception {
		final ListView list = (ListView) page(3).findViewById(R.id.albumlistview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, rows(list).getCount()); // 4 top-level albums after the first, 2 to a row
		// The first tile of the first row is the album that has children.
		rows(list).getView(0, null, list).findViewById(R.id.item1_LLayout).performClick();
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClassifyTwoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("风景", it.getStringExtra("name"));
		// The extras carry the album's name, a = 4 and its two child albums, and the first child's
		// name is checked.
		assertEquals(4, it.getIntExtra("a", 0));
		List<AlbumBean> children = (List<AlbumBean>) it.getSerializableExtra("albumBeanList");
		assertEquals(2, children.size());
		assertEquals("山川", children.get(0).getAlbumName());
	}

	@Test
	public void albumPageWithoutAlbumsSaysSo() throws Exception {
		// start returns the server's base address, so it is called again here to build the URL.
		DataFetcher.baseUrl = TestServer.start() + "/wp/Service?type=getTopic&prod=1"; // answers [] (no such topic): no albums
		page(3);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The page reports no albums with the same text that Assistant.getNoInternet("") gives.
		assertEquals(Assistant.getNoInternet(""), ShadowToast.getTextOfLatestToast());
	}
}
