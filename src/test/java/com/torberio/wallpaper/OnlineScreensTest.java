/*
 * Exercises screens that talk to the content server over HTTP: shake, the community list and its
 * buttons, comments, publishing and an album's category tab. Each test builds its activity through
 * Robolectric and then calls waitFor, which drains the main looper and sleeps in turns so that
 * results posted by the app's worker threads get delivered. Outcomes are read through static state
 * the app keeps, such as CommunityActivity.CommunityList, CommentActivity.commentList,
 * Assistant.imageBigDetailMap, Util.pd and Configuration fields. Several tests compare them with
 * DataFetcher calls made straight to the server.
 */
package com.torberio.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.bean.CommentBean;
import com.torberio.wallpaper.bean.CommunityBean;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Shake, category tabs, community and comments against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineScreensTest {

	@Before
	public void setUp() {
		TestServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void signOut() {
		Configuration.isLogin = false;
		Configuration.uid = -1;
	}

	/** Runs the main looper until the app's worker threads have answered. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Makes up to 200 tries, about ten seconds of real time: the main looper is idled before
		// each check and the thread sleeps 50 ms after a miss. The check runs after the idle, so a
		// result that a worker posted to the main looper is visible to it. An exception thrown by
		// done propagates at once, and AssertionError is thrown after the last miss.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void aShakeShowsAWallpaperThatOpensInTheViewer() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered with the shadow SensorManager before the activity is
		// built, so ShakeActivity finds one when it sets itself up.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		Thread.setDefaultUncaughtExceptionHandler(null);
		final ImageView shown = (ImageView) a.findViewById(R.id.shakeBg);

		// One event of 20 on the y axis counts as the shake; the picture it loads is ready once
		// shakeBg has a click listener, which is what the wait polls.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 20, 0 }).build());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown.hasOnClickListeners();
			}
		});
		shown.performClick();

		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer does not carry its image list in the intent; it names it by the "key" extra
		// in the static Assistant.imageBigDetailMap. The list must hold more than one image and
		// open at position 0.
		List<ImageDetail> list = Assistant.imageBigDetailMap.get(viewer.getStringExtra("key"));
		assertTrue(list.size() > 1);
		assertEquals(0, viewer.getIntExtra("position", -1));
	}

	@Test
	public void theCommunityListsPostsAndPraiseCountsUp() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class).putExtra("type", "getpostings");
		CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class, it).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.community_listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && !CommunityActivity.CommunityList.isEmpty();
			}
		});
		CommunityBean first = CommunityActivity.CommunityList.get(0);
		// list.getAdapter() includes the header views, so asking for position
		// getHeaderViewsCount() builds the row of the first post, the one read from CommunityList.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(first.getDesc(), ((TextView) row.findViewById(R.id.list_item_content)).getText().toString());
		final TextView likes = (TextView) row.findViewById(R.id.list_item_likeText);
		final String before = likes.getText().toString();
		row.findViewById(R.id.list_item_likeLLayout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !likes.getText().toString().equals(before);
			}
		});
		// The praise count is parsed before and after the click and must rise by exactly one.
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(likes.getText().toString()));
	}

	/**
	 * A favourite tapped on one post and a praise on the next, before either answer is back, each reach
	 * their own post; the user's own post, deleted, leaves the list shown.
	 */
	@Test
	public void communityTapsReachTheirOwnPostsAndADeletedPostLeavesTheList() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A fresh account is registered and its uid used as the signed-in user; the post it sends,
		// "mine", is expected first in the list, as the later check on its description confirms.
		Configuration.uid = Integer.parseInt(DataFetcher.sendLogin("", "赵六", "login", "qqG7", "", "G7", "qq", app));
		Configuration.isLogin = true;
		DataFetcher.sendImageText(Configuration.uid, "mine", "", app);
		Intent it = new Intent(app, CommunityActivity.class).putExtra("type", "getpostings");
		CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class, it).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.community_listView);
		waitFor(() -> list.getAdapter() != null && !CommunityActivity.CommunityList.isEmpty());
		// Rows for the first three posts are built before any click, so each click goes through a
		// row bound to its own CommunityBean.
		View[] rows = new View[3];
		for (int i = 0; i < 3; i++) {
			rows[i] = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		}
		final CommunityBean mine = CommunityActivity.CommunityList.get(0), favoured = CommunityActivity.CommunityList.get(1),
				praised = CommunityActivity.CommunityList.get(2);
		int praises = praised.getPraiseCount();
		// The favourite and the praise are tapped back to back with no idle between them, so both
		// requests run together. The wait needs each flag set on its own bean, and the favoured
		// post's praise flag must still be 0.
		rows[1].findViewById(R.id.list_item_collectLLayout).performClick();
		rows[2].findViewById(R.id.list_item_likeLLayout).performClick();
		waitFor(() -> favoured.getIsFavorite() == 1 && praised.getIsPraise() == 1);
		assertEquals(0, favoured.getIsPraise());
		assertEquals(praises + 1 + "", ((TextView) rows[2].findViewById(R.id.list_item_likeText)).getText().toString());

		// getCount includes header and footer views, but deleting one post removes exactly one
		// item, so the count must drop by one.
		int shown = list.getCount();
		assertEquals("mine", mine.getDesc());
		rows[0].findViewById(R.id.list_item_deleteImage).performClick();
		waitFor(() -> !CommunityActivity.CommunityList.contains(mine));
		assertEquals(shown - 1, list.getCount());
	}

	/** With the server out of reach the community shows nothing and a pull down ends its spinner; the screen opens again. */
	@Test
	public void aFailedCommunityFetchEndsItsRefreshAndTheScreenOpensAgain() throws Exception {
		DataFetcher.rootUrl = "http://127.0.0.1:1/wp/"; // nothing listens there
		// Every DataFetcher request now goes to an address where the connection fails, and the
		// screen must report this with the "数据为空" toast.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class).putExtra("type", "getpostings");
		CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class, it).setup().get();
		waitFor(() -> "数据为空".equals(ShadowToast.getTextOfLatestToast()));
		final ListView list = (ListView) a.findViewById(R.id.community_listView);
		final View spinner = list.findViewById(R.id.head_progressBar);
		long t = SystemClock.uptimeMillis();
		// A pull-down is faked: a down near the top, moves every 20 px to the list's height with
		// 50 ms between them, and an up at the bottom. The header spinner must show at once and
		// become GONE when the failed refresh ends.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y < list.getHeight(); y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, list.getHeight(), 0));
		assertEquals(View.VISIBLE, spinner.getVisibility()); // refreshing
		waitFor(() -> spinner.getVisibility() == View.GONE);

		// The server is started again and a second screen is built from the same intent; its list
		// filling shows the failed fetch left nothing that stops a later load.
		TestServer.start();
		Robolectric.buildActivity(CommunityActivity.class, it).setup();
		waitFor(() -> !CommunityActivity.CommunityList.isEmpty());
	}

	@Test
	public void aCommentSentIsListedAndAFailedOneIsTold() throws Exception {
		Configuration.isLogin = true;
		Configuration.uid = 1001;
		// The first post the server lists for uid 1001 becomes the post being commented on;
		// CommentActivity reads it from Configuration.communityBean.
		Configuration.communityBean = DataFetcher.getCommunityList("getpostings", 1001, 0, 15, 0, 0, "0",
				RuntimeEnvironment.getApplication()).get(0);
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class).setup().get();
		// The test goes on only once Util.pd is null, here before typing and again after each
		// send.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Util.pd == null;
			}
		});
		((EditText) a.findViewById(R.id.comment_inEText)).setText("好看！");
		a.findViewById(R.id.comment_referButton).performClick();
		waitFor(new Callable<Boolean>() {
			// Success needs the new text in the static commentList and Util.pd null together;
			// after that the input box must be empty and no dialog left showing.
			public Boolean call() {
				for (CommentBean c : CommentActivity.commentList) {
					if ("好看！".equals(c.getCommentDesc())) {
						return Util.pd == null;
					}
				}
				return false;
			}
		});
		assertEquals("", ((EditText) a.findViewById(R.id.comment_inEText)).getText().toString());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing()); // the sending dialog closes too
		}

		Configuration.communityBean.setPostsId(-1); // a post deleted meanwhile takes no comment
		((EditText) a.findViewById(R.id.comment_inEText)).setText("还在吗？");
		a.findViewById(R.id.comment_referButton).performClick();
		// The failure must show the "评论失败" toast, and the typed text must stay in the box so it
		// can be sent again.
		waitFor(() -> Util.pd == null && "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("还在吗？", ((EditText) a.findViewById(R.id.comment_inEText)).getText().toString());
	}

	/** A post sent with two pictures picked from the gallery is listed with those two pictures. */
	@Test
	public void aPublishedPostIsListedInTheCommunity() throws Exception {
		Configuration.isLogin = true;
		Configuration.uid = 1001;
		PublishActivity a = Robolectric.buildActivity(PublishActivity.class).setup().get();
		// the add cell opens the gallery; each picture picked there comes back as a content uri
		GridView grid = (GridView) a.findViewById(R.id.act_publish_gridView);
		List<byte[]> picked = new ArrayList<byte[]>();
		// Two PNGs of 8x8 and 9x8 pixels are made so that their bytes differ. Each is inserted
		// into MediaStore, and its content uri is returned as the gallery's result.
		for (int i = 0; i < 2; i++) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			picked.add(png.toByteArray());
			ContentValues picture = new ContentValues();
			picture.put(MediaStore.Images.Media.DISPLAY_NAME, "picked" + i + ".png");
			picture.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
			try (OutputStream out = a.getContentResolver().openOutputStream(uri)) {
				out.write(picked.get(i));
			}
			// The add cell is always the grid's last cell, at position count - 1. The activity it
			// started is answered with RESULT_OK and the uri, and the looper is idled so the grid
			// updates before the next pick.
			grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the grid's cells, the two pictures and the add cell, show whole: 72dp square
		int side = Math.round(72 * a.getResources().getDisplayMetrics().density);
		assertEquals(3, grid.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(side + "x" + side, grid.getChildAt(i).getWidth() + "x" + grid.getChildAt(i).getHeight());
		}
		((EditText) a.findViewById(R.id.act_publish_contentEdit)).setText("今天的壁纸");
		// onSendClick is called directly with a null view; the activity finishing is what marks
		// the send as done.
		a.onSendClick(null);
		final PublishActivity publish = a;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return publish.isFinishing();
			}
		});
		// The post is read back straight from the server: the newest post of uid 1001 must carry
		// the text and two pictures whose downloaded bytes equal the picked PNGs, in order.
		List<CommunityBean> mine = DataFetcher.getCommunityList("getuserpostings", 1001, 0, 15, 0, 0, "0",
				RuntimeEnvironment.getApplication());
		assertEquals("今天的壁纸", mine.get(0).getDesc());
		List<ImageDetail> pictures = mine.get(0).getSubImageList();
		assertEquals(2, pictures.size());
		for (int i = 0; i < 2; i++) {
			try (InputStream in = new URL(pictures.get(i).getImageUrl()).openStream()) {
				assertArrayEquals(picked.get(i), in.readAllBytes());
			}
		}
	}

	/**
	 * A category screen's first tab lists the album's latest images, 30 at first and the rest once a finger
	 * has dragged the list to its end; a tap opens that image in the viewer.
	 */
	@Test
	public void theCategoryTabsOpenAnAlbumsImages() throws Exception {
		// The album id "1402" and name "山川" are passed as extras, and the name must appear as the
		// screen's title.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ClassifyFourthActivity.class).putExtra("id", "1402")
				.putExtra("name", "山川");
		Configuration.screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels; // as the splash sets it
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a phone used by finger
		ClassifyFourthActivity a = Robolectric.buildActivity(ClassifyFourthActivity.class, it).setup().get();
		assertEquals("山川", ((TextView) a.findViewById(R.id.classify_head_layout_text)).getText().toString());
		final ListView latest = (ListView) a.findViewById(R.id.mainListAlbumImage).findViewById(R.id.subSortList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return latest.getAdapter() != null;
			}
		});
		// Row 0 holds the first two images; tapping the right one opens the viewer at position 1.
		// Its image id must match the second image from getAlbumImagesById, fetched with the same
		// "latest" order.
		View row = latest.getAdapter().getView(0, null, latest);
		row.findViewById(R.id.mainAlbumIvRight).performClick();

		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("position", -1));
		List<ImageDetail> album = Assistant.imageBigDetailMap.get(viewer.getStringExtra("key"));
		List<ImageDetail> all = DataFetcher.getAlbumImagesById("1402", 0, 1000, 1, "c", "latest", "zh", a);
		assertEquals(all.get(1).getImageId(), album.get(1).getImageId());

		assertEquals(1, latest.getFooterViewsCount()); // "more"
		assertEquals(15 + 1, latest.getCount()); // 30 images, 2 to a row
		// Up to 20 drags from near the bottom to near the top are made, each followed by an idle,
		// stopping once the last position is visible; one more second of looper time lets the
		// remaining images load.
		for (int k = 0; k < 20 && latest.getLastVisiblePosition() < latest.getCount() - 1; k++) {
			long t = SystemClock.uptimeMillis();
			int x = latest.getWidth() / 2, y = latest.getHeight() - 10;
			latest.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (; y > 10; y -= 20) {
				latest.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, MotionEvent.ACTION_MOVE, x, y, 0));
			}
			latest.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, latest.getFooterViewsCount());
		// Once everything is loaded the footer is gone and the rows equal the image count halved
		// and rounded up, for example 45 images give (45 + 1) / 2 = 23 rows.
		assertEquals((all.size() + 1) / 2, latest.getCount());
	}
}
