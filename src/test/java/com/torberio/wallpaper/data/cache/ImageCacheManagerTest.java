/*
 * Checks the disk image caches under Robolectric. Each test first reports external storage as
 * mounted and empties both in-memory caches. It then writes small PNGs with javax.imageio straight
 * into the big-image or saved-wallpaper directory and reads them back through ImageCacheManager or
 * LocalImageMaintain. The pictures are 4 wide and 6 high, so a width or height assertion shows the
 * right file was decoded.
 */
package com.torberio.wallpaper.data.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.Environment;

import com.torberio.wallpaper.data.LocalImageMaintain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheManagerTest {

    @Before
    public void mount() {
        // Set before any cache call, because every path the tests write to comes from the cache
        // and saved-wallpaper directories.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These calls are static, so clearing here keeps a bitmap decoded by an earlier test from
        // answering a lookup in this one.
        ImageCacheManager.clearBigImage();
        ImageCacheManager.clearThumbnail();
    }

    /**
     * Writes a 4x6 RGB image in PNG format whatever the file name says, so a name ending in .jpg
     * still holds PNG bytes.
     */
    static void writePng(String path) throws Exception {
        ImageIO.write(new BufferedImage(4, 6, BufferedImage.TYPE_INT_RGB), "png", new File(path));
    }

    /** LoadImageDetailTask writes getBigImageCacheDir()+key; ImageActivity reads it back by key. */
    @Test
    public void downloadedBigImageIsReadFromDiskByKeyUntilDeleted() throws Exception {
        String key = "123_720x1280";
        // Nothing is on disk yet, so the path lookup must miss with null rather than return the
        // path the file would have.
        assertNull(ImageCacheManager.getBigImagePath(key));
        writePng(ImageCacheManager.getBigImageCacheDir() + key);

        // The returned path is the directory plus the key, the same string the writer used.
        assertEquals(ImageCacheManager.getBigImageCacheDir() + key, ImageCacheManager.getBigImagePath(key));
        WeakReference<Bitmap> big = ImageCacheManager.getBigImage(key, false);
        // A height of 6 matches the PNG written above, so the bitmap was decoded from that file.
        assertEquals(6, big.get().getHeight());

        // Once the files are deleted, both the path and the bitmap lookups return null and nothing
        // stale is served.
        ImageCacheManager.deleteBigImageCacheFiles();
        assertNull(ImageCacheManager.getBigImagePath(key));
        assertNull(ImageCacheManager.getBigImage(key, false));
    }

    /** A cache miss is null, so LocalImageMaintain falls back to the saved wallpaper file. */
    @Test
    public void savedWallpaperIsDecodedWhenNotCached() throws Exception {
        LocalImageMaintain maintain = LocalImageMaintain.getInstance();
        writePng(maintain.getLocalImageDir() + "saved.jpg");
        maintain = LocalImageMaintain.getInstance();

        // The key has no extension, and a width of 4 shows that saved.jpg itself was decoded.
        WeakReference<Bitmap> bmp = maintain.get("saved");
        assertNotNull(bmp.get());
        assertEquals(4, bmp.get().getWidth());
    }
}
