/*
 * Robolectric tests of ImageLoader.DisplayImage. One serves a generated PNG from a local
 * HttpServer, checks that the image view shows it, and that ImageCacheManager finds the cached
 * thumbnail on disk and then loses it once the cache files are deleted. The other writes a PNG
 * into the loader's folder on external storage and checks that it is shown by its bare file name.
 * Loading finishes asynchronously, so results are polled.
 */
package com.torberio.wallpaper.assitant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.torberio.wallpaper.data.cache.ImageCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private static void png(int w, int h, OutputStream out) throws Exception {
        // A blank RGB image whose size is what the tests read back from the bitmap; the stream is
        // closed here.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        out.close();
    }

    private static Bitmap shown(ImageView iv) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, running main-looper tasks each round
        // so a bitmap posted from a loader thread gets set; the cast needs the view to hold a
        // BitmapDrawable from the first check.
        for (int i = 0; i < 100 && ((BitmapDrawable) iv.getDrawable()).getBitmap() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    /**
     * A thumbnail URL is downloaded, shown, and kept on disk under its URL-encoded name, where
     * ImageActivity looks for it with ImageCacheManager.getThumbnail.
     */
    @Test
    public void thumbnailUrlIsShownAndCachedUnderItsEncodedUrl() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        png(5, 7, body);
        // Port 0 picks a free port; the handler replies with the PNG and its exact length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/t.png", ex -> {
            ex.sendResponseHeaders(200, body.size());
            OutputStream os = ex.getResponseBody();
            os.write(body.toByteArray());
            os.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/t.png";
            ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
            new ImageLoader(RuntimeEnvironment.getApplication(), Assistant.smallImageCacheFile)
                    .DisplayImage(url, iv, false, false, RuntimeEnvironment.getApplication(), false);
            // A height of 7, unlike the width of 5, shows that the served image arrived at its
            // full size.
            assertEquals(7, shown(iv).getHeight());

            ImageCacheManager.clearThumbnail();
            // After clearThumbnail the lookup by encoded URL still succeeds, and after
            // deleteThumbnailCacheFiles it returns null, so the file on disk is what held it; the
            // one-argument encode must give the same name the loader wrote.
            assertNotNull(ImageCacheManager.getThumbnail(URLEncoder.encode(url), false).get());
            ImageCacheManager.deleteThumbnailCacheFiles();
            assertNull(ImageCacheManager.getThumbnail(URLEncoder.encode(url), false));
        } finally {
            server.stop(0);
        }
    }

    /** Saved wallpapers are shown by file name from the folder the loader was made for. */
    @Test
    public void localNameIsReadFromTheLoadersFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication(), Assistant.bigImageFile);
        // Written under the external storage directory plus Assistant.bigImageFile, the folder the
        // loader was given, so the bare name "w1.jpg" resolves there; decoding goes by content, so
        // PNG bytes under a .jpg name still load.
        png(8, 8, new FileOutputStream(Environment.getExternalStorageDirectory() + Assistant.bigImageFile + "w1.jpg"));

        ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
        loader.DisplayImage("w1.jpg", iv, true, false, RuntimeEnvironment.getApplication(), false);
        assertNotNull(shown(iv));
    }
}
