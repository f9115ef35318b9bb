/*
 * Robolectric checks of the app's shell widgets. SlipButton must report only touch-driven toggles
 * to its listener. ShortcutActivity's static helpers must broadcast launcher install and uninstall
 * intents in call order. ScrollableTabView must mirror a ViewPager's current page and drive it on
 * a tab click without replacing the pager's own page listener. SlidingMenu's left pane must open
 * by toggle at any time and by drag only while sliding is enabled.
 */
package com.torberio.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.wallpaper.adapter.ScrollingTabsAdapter;
import com.torberio.wallpaper.slidingmenu.SlidingMenu;
import com.torberio.wallpaper.view.ScrollableTabView;
import com.torberio.wallpaper.view.SlipButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the shell's widgets that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShellWidgetsTest {

	/**
	 * Sends one single-pointer event straight to the view with equal down and event times; y is
	 * fixed at 100 and meta state at 0, so only the action and x vary between calls.
	 */
	private static void touch(View v, int action, float x) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100, 0));
	}

	@Test
	public void slipButtonTellsOnlyUserToggles() {
		// OtherSetActivity's listener calls setCheck itself, so setCheck must stay silent
		SlipButton button = new SlipButton(RuntimeEnvironment.getApplication());
		final List<Boolean> changes = new ArrayList<Boolean>();
		button.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				changes.add(CheckState);
			}
		});
		button.setCheck(true);
		assertTrue(changes.isEmpty());
		// A down and an up at the same x with no move between them is a tap; starting from
		// checked, it flips the state, so the listener receives exactly one false.
		touch(button, MotionEvent.ACTION_DOWN, 10);
		touch(button, MotionEvent.ACTION_UP, 10);
		assertEquals(Arrays.asList(false), changes);
	}

	@Test
	public void shortcutsGoToTheLauncher() {
		Application app = RuntimeEnvironment.getApplication();
		// Three calls give three broadcasts in call order: install of the main shortcut, install
		// of the switch shortcut, uninstall of the switch shortcut; the indexes below rely on that
		// order.
		ShortcutActivity.addShortcut(app);
		ShortcutActivity.addSwitchWallpaperShortcut(app);
		ShortcutActivity.removeSwitchWallpaperShortcut(app);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(3, sent.size());
		Intent add = sent.get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
		assertEquals("一键美化", add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The default is true, so this passes only if the extra is present and set to false.
		assertFalse(add.getBooleanExtra("duplicate", true));
		// The shortcut's inner intent is checked by the class name of its component, which must be
		// WelcomeActivity.
		assertEquals(WelcomeActivity.class.getName(), ((Intent) add
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertEquals(ShortcutActivity.class.getName(), ((Intent) sent.get(1)
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		Intent remove = sent.get(2);
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", remove.getAction());
		assertEquals("快速切换", remove.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void tabStripFollowsThePagerAndLeavesItsListenerAlone() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare pager with four plain views as pages, enough for the tab strip to read a count
		// and a current item from.
		ViewPager pager = new ViewPager(activity);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(3);// as ClassifyTwo/ThridActivity do before the strip exists
		// A one-element array lets the anonymous listener record the last selected position; -1
		// means none yet.
		final int[] selected = { -1 };
		// Set before the strip is attached; the final check on selected[0] shows that setViewPage
		// does not take this listener's place.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected[0] = position;
			}
		});
		ScrollableTabView tabs = new ScrollableTabView(activity);
		tabs.setAdapter(new ScrollingTabsAdapter(activity, activity.getResources()
				.getStringArray(R.array.tab_chess_titles), 4));
		tabs.setViewPage(pager);
		// The strip is the tab view's first child and holds one child per tab.
		LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
		assertEquals(4, strip.getChildCount());
		assertEquals("每日", ((TextView) strip.getChildAt(1)).getText().toString());
		// Page 3 was chosen before setViewPage, so the strip must read the pager's current item
		// when attached rather than start at tab 0.
		assertTrue(strip.getChildAt(3).isSelected());
		assertFalse(strip.getChildAt(0).isSelected());
		// The tab click must both move the pager to page 1 and reach the listener that was set on
		// the pager earlier.
		strip.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, selected[0]);
	}

	@Test
	public void leftMenuOpensByToggleAndByDragOnlyWhileSlidingIsOn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlidingMenu menu = new SlidingMenu(activity);
		FrameLayout left = new FrameLayout(activity);// as left_frame holds the 200 px wide menu
		left.addView(new View(activity), new FrameLayout.LayoutParams(200, 300));
		menu.setLeftView(left);
		menu.setCenterView(new FrameLayout(activity));
		// Attaching to the activity and idling the looper lets the menu measure and lay out, so
		// the left pane's width is known before any toggle or drag.
		activity.setContentView(menu);
		shadowOf(Looper.getMainLooper()).idle();

		// The first call opens the left pane and sets hasClickLeft; the second closes it again.
		menu.showLeftView();
		assertTrue(menu.hasClickLeft);
		menu.showLeftView();
		assertFalse(menu.hasClickLeft);
		// Lets any running close animation finish, so the drag checks start from the closed state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// With sliding off, a rightward drag of 140 px (x from 20 to 160) must leave the pane
		// closed.
		menu.setCanSliding(false);
		touch(menu, MotionEvent.ACTION_DOWN, 20);
		touch(menu, MotionEvent.ACTION_MOVE, 160);
		touch(menu, MotionEvent.ACTION_UP, 160);
		assertFalse(menu.hasClickLeft);

		// The same 140 px drag with sliding on must open the pane.
		menu.setCanSliding(true);
		touch(menu, MotionEvent.ACTION_DOWN, 20);
		touch(menu, MotionEvent.ACTION_MOVE, 160);
		touch(menu, MotionEvent.ACTION_UP, 160);
		assertTrue(menu.hasClickLeft);
	}
}
