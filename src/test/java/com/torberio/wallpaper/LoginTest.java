package com.torberio.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberio.wallpaper.tools.Configuration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-in: the account is shown by the main screen and registered with the content server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void tearDown() {
		Configuration.isLogin = false;
		Configuration.user = null;
		Configuration.uid = -1;
	}

	@Test
	public void qqSignInKeepsTheAccountAndTheServersUid() throws Exception {
		TestServer.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_qqImage).performClick();
		assertTrue(login.isFinishing());
		assertTrue(Configuration.isLogin);
		assertEquals("QQ用户", Configuration.user.mLoginAccount.getUserName());

		SharedPreferences user = login.getSharedPreferences("user", Context.MODE_PRIVATE);
		for (int i = 0; i < 50 && user.getInt("uid", -1) == -1; i++) {
			Thread.sleep(100);
		}
		assertTrue(user.getInt("uid", -1) > 0);
		assertEquals(user.getInt("uid", -1), Configuration.uid);
	}
}
