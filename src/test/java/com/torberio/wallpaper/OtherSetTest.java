/*
 * Checks under Robolectric that OtherSetActivity's wallpaper-source dialog, when its positive
 * button is pressed without changing the selection, leaves the "changeWallpaper" value in the
 * "user" preferences at what it was before.
 */
package com.torberio.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings: the wallpaper source dialog keeps the chosen source when confirmed untouched. */
@RunWith(RobolectricTestRunner.class)
public class OtherSetTest {

	@Test
	public void confirmingTheSourceDialogUntouchedKeepsTheSource() {
		SharedPreferences user = RuntimeEnvironment.getApplication()
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		// commit writes synchronously, so the seeded value is in place before the activity is
		// built and reads it.
		user.edit().putInt("changeWallpaper", 1).commit();// 本地
		OtherSetActivity set = Robolectric.buildActivity(OtherSetActivity.class).setup().get();
		set.onChangeClick(null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted to the main looper, so a preference write queued by the
		// dialog's listener has happened before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// The default 0 differs from the seeded 1, so a removed key fails the check as well as a
		// changed one.
		assertEquals(1, user.getInt("changeWallpaper", 0));
	}
}
