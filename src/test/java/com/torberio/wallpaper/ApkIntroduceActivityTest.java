/*
 * A local HttpServer answers every path with 404 and counts its replies. open fills the extras the
 * screen reads, pointing the icon, picture and apk urls at that server, and taps the download
 * button. The test waits for all three replies, gives the failing download time to report, drains
 * the main looper and expects no started activity.
 */
package com.torberio.wallpaper;

import static com.torberio.wallpaper.OnlineScreensTest.waitFor;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The app detail screen HomePageView opens (its download is tested with the home banners): no installer after a failed download. */
@RunWith(RobolectricTestRunner.class)
public class ApkIntroduceActivityTest {

	private HttpServer server;
	private final AtomicInteger answered = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> { // nothing is found here
			// 404 with length -1 sends no body. The counter rises only after the exchange closes,
			// so a count of 3 means every reply has gone out.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			answered.incrementAndGet();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private ApkIntroduceActivity open(String path) {
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Intent intent = new Intent();
		intent.putExtra("icon", base + "/icon.png");
		intent.putExtra("pics", base + "/pic.png");
		intent.putExtra("cate", "工具");
		intent.putExtra("desc", "一个应用");
		intent.putExtra("name", "demo");
		intent.putExtra("comment", "好用");
		intent.putExtra("url", base + path);
		intent.putExtra("size", "7B");
		ApkIntroduceActivity a = Robolectric.buildActivity(ApkIntroduceActivity.class, intent).setup().get();
		a.findViewById(R.id.apkintroduce_downButton).performClick();
		return a;
	}

	@Test
	public void failedDownloadOpensNoInstaller() throws Exception {
		ApkIntroduceActivity a = open("/gone.apk");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answered.get() == 3;// icon, picture and the apk
			}
		});
		// 500 ms of real time lets the download thread report its failure; idling then runs
		// whatever it posted to the main looper.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// Null means the screen started no activity at all, the installer included.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
