/*
 * Helpers for local files: drawing a layout into a JPEG at a fixed temp path, copying a file byte
 * for byte, and loading the bundled quote text for the current language. All methods are static
 * and share no state beyond the two path fields.
 */
package com.torberio.wallpaper.assitant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PiccapFileManage {
	public static String TMP_FOLDER = "/sdcard/tmp/";
	/**
	 * Built once from TMP_FOLDER when the class loads, so reassigning TMP_FOLDER later does not
	 * move this file.
	 */
	public static String TMP_PICTURE = TMP_FOLDER + "tmp.jpg";

	// 将布局绘制为图片保存在本地
	public static void savePic(RelativeLayout layout) throws Exception {
		FileOutputStream fos = null;
		WeakReference<Bitmap> bitmapref = null;
		try {
			// 创建File.
			File folderTmp = new File(TMP_FOLDER);
			if (!folderTmp.exists()) {
				folderTmp.mkdirs();
			}
			File f = new File(TMP_PICTURE);
			if (!f.exists()){
				f.createNewFile();
			}
			// Opening the stream truncates any earlier capture, so each call overwrites the same
			// tmp.jpg.
			fos = new FileOutputStream(f);

			// 截屏
			bitmapref = new WeakReference<Bitmap>(Bitmap.createBitmap(
					layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
			Canvas canvas = new Canvas(bitmapref.get());
			// The bitmap takes the layout's current width and height, so the layout must already
			// be measured; the view draws itself onto the canvas and the result is written as JPEG
			// at quality 100.
			layout.draw(canvas);
			bitmapref.get().compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (OutOfMemoryError e) {
			// Running out of memory is only logged and may leave the file empty; other exceptions
			// still reach the caller once the finally block has run.
			e.printStackTrace();
		} finally {
			if (fos != null) {
				fos.close();
			}
			// The bitmap is recycled straight after saving because it is needed only for this one
			// write.
			if (bitmapref!=null&&bitmapref.get() != null && !bitmapref.get().isRecycled()) {
				bitmapref.get().recycle();
			}
		}
	}

	// 拷贝文件
	public static void copyFile(String sFile, String desFile) {
		// A blank or missing source is ignored silently; the destination is created or overwritten
		// only when the source exists.
		if (sFile == null || sFile.trim().length() <= 0) {
			return;
		}
		File file = new File(sFile);
		if (!file.exists()) {
			return;
		}
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = new FileInputStream(sFile);
			outputStream = new FileOutputStream(desFile);
			// Copies in 10 KB chunks; errors are only logged and never passed to the caller.
			byte[] buffer = new byte[1024 * 10];
			int n = 0;
			while (-1 != (n = inputStream.read(buffer))) {
				outputStream.write(buffer, 0, n);
			}
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 读取本地的语录
	public static List<String> getLocalStrings(Context context) {
		InputStream stream = null;
		try {
			// Any default language other than Chinese gets the English file, and if opening the
			// chosen asset fails, the English file is tried instead.
			if (!Locale
					.getDefault()
					.getLanguage()
					.equals(Locale.CHINESE.getLanguage())) {
				stream = context.getAssets().open("text-en.txt");
			} else {
				stream = context.getAssets().open("text-zh.txt");
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				stream = context.getAssets().open("text-en.txt");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		List<String> strs = new ArrayList<String>();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(stream));
			String str = null;
			// Each line of the asset becomes one list entry, blank lines included.
			while ((str = br.readLine()) != null) {
				strs.add(str);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If reading fails partway, the lines read so far are still returned.
		return strs;
	}
}
