package com.torberio.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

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
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		Thread.setDefaultUncaughtExceptionHandler(null);
		final ImageView shown = (ImageView) a.findViewById(R.id.shakeBg);

		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 20, 0 }).build());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown.hasOnClickListeners();
			}
		});
		shown.performClick();

		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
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
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(likes.getText().toString()));
	}

	@Test
	public void aCommentSentIsListed() throws Exception {
		Configuration.isLogin = true;
		Configuration.uid = 1001;
		Configuration.communityBean = DataFetcher.getCommunityList("getpostings", 1001, 0, 15, 0, 0, "0",
				RuntimeEnvironment.getApplication()).get(0);
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Util.pd == null;
			}
		});
		((EditText) a.findViewById(R.id.comment_inEText)).setText("好看！");
		a.findViewById(R.id.comment_referButton).performClick();
		waitFor(new Callable<Boolean>() {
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
	}

	@Test
	public void aPublishedPostIsListedInTheCommunity() throws Exception {
		Configuration.isLogin = true;
		Configuration.uid = 1001;
		PublishActivity a = Robolectric.buildActivity(PublishActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the grid's add cell shows whole: 72dp square
		View add = ((GridView) a.findViewById(R.id.act_publish_gridView)).getChildAt(0);
		int side = Math.round(72 * a.getResources().getDisplayMetrics().density);
		assertEquals(side + "x" + side, add.getWidth() + "x" + add.getHeight());
		((EditText) a.findViewById(R.id.act_publish_contentEdit)).setText("今天的壁纸");
		a.onSendClick(null);
		final PublishActivity publish = a;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return publish.isFinishing();
			}
		});
		List<CommunityBean> mine = DataFetcher.getCommunityList("getuserpostings", 1001, 0, 15, 0, 0, "0",
				RuntimeEnvironment.getApplication());
		assertEquals("今天的壁纸", mine.get(0).getDesc());
	}

	/** A category screen's first tab lists the album's latest images; a tap opens that image in the viewer. */
	@Test
	public void theCategoryTabsOpenAnAlbumsImages() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ClassifyFourthActivity.class).putExtra("id", "1406")
				.putExtra("name", "猫咪");
		ClassifyFourthActivity a = Robolectric.buildActivity(ClassifyFourthActivity.class, it).setup().get();
		assertEquals("猫咪", ((TextView) a.findViewById(R.id.classify_head_layout_text)).getText().toString());
		final ListView latest = (ListView) a.findViewById(R.id.mainListAlbumImage).findViewById(R.id.subSortList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return latest.getAdapter() != null;
			}
		});
		View row = latest.getAdapter().getView(0, null, latest);
		row.findViewById(R.id.mainAlbumIvRight).performClick();

		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("position", -1));
		List<ImageDetail> album = Assistant.imageBigDetailMap.get(viewer.getStringExtra("key"));
		assertEquals(DataFetcher.getAlbumImagesById("1406", 0, 1000, 1, "c", "latest", "zh", a).get(1).getImageId(),
				album.get(1).getImageId());
	}
}
