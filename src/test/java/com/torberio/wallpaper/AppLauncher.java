/*
 * Runs the real app under Robolectric as a manual tool. It starts TestServer, maps the sdcard,
 * grants every requested permission and first uses native graphics on the main thread. It then
 * builds WelcomeActivity from a launcher intent. Each simulated second it advances the main
 * looper, gets past the intro by swiping and tapping, and makes any activity the front screen
 * starts the new front. At the end it draws the front window into a PNG and prints the screens it
 * went through.
 */
package com.torberio.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app as a phone would, with Robolectric as its host.
 * Run: mvn -q test -Dtest=AppLauncher [-Dlauncher.seconds=6]. Writes target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();

		// SD card: mounted, and the code's literal /sdcard paths are the external storage directory
		TestServer.sdcard(Paths.get("target/sdcard"));

		// the manifest's permissions granted
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		// requestedPermissions holds every permission the manifest asks for; granting all of them
		// up front means no runtime check stops the app.
		shadowOf(app).grantPermissions(info.requestedPermissions);

		// native graphics: set up its JNI class references (java.nio buffers) on the main thread,
		// before the app's worker threads draw pictures; else the native side aborts the process
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG encoding, decoding and copying pixels to a buffer each run once here, so each native
		// path is first used on this thread.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		BitmapFactory.decodeStream(new ByteArrayInputStream(png.toByteArray()));
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));

		// the launcher's intent
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(app, WelcomeActivity.class);
		// setup() takes the activity through create, start, resume and visible, as a phone's
		// launch does.
		Activity front = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();

		// let the clock run past the splash; follow each screen the app starts. On a first run the intro
		// comes in front: its screenshot is target/launcher-intro.png, then its user swipes to the last page
		// and taps the start button.
		int seconds = Integer.getInteger("launcher.seconds", 6);
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// Checked after each step. The activity the start tap opens is picked up by the check
			// just below, in the same step.
			if (front instanceof IntroduceStartActivity) {
				screenshot(front, "target/launcher-intro.png");
				View pager = front.findViewById(R.id.ScrollLayout);
				Touch.swipeLeft(pager);
				Touch.swipeLeft(pager);
				Touch.tap(front.findViewById(R.id.startBtn));
			}
			// Only intents started by the current front activity are followed.
			Intent next = shadowOf(front).getNextStartedActivity();
			if (next != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
						next.getComponent().getClassName());
				ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
				System.out.println("LAUNCHER: " + front.getClass().getSimpleName() + " -> " + cls.getSimpleName());
				// The previous front activity is neither finished nor destroyed; it is just no
				// longer followed.
				front = c.get();
			}
		}
		// Runs anything still queued, so the screenshot shows the settled screen.
		shadowOf(Looper.getMainLooper()).idle();

		File out = screenshot(front, "target/launcher.png");
		System.out.println("LAUNCHER: " + front.getClass().getSimpleName() + " on screen, screenshot "
				+ out.getAbsolutePath());
	}

	private static File screenshot(Activity front, String path) throws Exception {
		View root = front.getWindow().getDecorView();
		// Uses the decor view's laid-out size; a zero width or height would make createBitmap
		// throw.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File(path);
		try (FileOutputStream fos = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		return out;
	}
}
