/*
 * Drives the app's launch path: each test builds the splash with an intent, advances the main
 * looper past its timers, takes the one activity it started and builds that in turn. The
 * "versionCode" saved in the "user" preferences decides whether the intro or the main screen
 * follows, so tests that expect the main screen call markVersionSeen first. The tabs and menu are
 * checked through static fields of ChessFragment and LeftFragment. Static Configuration fields
 * that a launch can change are put back after each test.
 */
package com.torberio.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.torberio.wallpaper.fragment.ChessFragment;
import com.torberio.wallpaper.fragment.LeftFragment;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.view.ScrollableTabView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The launch job: splash, intro on a first run, main screen with its menu and four tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private Application app;

	@Before
	public void setUp() {
		// Every test starts the test server first, since the screens it launches are checked
		// against content the server returns; external storage is reported mounted and
		// READ_PHONE_STATE is granted before any activity is built.
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		// Configuration fields are static, so values that a test leaves in isPush and canSlideLeft
		// would carry into the next test; they are set back to "home" and true.
		Configuration.isPush = "home";
		Configuration.canSlideLeft = true;
	}

	/** Starts the splash with the given intent, lets it run out, and returns what it started. */
	private Intent afterSplash(Intent intent) {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		// Robolectric's paused looper runs nothing that is scheduled for later until told to, so
		// five seconds of looper time lets the splash's delayed start fire; the splash must then
		// be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(welcome.isFinishing());
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertNull(shadowOf(welcome).getNextStartedActivity());// started once only
		return next;
	}

	private MainActivity startMain(Intent intent) {
		// The intent's target is checked before the activity is built, so a wrong next screen
		// fails here rather than later; one idle then runs the work the main screen posted while
		// it was set up.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private void markVersionSeen() throws Exception {
		// The installed package's own versionCode is stored under "versionCode", which makes the
		// splash treat the launch as a later run; commit rather than apply finishes the write
		// before any splash reads it.
		int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putInt("versionCode", versionCode).commit();
	}

	@Test
	public void firstRunShowsTheIntroThenTheMainScreen() {
		// Nothing has been saved in the preferences, so this launch counts as a first run and must
		// lead to the intro.
		Intent next = afterSplash(new Intent(app, WelcomeActivity.class));
		assertEquals(IntroduceStartActivity.class.getName(), next.getComponent().getClassName());
		// and both home-screen shortcuts were asked for
		int shortcuts = 0;
		// Every broadcast the application sent is scanned, and only those with the launcher's
		// install-shortcut action are counted; exactly two are expected.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				shortcuts++;
			}
		}
		assertEquals(2, shortcuts);
		IntroduceStartActivity intro = Robolectric.buildActivity(IntroduceStartActivity.class, next)
				.setup().get();
		// the user swipes to the last page and taps its start button
		Touch.swipeLeft(intro.findViewById(R.id.ScrollLayout));
		Touch.swipeLeft(intro.findViewById(R.id.ScrollLayout));
		Touch.tap(intro.findViewById(R.id.startBtn));
		// The intent started by the intro's start button must target MainActivity, which startMain
		// asserts before building it.
		startMain(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void laterRunOpensTheMainScreenWithMenuAndFourTabs() throws Exception {
		markVersionSeen();
		MainActivity main = startMain(afterSplash(new Intent(app, WelcomeActivity.class)));
		assertNotNull(main.findViewById(R.id.left));
		assertNotNull(main.findViewById(R.id.left_setText));
		ScrollableTabView tabs = (ScrollableTabView) main.findViewById(R.id.scrollabletabview);
		// The tab labels are the children of the ScrollableTabView's first child: four of them,
		// with the first selected and the shared pager on item 0.
		LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
		assertEquals(4, strip.getChildCount());
		assertEquals("首页", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("分类", ((TextView) strip.getChildAt(3)).getText().toString());
		assertTrue(strip.getChildAt(0).isSelected());
		assertEquals(0, ChessFragment.mPager.getCurrentItem());
	}

	/** The menu's 必杀图 entries: one with sub-categories opens on them (the fourth tab), one without on its latest. */
	@Test
	public void mustHaveEntriesOpenOnTheirSubCategories() throws Exception {
		markVersionSeen();
		MainActivity main = startMain(afterSplash(new Intent(app, WelcomeActivity.class)));
		// The menu labels arrive from the server through worker threads, so the test polls until
		// the first entry reads "创意" before it clicks.
		OnlineScreensTest.waitFor(() -> "创意".equals(LeftFragment.bisha_01_textview.getText().toString()));
		LeftFragment.bisha_01_textview.performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		// The extra "a" is 4 for the entry with sub-categories and 3 for the one without; with 4
		// the category screen opens on page index 3, with 3 on index 0.
		assertEquals(4, it.getIntExtra("a", 0));
		ClassifyThridActivity creative = Robolectric.buildActivity(ClassifyThridActivity.class, it).setup().get();
		assertEquals(3, creative.getViewPage().getCurrentItem());
		ListView subs = (ListView) creative.findViewById(R.id.classifythridview).findViewById(R.id.albumlistview);
		assertEquals(1, subs.getAdapter().getCount()); // 插画 and 手绘, 2 to a row

		LeftFragment.bisha_03_textview.performClick();
		it = shadowOf(main).getNextStartedActivity();
		assertEquals(3, it.getIntExtra("a", 0));
		assertEquals(0, Robolectric.buildActivity(ClassifyThridActivity.class, it).setup().get().getViewPage().getCurrentItem());
	}

	/** The splash left and come back to before its timers end still starts the next screen once. */
	@Test
	public void aSplashResumedAgainStartsTheMainScreenOnce() throws Exception {
		markVersionSeen();
		// Built with no intent extras; the splash runs one second, is paused and resumed, and then
		// gets five more seconds. The two checks after it show that the resume did not schedule a
		// second start.
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotNull(shadowOf(c.get()).getNextStartedActivity());
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void hotPushOpensTheHotTab() throws Exception {
		markVersionSeen();
		Intent push = new Intent(app, WelcomeActivity.class);
		// The push extra is a JSON object whose "type" is "hot"; launched with it, the main
		// screen's pager ends on item 2 rather than 0.
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"hot\"}");
		startMain(afterSplash(push));
		assertEquals(2, ChessFragment.mPager.getCurrentItem());
	}
}
