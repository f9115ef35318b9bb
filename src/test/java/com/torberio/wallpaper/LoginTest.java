/*
 * Covers sign-in and the account's registration with the content server. The first test goes from
 * the menu's user picture to LoginActivity and taps the QQ button. It then waits for a background
 * write of "uid" to the "user" preferences and for Configuration.bitmap, and checks that the menu
 * and the personal centre share one Bitmap. The second test signs in through the social SDK,
 * registers and collects through DataFetcher directly, then lets MainActivity fill
 * Configuration.CollectIDList. Sign-in state lives in static Configuration fields, which tearDown
 * clears.
 */
package com.torberio.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.fragment.LeftFragment;

import com.torberio.wallpaper.tools.Configuration;
import com.umeng.socialize.bean.LoginAccount;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Sign-in: the account is shown by the main screen and registered with the content server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void tearDown() {
		// These fields are static and would make the next test start signed in; -1 is also the uid
		// value that the preference checks below treat as not yet saved.
		Configuration.isLogin = false;
		Configuration.user = null;
		Configuration.uid = -1;
		Configuration.bitmap = null;
	}

	/** Signing in from the menu's picture: back on the main screen, the menu and the personal centre show the account's picture. */
	@Test
	public void qqSignInKeepsTheAccountAndTheServersUid() throws Exception {
		TestServer.start();
		// MainActivity is built here without going through the splash, so the splash's getHW call
		// is made by hand first.
		WelcomeActivity.getHW(RuntimeEnvironment.getApplication()); // as the splash does
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		LeftFragment.userImage.performClick();
		// The click on the menu's picture must have started an activity; that intent is used as it
		// is to build LoginActivity.
		Intent opened = shadowOf(main.get()).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
		login.findViewById(R.id.login_qqImage).performClick();
		// These checks run straight after the click with no looper idle, so the login screen
		// finishes and isLogin and user are set within the click itself.
		assertTrue(login.isFinishing());
		assertTrue(Configuration.isLogin);
		assertEquals("QQ用户", Configuration.user.mLoginAccount.getUserName());

		SharedPreferences user = login.getSharedPreferences("user", Context.MODE_PRIVATE);
		// The uid comes from a server call on another thread, so the test sleeps up to 50 times
		// 100 ms, five seconds in all, until "uid" is no longer -1. The value must then be
		// positive and equal Configuration.uid.
		for (int i = 0; i < 50 && user.getInt("uid", -1) == -1; i++) {
			Thread.sleep(100);
		}
		assertTrue(user.getInt("uid", -1) > 0);
		assertEquals(user.getInt("uid", -1), Configuration.uid);

		// Stopping and restarting the main screen runs its restart and resume steps again, after
		// which Configuration.bitmap is expected to be loaded.
		main.pause().stop().restart().start().resume();
		OnlineScreensTest.waitFor(() -> Configuration.bitmap != null);
		Bitmap picture = ((BitmapDrawable) LeftFragment.userImage.getDrawable()).getBitmap();
		assertEquals(96, picture.getWidth()); // the stand-in's avatar_3366cc_96X96.png
		CenterActivity centre = Robolectric.buildActivity(CenterActivity.class).setup().get();
		// assertSame demands the very Bitmap object the menu shows, not an equal copy.
		assertSame(picture, ((BitmapDrawable) ((ImageView) centre.findViewById(R.id.center_iconImage)).getDrawable()).getBitmap());
	}

	/** Signed in, no uid saved yet: the menu signs in to the content server and fetches that account's collections. */
	@Test
	public void menuFetchesTheCollectionsOfTheUidTheServerGives() throws Exception {
		TestServer.start();
		Context app = RuntimeEnvironment.getApplication();
		WelcomeActivity.getHW(app); // as the splash does
		// The listener writes into a one-element array because an anonymous class can only capture
		// effectively final locals; signedIn[0] is read right after login returns, so the test
		// needs onComplete to have been called by then.
		final SocializeUser[] signedIn = new SocializeUser[1];
		UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL).login(app, SHARE_MEDIA.QZONE,
				new SocializeListeners.FetchUserListener() {
					public void onStart() {
					}

					public void onComplete(int status, SocializeUser user) {
						signedIn[0] = user;
					}
				});
		LoginAccount qq = signedIn[0].mLoginAccount; // it collected a picture on another phone
		// sendLogin returns the server's uid as a String; Integer.parseInt below throws
		// NumberFormatException if the answer is anything but a number.
		String uid = DataFetcher.sendLogin(qq.getAccountIconUrl(), qq.getUserName(), "login", "qq" + qq.getUsid(), "",
				qq.getUsid(), "qq", app);
		DataFetcher.collectImage(Integer.parseInt(uid), "addimg", "10007", app);
		// CollectIDList starts empty, so the wait below passes only once MainActivity has fetched
		// the account's collections and "10007" is among them.
		Configuration.CollectIDList = new ArrayList<String>();

		Robolectric.buildActivity(MainActivity.class).setup();
		OnlineScreensTest.waitFor(() -> Configuration.CollectIDList != null && Configuration.CollectIDList.contains("10007"));
	}
}
