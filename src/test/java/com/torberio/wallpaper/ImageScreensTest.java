/*
 * Drives the image screens under native graphics against TestServer, whose wallpapers are solid
 * colours named in their urls, so shown pixels can be checked. Album data comes from DataFetcher.
 * The editors are fed bitmaps written straight into the big image cache under an id_WIDTHXHEIGHT
 * key. Background work is awaited with OnlineScreensTest.waitFor. After each test the user is
 * signed out, because login state lives in static fields of Configuration.
 */
package com.torberio.wallpaper;

import static com.torberio.wallpaper.OnlineScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prinerex.plugin.sdk.ChooseFontActivity;
import com.prinerex.plugin.sdk.ChooseFontActivityTest;
import com.prinerex.plugin.sdk.controller.DataCenter;
import com.prinerex.plugin.sdk.data.Font;
import com.prinerex.plugin.sdk.utils.Constant;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.data.LocalImageMaintain;
import com.torberio.wallpaper.data.cache.ImageCacheManager;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.Util;
import com.torberio.wallpaper.view.ImageViewTouch;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The image viewer, saving, setting the wallpaper, favourites, the local viewer and the crop editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageScreensTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestServer.start();
		// Storage reads as mounted in every test, so the save and cache paths are usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void signOut() {
		// These statics outlive a test; resetting them stops the favourites test's login from
		// leaking into the others.
		Configuration.isLogin = false;
		Configuration.uid = -1;
	}

	/** The stand-in draws each wallpaper in the colour its url names. */
	private static int colourOf(ImageDetail d) {
		// For example, a url containing _3366cc_ gives 0xff3366cc. The alpha byte is forced to
		// opaque.
		Matcher m = Pattern.compile("_([0-9a-fA-F]{6})_").matcher(d.getImageUrl());
		assertTrue(m.find());
		return 0xff000000 | Integer.parseInt(m.group(1), 16);
	}

	private static void assertColour(int expected, int actual) {
		// Each channel may differ by up to 8 to allow for scaling and JPEG rounding; alpha is not
		// compared.
		assertEquals(Color.red(expected), Color.red(actual), 8);
		assertEquals(Color.green(expected), Color.green(actual), 8);
		assertEquals(Color.blue(expected), Color.blue(actual), 8);
	}

	/** Opens the viewer on the tapped image of an album page and waits for its download. */
	private ImageActivity openViewer(List<ImageDetail> album, int position) throws Exception {
		// The viewer reads its album from this map under the key given as the key extra, so the
		// list must be in place before the activity starts.
		Assistant.imageBigDetailMap.put("2018", album);
		Intent it = new Intent(app, ImageActivity.class).putExtra("position", position).putExtra("key", "2018")
				.putExtra("smallImageKey", "").putExtra("dailyDesc", "").putExtra("year", "2018");
		final ImageActivity a = Robolectric.buildActivity(ImageActivity.class, it).setup().get();
		// Removes any default handler installed during setup, so exceptions on worker threads are
		// not routed through it during the test.
		Thread.setDefaultUncaughtExceptionHandler(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The download button is used as the ready signal: the test treats it as clickable
				// only once the image has loaded.
				return a.findViewById(R.id.downloadBtn).isClickable();
			}
		});
		return a;
	}

	private List<ImageDetail> album() {
		return DataFetcher.getAlbumImagesById("1406", 0, 1000, 1, "test", "latest", "zh", app);
	}

	@Test
	public void viewerShowsTheTappedImageAndSavingPutsItInTheLocalFolder() throws Exception {
		List<ImageDetail> album = album();
		final ImageActivity a = openViewer(album, 1);
		// Positions are zero-based but the hint is one-based, so position 1 shows 2/N.
		assertEquals("2/" + album.size(), ((TextView) a.findViewById(R.id.pageHintText)).getText().toString());
		ImageViewTouch view = (ImageViewTouch) a.findViewById(R.id.imageIvShow);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Samples the centre pixel, away from any border the view might draw.
		assertColour(colourOf(album.get(1)), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

		a.findViewById(R.id.downloadBtn).performClick();
		final String id = album.get(1).getImageId();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String[] saved = new File(LocalImageMaintain.getInstance().getLocalImageDir()).list();
				// Passes only when the folder holds exactly one file and its name starts with the
				// image id followed by an underscore.
				return saved != null && saved.length == 1 && saved[0].startsWith(id + "_");
			}
		});
	}

	/** A picture with an attach ("text|link") shows the text in the viewer's strip; its button opens the link. */
	@Test
	public void viewerShowsAPicturesAttachAndOpensItsLink() throws Exception {
		List<ImageDetail> album = album();
		int at = 0;
		// Takes the first picture with a non-empty attach. If none has one, get runs past the end
		// and throws.
		while (album.get(at).getAttach().isEmpty()) {
			at++;
		}
		// [|] matches a literal bar. A bare | is an empty alternation and would split between
		// every character.
		String[] attach = album.get(at).getAttach().split("[|]");
		ImageActivity a = openViewer(album, at);
		TextView strip = (TextView) a.findViewById(R.id.attachText);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(attach[0], strip.getText().toString());
		a.findViewById(R.id.attachTextViewBtn).performClick();
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The link is opened with ACTION_VIEW on the part after the bar.
		assertEquals(attach[1], link.getDataString());
	}

	@Test
	public void setAsWallpaperAppliesTheShownImage() throws Exception {
		List<ImageDetail> album = album();
		ImageActivity a = openViewer(album, 0);
		ImageViewTouch view = (ImageViewTouch) a.findViewById(R.id.imageIvShow);
		int width = ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
		a.applyBtnOnClick(null);
		// applyImage recycles the bitmap it set, so only its size can be read back
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// Equal widths show the shown image, not a resized one, became the wallpaper.
		assertEquals(width, wallpaper.getWidth());
	}

	@Test
	public void theStarAddsTheImageToTheUsersFavourites() throws Exception {
		Configuration.isLogin = true;
		Configuration.uid = 1001;
		// Signed in as uid 1001 with an empty list, so the first entry that appears must be this
		// image.
		Configuration.CollectIDList.clear();
		List<ImageDetail> album = album();
		ImageActivity a = openViewer(album, 2);
		a.findViewById(R.id.image_big_image_show_collectImage).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Configuration.CollectIDList.isEmpty();
			}
		});
		assertEquals(album.get(2).getImageId(), Configuration.CollectIDList.get(0));
		// The favourite must also appear in the list the server returns for that uid.
		assertTrue(DataFetcher.getCollectImageID(1001, app).contains(album.get(2).getImageId()));
	}

	/** The local viewer shows a saved wallpaper; "set wallpaper" opens the crop editor on it with its id. */
	@Test
	public void localViewerShowsASavedImageAndOpensTheCropEditor() throws Exception {
		String dir = LocalImageMaintain.getInstance().getLocalImageDir();
		Bitmap b = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		// The file name is the key plus .jpg. The crop editor's id extra is the part of the key
		// before the underscore, 77.
		FileOutputStream out = new FileOutputStream(dir + "77_64X96.jpg");
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("77_64X96");
		Intent it = new Intent(app, LocalImageActivity.class).putExtra("position", 0).putExtra("list", keys);
		LocalImageActivity a = Robolectric.buildActivity(LocalImageActivity.class, it).setup().get();
		Thread.setDefaultUncaughtExceptionHandler(null);
		ImageViewTouch view = (ImageViewTouch) a.findViewById(R.id.imageIvShow);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// (32, 48) is the centre of the 64×96 image.
		assertColour(0xff3366cc, shown.getPixel(32, 48));

		a.applyBtnOnClick(null);
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(CutImageNoTextActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals("77_64X96", crop.getStringExtra("key"));
		assertEquals("77", crop.getStringExtra("id"));
	}

	/**
	 * The crop editor (scrolling wallpaper) sets the whole image with the caption drawn on it, and tells
	 * success once, also when its copy could not be written (a new card has no save folder).
	 */
	@Test
	public void cropEditorWritesTheCaptionOntoTheWallpaper() throws Exception {
		TestServer.sdcard(tmp.newFolder("card").toPath());
		Bitmap b = Bitmap.createBitmap(640, 470, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(ImageCacheManager.getBigImageCacheDir() + "88_640X470");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Configuration.hwScreen = "GP";
		Intent it = new Intent(app, CutImageNoTextActivity.class).putExtra("key", "88_640X470").putExtra("id", "88")
				.putExtra("text", "心若向阳，无畏悲伤");
		CutImageNoTextActivity a = Robolectric.buildActivity(CutImageNoTextActivity.class, it).setup().get();
		Thread.setDefaultUncaughtExceptionHandler(null);
		final WallpaperManager wm = WallpaperManager.getInstance(app);
		a.findViewById(R.id.setBigWallpaperBtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null;
			}
		});
		Bitmap wallpaper = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(640, wallpaper.getWidth());
		int caption = 0;
		for (int y = 0; y < wallpaper.getHeight(); y++) {
			for (int x = 0; x < wallpaper.getWidth(); x++) {
				// Counts pixels that differ from the fill colour. The source is lossless PNG, so
				// only drawn caption text changes them, and more than 100 rules out stray pixels.
				if (wallpaper.getPixel(x, y) != 0xff3366cc) {
					caption++;
				}
			}
		}
		assertTrue("caption pixels: " + caption, caption > 100);
		// Util.pd is a static dialog reference; null means the editor's progress dialog has been
		// dismissed.
		waitFor(() -> Util.pd == null);
		waitFor(() -> a.findViewById(R.id.setBigWallpaperBtn).getVisibility() == View.VISIBLE); // the worker is done with the copy
		// Success is reported even though the copy could not be saved on this card.
		assertEquals(app.getString(R.string.set_wallpaper_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.setBigWallpaperBtn).getVisibility());
	}

	/** The editors opened on a wallpaper no longer in the image cache close, instead of crashing. */
	@Test
	public void editorsCloseWhenTheImageIsNoLongerCached() {
		// All three editors get the same key, 404_640X470, which was never written into the cache.
		for (Class<? extends Activity> editor : List.of(CutImage0Activity.class, CutImageActivity.class, CutImageNoTextActivity.class)) {
			Intent it = new Intent(app, editor).putExtra("key", "404_640X470").putExtra("id", "404").putExtra("text", "心若向阳");
			// Only create() runs, so each editor has to notice the missing file in onCreate and
			// finish there.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(editor, it).create();
			Thread.setDefaultUncaughtExceptionHandler(null);
			assertTrue(c.get().isFinishing());
			// Destroyed before the next editor is built, so no instance is left behind.
			c.destroy();
		}
	}

	/** The caption editor's save tells 保存成功 only once the file is written: not while the card has no save folder. */
	@Test
	public void captionEditorTellsASaveOnlyOnceWritten() throws Exception {
		TestServer.sdcard(tmp.newFolder("card").toPath()); // a new card: no HDWallPaper/bigImage yet
		Bitmap b = Bitmap.createBitmap(640, 470, Bitmap.Config.ARGB_8888);
		// A blank 640×470 image is enough, since only where the save lands is checked.
		FileOutputStream out = new FileOutputStream(ImageCacheManager.getBigImageCacheDir() + "90_640X470");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent it = new Intent(app, CutImage0Activity.class).putExtra("key", "90_640X470").putExtra("id", "90")
				.putExtra("text", "心若向阳");
		CutImage0Activity a = Robolectric.buildActivity(CutImage0Activity.class, it).setup().get();
		Thread.setDefaultUncaughtExceptionHandler(null);
		a.findViewById(R.id.save_my_pic0).performClick();
		waitFor(() -> Util.pd == null);
		// With no folder to write to, the save reports failure instead of success.
		assertEquals("请重新设置！", ShadowToast.getTextOfLatestToast());

		// TestServer.sdcard maps the literal /sdcard path onto the card folder, so this creates
		// the save folder inside it.
		File folder = new File("/sdcard/HDWallPaper/bigImage/");
		folder.mkdirs();
		a.findViewById(R.id.save_my_pic0).performClick();
		waitFor(() -> Util.pd == null);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		// The save folder was empty before, so its only entry is the file just written, and it has
		// content.
		assertTrue(folder.listFiles()[0].length() > 0);
	}

	private static View button(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches visible text as a case-insensitive substring and takes the first match; get(0)
		// throws if nothing matches.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/**
	 * The calendar caption editor: 设为壁纸 sets the wallpaper, single screen (the 470px-high screen's capture
	 * on a background 400px wider) and scrolling (the whole image); a font chosen under 换字体 shows on the caption.
	 */
	@Test
	public void calendarEditorSetsTheWallpaperAndShowsTheChosenFont() throws Exception {
		Bitmap b = Bitmap.createBitmap(640, 470, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(ImageCacheManager.getBigImageCacheDir() + "89_640X470");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		final WallpaperManager wm = WallpaperManager.getInstance(app);
		ActivityController<CutImageActivity> c = null;
		// Opens the editor twice, single screen and then scrolling. c keeps the scrolling instance
		// for the font steps.
		for (final boolean scrolling : new boolean[] { false, true }) {
			Intent it = new Intent(app, CutImageActivity.class).putExtra("key", "89_640X470").putExtra("id", "89")
					.putExtra("text", "心若向阳").putExtra("isScoller", scrolling);
			c = Robolectric.buildActivity(CutImageActivity.class, it).setup();
			Thread.setDefaultUncaughtExceptionHandler(null);
			button(c.get(), "设为壁纸").performClick();
			waitFor(() -> {
				Bitmap wallpaper = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
				// The first pass expects 470 + 400 = 870 and the second 640. The first wallpaper
				// stays set, so the second wait ends only once the width changes.
				return wallpaper != null && wallpaper.getWidth() == (scrolling ? 640 : 470 + 400);
			});
		}

		// Installs a font by hand the same way ChooseFontActivityTest does: a .ttf plus a .meta
		// JSON in FOLDER_FONT.
		Constant.FOLDER_FONT = tmp.getRoot() + "/";
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), Paths.get(Constant.FOLDER_FONT + "abc-zh.ttf"));
		Font font = new Font();
		font.setFontId(9);
		font.setFontName("测试体");
		font.setZhLocalPath(Constant.FOLDER_FONT + "abc-zh.ttf");
		DataCenter.saveFontJsonStr(font, Constant.FOLDER_FONT + "abc.meta");
		TextView caption = (TextView) c.get().findViewById(R.id.cutimage_contentText);
		Typeface before = caption.getTypeface();
		button(c.get(), "换字体").performClick();
		// The intent the 换字体 button starts is replayed into a real ChooseFontActivity.
		Intent choose = shadowOf(c.get()).getNextStartedActivity();
		// The download singletons are cleared before the chooser opens, as in the chooser's own
		// tests.
		ChooseFontActivityTest.resetSingletons();
		Activity fonts = Robolectric.buildActivity(ChooseFontActivity.class, choose).setup().get();
		// Row 1 is the installed font, right after the default one.
		ChooseFontActivityTest.rowButton(fonts, 1).performClick();
		// The caption's typeface is read after the editor pauses and resumes, as on return from
		// the chooser.
		c.pause().resume();
		assertNotSame(before, caption.getTypeface());
		assertNotSame(Typeface.DEFAULT, caption.getTypeface());
	}
}
