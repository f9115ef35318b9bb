/*
 * Static helpers for a picture-capture feature: they render a RelativeLayout into a JPEG at a
 * fixed temporary path, copy a file byte for byte, and load a locale-dependent list of text lines
 * from the app's assets. The methods share no state beyond the two path constants, and savePic
 * always writes to TMP_PICTURE inside TMP_FOLDER. Most failures are printed rather than thrown, so
 * callers see them only as missing or empty output.
 */
package com.torberio.wallpaper.model;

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

/**
 * @category 图片截图插件相关操作函数
 *
 */
public class PiccapFileManage {
	//存放临时图片的目录
    public static String TMP_FOLDER = "/sdcard/tmp/";
    //临时图片
    public static String TMP_PICTURE = "/sdcard/tmp/tmp.jpg";

    /**
     * 根据当前画布绘出的图形，生成一张新图片
     * @param drawPicLayout 当前画布
     */
	public static void savePic(RelativeLayout drawPicLayout)throws Exception {
		WeakReference<Bitmap> bitmapRef = null;
    	FileOutputStream out = null;
    	try{
	        File folderTmp= new File(TMP_FOLDER);
	        if (!folderTmp.exists()) {
	        	folderTmp.mkdirs();
	        }
	        File fSave = new File(TMP_PICTURE);
	        if(!fSave.exists()){
	        	fSave.createNewFile();
	        }
	        // Opening the stream empties any earlier picture before the bitmap exists, so an
	        // out-of-memory failure below leaves an empty file.
	        out = new FileOutputStream(fSave);
	        	// The bitmap matches the layout's current size, so the layout must already be laid
	        	// out; a width or height of 0 makes createBitmap throw, and that exception reaches
	        	// the caller.
	        	bitmapRef = new WeakReference<Bitmap>(Bitmap.createBitmap(drawPicLayout.getWidth(),drawPicLayout.getHeight(), Bitmap.Config.ARGB_8888));

	        	Canvas canvas = new Canvas(bitmapRef.get());
	        	// draw paints the layout and all its children onto the canvas backed by the
	        	// bitmap, producing the captured image.
	        	drawPicLayout.draw(canvas);//核心在这

	        	// Quality 100 is the highest JPEG setting, and the compressed bytes go straight
	        	// into TMP_PICTURE.
	        	bitmapRef.get().compress(Bitmap.CompressFormat.JPEG, 100, out);
	    	}catch (OutOfMemoryError e) {
	    		e.printStackTrace();
			}
	        finally {
	        	if (out != null) {
	        		out.close();
	        	}
	        	// Recycling frees the pixel memory at once; the checks skip a bitmap that was
	        	// never created or is already recycled.
	        	if(bitmapRef != null && bitmapRef.get() != null && !bitmapRef.get().isRecycled()){
	        		bitmapRef.get().recycle();
	        	}
	        }
    }

    /**
     * 图片拷贝
     * @param srcFile 拷贝源
     * @param desFile 拷贝目标
     */
    public static void copyFile(String srcFile, String desFile) {
    	// A null or blank source path and a missing source file both return silently, with nothing
    	// written.
    	if(srcFile == null || srcFile.trim().length() <= 0)return;
        File f = new File(srcFile);
        if(!f.exists()){
            return;
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
        	in = new FileInputStream(srcFile);
        	// The destination is created or overwritten; if its folder does not exist, the
        	// exception is printed and nothing is copied.
        	out = new FileOutputStream(desFile);
            byte[] buffer = new byte[1024*10];
            // Copies in 10 KB chunks until read returns -1 at end of file, writing only the c
            // bytes actually read each time.
            for (int c = 0; (c = in.read(buffer)) != -1;) {
            	out.write(buffer, 0, c);
            }
            out.flush();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally{
        	if(in != null){
        		try {
        			in.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        	if(out != null){
        		try {
        			out.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
    }
    /**
     * 按系统语言读取本地文字内容列表
     * @param context 上下文引用
     * @return List<String> 文字列表
     */
    public static List<String> getLocalStrings(Context context) {
    	InputStream inputStream = null;
    	try {
    		// Only the language part is compared, so every Chinese locale, such as zh_CN or zh_TW,
    		// reads text-zh.txt and all other locales read text-en.txt.
    		if (!Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage()))
    			//不是中文默认返回英文
    			inputStream = context.getAssets().open("text-en.txt");
    		else
    			inputStream = context.getAssets().open("text-zh.txt");
		} catch (Exception e) {
			e.printStackTrace();
			// If the chosen asset cannot be opened, the English file is tried as a fallback.
			try {
				inputStream = context.getAssets().open("text-en.txt");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		BufferedReader br = null;
		List<String> strList = new ArrayList<String>();
		try {
			br = new BufferedReader(new InputStreamReader(inputStream));
			// Each line becomes one list entry, in file order; an empty file yields an empty list.
			for (;;) {
				String text = br.readLine();
				if (text == null) {
					break;
				}
				strList.add(text);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		return strList;
	}
}
