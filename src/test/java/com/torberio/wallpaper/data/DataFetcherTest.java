/*
 * Runs DataFetcher's fetch and send methods against the local ContentServer that TestServer
 * starts, checking paging rules, ordering, per-user state (collections, subscriptions, posts,
 * comments) and that an unreachable host yields null. setUp points the app at the server, and
 * tearDown does it again because one test repoints the static URLs. The server lives for the whole
 * JVM, so tests that change user state sign in with their own account id to keep their data apart.
 */
package com.torberio.wallpaper.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torberio.wallpaper.TestServer;
import com.torberio.wallpaper.bean.AdsBean;
import com.torberio.wallpaper.bean.AlbumBean;
import com.torberio.wallpaper.bean.CommentBean;
import com.torberio.wallpaper.bean.CommunityBean;
import com.torberio.wallpaper.bean.DailyImageBean;
import com.torberio.wallpaper.bean.HottopicsListBean;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.view.SearchView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The app's fetches and sends, through DataFetcher against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataFetcherTest {

	/**
	 * A fresh folder per test, mounted as the SD card by the cache test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		TestServer.start();
	}

	@After
	public void tearDown() {
		TestServer.start(); // a test may have pointed the app elsewhere
	}

	/**
	 * Keeps the list's order, so lists can be compared by image id.
	 */
	private static List<String> ids(List<ImageDetail> list) {
		List<String> ids = new ArrayList<String>();
		for (ImageDetail d : list) {
			ids.add(d.getImageId());
		}
		return ids;
	}

	@Test
	public void dailyImagesPageByItemOffsetWithEverySubImage() {
		// Offset and count are in items: 0/15 and then 15/7. With 20 days in all, the second call
		// returns the last 5.
		List<DailyImageBean> first = DataFetcher.getDailyImages("zh", false, 1, "c", ctx, 0, 15);
		List<DailyImageBean> next = DataFetcher.getDailyImages("zh", false, 1, "c", ctx, 15, 7);
		assertEquals(15, first.size());
		assertEquals(5, next.size()); // fewer than 7 ends DailyImageView's paging
		assertEquals(2, first.get(0).getMonth().length());
		assertEquals(2, first.get(0).getDay().length());
		assertEquals(3, first.get(0).getSubImageList().size());
		// The first item of the second page differs from the last of the first, so the offset
		// moves past the first page instead of repeating it.
		assertNotEquals(first.get(14).getMainImage().getImageId(), next.get(0).getMainImage().getImageId());
	}

	/** Runs a fetch and waits for the cache writer threads it starts. */
	private static void fetchAndWait(Runnable fetch) throws InterruptedException {
		// Snapshot of the live threads; any non-daemon thread that appears after the fetch is
		// joined, so the file checks below see finished writes.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		fetch.run();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && !t.isDaemon()) {
				t.join();
			}
		}
	}

	/** The offline caches hold the first page: a later page of the latest images or the topics leaves them. */
	@Test
	public void laterPagesLeaveTheOfflineCaches() throws Exception {
		TestServer.sdcard(tmp.getRoot().toPath());
		// Offset 15 is not the first page, so the latest-images cache file must not be written.
		fetchAndWait(() -> DataFetcher.getDailyImages("zh", false, 1, "c", ctx, 15, 7));
		assertFalse(new File("/sdcard/HotCacheData.bin").exists());
		fetchAndWait(() -> DataFetcher.getTopicList("zh", 1, ctx, 1, 15));
		// Page 2 holds only 5 topics, so the file still holding 15 shows that page 2 did not
		// overwrite page 1's cache.
		fetchAndWait(() -> DataFetcher.getTopicList("zh", 1, ctx, 2, 15));
		assertEquals(15, new JSONArray(new String(Files.readAllBytes(new File("/sdcard/HottopicsList.bin").toPath()), "UTF-8")).length());
	}

	@Test
	public void topicListPagesByOneBasedPageWithRecommendedFirst() {
		// Pages are one-based: page 1 gives 15 topics, page 2 the other 5, page 3 nothing.
		List<HottopicsListBean> page1 = DataFetcher.getTopicList("zh", 1, ctx, 1, 15);
		List<HottopicsListBean> page2 = DataFetcher.getTopicList("zh", 1, ctx, 2, 15);
		assertEquals(15, page1.size());
		assertEquals(5, page2.size());
		assertTrue(DataFetcher.getTopicList("zh", 1, ctx, 3, 15).isEmpty());
		// The recommended topic comes first (getmRec 1), and the last topic on the page is not
		// recommended.
		assertEquals(1, page1.get(0).getmRec());
		assertEquals(0, page1.get(page1.size() - 1).getmRec());
		// A count of 10000 fetches the whole topic in one call, 6 images.
		assertEquals(6, DataFetcher.getTopic(page2.get(0).getmIdString(), 0, 10000, 1, "c", "latest", "zh", ctx).size());
	}

	@Test
	public void albumsComeAsATreeWithTheMenuAlbum1410() {
		List<AlbumBean> albums = DataFetcher.getAllAlbums("zh", 1, "c", ctx);
		assertEquals(0, albums.get(0).getAlbumLevel());
		assertEquals(0, albums.get(1).getAlbumLevel()); // AlbumListView drops element 0
		// at is the index of album 1410; children counts the level-1 albums after it until the
		// next level-0 album ends its subtree.
		int at = -1, children = 0;
		for (int i = 0; i < albums.size(); i++) {
			if (albums.get(i).getAlbumId().equals("1410")) {
				at = i;
			} else if (at >= 0 && albums.get(i).getAlbumLevel() == 0) {
				break;
			} else if (at >= 0 && albums.get(i).getAlbumLevel() == 1) {
				children++;
			}
		}
		assertEquals(3, children);
		assertNotEquals(-7876870, albums.get(at).getColor());
	}

	@Test
	public void albumImagesComeInTheAskedOrder() {
		// A count of 1000 is more than the album holds, so one call returns all 51 images.
		List<String> latest = ids(DataFetcher.getAlbumImagesById("1401", 0, 1000, 1, "c", "latest", "zh", ctx));
		List<String> hot = ids(DataFetcher.getAlbumImagesById("1401", 0, 1000, 1, "c", "hot", "zh", ctx));
		assertEquals(51, latest.size()); // its own images and those of the albums below it
		// Ids are numeric strings; "latest" order puts the higher id first.
		assertTrue(Integer.parseInt(latest.get(0)) > Integer.parseInt(latest.get(50)));
		assertEquals(latest.size(), hot.size());
		// "hot" returns the same ids in a different order.
		assertTrue(hot.containsAll(latest));
		assertNotEquals(latest, hot);
	}

	@Test
	public void searchFindsByWordAndHotWordsFollowTheServerCursor() {
		// With a count of 10000, a word search gives 10 matches while the "search" type with an
		// empty word gives 116.
		assertEquals(10, DataFetcher.getSearchImages(0, 10000, "zh", "海洋", 1, "c", "searchImages", ctx).size());
		assertEquals(116, DataFetcher.getSearchImages(0, 10000, "zh", "", 1, "c", "search", ctx).size());
		// getHotWords stores the server's next cursor in SearchView.start: 20 after the first 20
		// words, then back to 0 once the last 10 have come.
		assertEquals(20, DataFetcher.getHotWords("zh", 1, "c", ctx, 0, 20).size());
		assertEquals(20, SearchView.start);
		assertEquals(10, DataFetcher.getHotWords("zh", 1, "c", ctx, SearchView.start, 20).size());
		assertEquals(0, SearchView.start);
	}

	@Test
	public void captionsAndTheSplashAdByLocation() {
		assertFalse(DataFetcher.getPiccapText("zh", 1, "c", ctx).isEmpty());
		List<AdsBean> ads = DataFetcher.getAds(ctx, "starting");
		assertEquals(1, ads.size());
		// The ad's picture URL is built on the server's address; start returns that address again
		// without starting a second server.
		assertTrue(ads.get(0).getAdsPicUrl().startsWith(TestServer.start()));
		// An unknown location gives null, not an empty list.
		assertNull(DataFetcher.getAds(ctx, "nowhere"));
	}

	@Test
	public void loginGivesEachAccountAStableUid() {
		// The same name, token and platform give the same uid twice, another account gets a
		// different one, and parseInt throws unless the uid is a whole number.
		String a = DataFetcher.sendLogin("", "张三", "login", "qqA1", "", "A1", "qq", ctx);
		assertEquals(a, DataFetcher.sendLogin("", "张三", "login", "qqA1", "", "A1", "qq", ctx));
		assertNotEquals(a, DataFetcher.sendLogin("", "李四", "login", "xlweiboB2", "", "B2", "xlweibo", ctx));
		Integer.parseInt(a);
	}

	@Test
	public void collectedImagesAreListedUntilDeleted() {
		// A fresh account id, so the user starts with no collected images.
		int uid = Integer.parseInt(DataFetcher.sendLogin("", "c", "login", "qqC3", "", "C3", "qq", ctx));
		assertEquals("compeleted", DataFetcher.collectImage(uid, "addimg", "10007", ctx));
		assertTrue(DataFetcher.getCollectImageID(uid, ctx).contains("10007"));
		// The collected image heads the user's list, with its image URL on the local server.
		List<ImageDetail> list = DataFetcher.getCollectList(uid + "", 0, 10000, 1, "c", "latest", "zh", ctx);
		assertEquals("10007", list.get(0).getImageId());
		assertTrue(list.get(0).getImageUrl().startsWith(TestServer.start()));
		// Deleting uses the action "deleteImg" and leaves the id list empty.
		assertEquals("compeleted", DataFetcher.collectImage(uid, "deleteImg", "10007", ctx));
		assertTrue(DataFetcher.getCollectImageID(uid, ctx).isEmpty());
	}

	@Test
	public void subscribedTopicsAreListed() {
		int uid = Integer.parseInt(DataFetcher.sendLogin("", "d", "login", "qqD4", "", "D4", "qq", ctx));
		// The subscribe reply only has to contain "success"; the id list then prints as [2003].
		assertTrue(DataFetcher.collectHot(uid, "subscribe", "2003", ctx).contains("success"));
		assertEquals("[2003]", DataFetcher.getCollectHotID(uid, ctx).toString());
		assertEquals("2003", DataFetcher.getDingYueList(uid, 0, 10000, ctx).get(0).getmIdString());
		// The unsubscribe reply is not checked; the emptied list is.
		DataFetcher.collectHot(uid, "unsubscribe", "2003", ctx);
		assertTrue(DataFetcher.getDingYueList(uid, 0, 10000, ctx).isEmpty());
	}

	@Test
	public void communityPagesByCursorAndKeepsPraiseFavouriteAndDelete() {
		int uid = Integer.parseInt(DataFetcher.sendLogin("", "e", "login", "qqE5", "", "E5", "qq", ctx));
		// The description contains an ampersand and a hash, to check that it survives sending and
		// reading back; two comma-separated paths become two sub images.
		assertEquals("success", DataFetcher.sendImageText(uid, "我的壁纸 & #1", "/sdcard/a.jpg,/sdcard/b.jpg", ctx));
		List<CommunityBean> first = DataFetcher.getCommunityList("getpostings", uid, 0, 3, 0, 0, "m", ctx);
		// The new post comes first among the three posts fetched.
		CommunityBean mine = first.get(0);
		assertEquals("我的壁纸 & #1", mine.getDesc());
		assertEquals(2, mine.getSubImageList().size());
		CommunityBean last = first.get(2);
		// Cursor paging: the next call passes the last seen post and mark ids minus one and must
		// return only older posts.
		List<CommunityBean> next = DataFetcher.getCommunityList("getpostings", uid, 0, 7,
				last.getPostsId() - 1, last.getMarkId() - 1, "m", ctx);
		assertTrue(next.get(0).getPostsId() < last.getPostsId());

		int post = next.get(0).getPostsId();
		assertEquals("success", DataFetcher.collectTextImage("praise", uid, post, "m", ctx));
		assertEquals("success", DataFetcher.collectTextImage("favorite", uid, post, "m", ctx));
		// The favourites list starts with that post, marked as praised, with a praise count one
		// higher than before.
		CommunityBean fav = DataFetcher.getCommunityList("getuserfavorite", uid, 0, 15, 0, 0, "m", ctx).get(0);
		assertEquals(post, fav.getPostsId());
		assertEquals(1, fav.getIsPraise());
		assertEquals(next.get(0).getPraiseCount() + 1, fav.getPraiseCount());

		assertNull(DataFetcher.collectTextImage("deleteposts", uid, post, "m", ctx)); // not the user's post
		// The user's own post deletes, which leaves their postings empty.
		assertEquals("success", DataFetcher.collectTextImage("deleteposts", uid, mine.getPostsId(), "m", ctx));
		assertTrue(DataFetcher.getCommunityList("getuserpostings", uid, 0, 15, 0, 0, "m", ctx).isEmpty());
	}

	@Test
	public void aSentCommentIsListedOnItsPost() {
		// The user name contains an ampersand, to check that names also survive the round trip.
		int uid = Integer.parseInt(DataFetcher.sendLogin("", "王&五", "login", "qqF6", "", "F6", "qq", ctx));
		CommunityBean post = DataFetcher.getCommunityList("getpostings", uid, 0, 15, 0, 0, "m", ctx).get(0);
		assertEquals("success", DataFetcher.sendComment(uid, "真好看 & #2", post.getPostsId(), ctx));
		// A count of 1000 fetches every comment; the new one is last.
		List<CommentBean> comments = DataFetcher.getCommentList(uid, 0, 1000, post.getPostsId(), 0, "m", ctx);
		CommentBean c = comments.get(comments.size() - 1);
		assertEquals("真好看 & #2", c.getCommentDesc());
		assertEquals("王&五", c.getUserName());
		// Floors are numbered from 1, so the last comment's floor equals the list size.
		assertEquals(comments.size(), c.getFloor());
	}

	@Test
	public void anUnreachableServerGivesNull() throws Exception {
		// Binds a free port and closes it, so connections to it will almost surely be refused.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		// Repoints the static URLs; tearDown restores them for the next test.
		DataFetcher.baseUrl = "http://127.0.0.1:" + port + "/wp/Service?prod=1";
		DataFetcher.rootUrl = "http://127.0.0.1:" + port + "/wp/";
		// A fetch, an ad lookup and a send each give null when the connection fails.
		assertNull(DataFetcher.getDailyImages("zh", false, 1, "c", ctx, 0, 15));
		assertNull(DataFetcher.getAds(ctx, "starting"));
		assertNull(DataFetcher.sendComment(1, "x", 1, ctx));
	}
}
