/*
 * Downloads one image with an HTTP GET into a file in the big-image cache directory named after
 * key, and reports to the given Handler while it runs. Every message carries key in obj. The what
 * codes are 0 for progress (arg1 holds the percent), 1 for finished, 2 for failed and 3 for not
 * enough SD card space. After the try block, the key is removed from Assistant.imageDetailTaskMap.
 */
package com.torberio.wallpaper.data;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.data.cache.ImageCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadImageDetailTask extends AsyncTask<String, String, String>{
	
	Handler handler;
	String key;
	String imageUrl;
	String savePath;
	
	public LoadImageDetailTask(Handler handler, String key, String imageUrl) {
		super();
		this.handler = handler;
		this.key = key;
		this.imageUrl = imageUrl;
		
		Log.d("MyLog", imageUrl);
		// The key is appended straight onto the cache directory string, with no separator added
		// between them.
		this.savePath = ImageCacheManager.getBigImageCacheDir() + this.key;
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		File file = new File(savePath);
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream os = null;
		
		try{
			if (!file.exists()) {
				file.createNewFile();
			}
			
			int count = 0;
			URL url = new URL(imageUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(DataFetcher.connectTimeout);
			conn.setReadTimeout(DataFetcher.readTimeout);
			conn.setRequestMethod("GET");
			is = conn.getInputStream();
			
			int contentLength = conn.getContentLength();
			
			// The byte length is divided by 1024 before it is compared with the available size. An
			// unknown length of -1 becomes 0 under integer division.
			if (contentLength/1024 >= Assistant.getAvailableSDCardSize()) {
				//not enough sdcard space
				Message msg = handler.obtainMessage();
				msg.what = 3;				
				msg.obj = key;
				handler.sendMessage(msg);
				
				if (file.exists()) {
					// The empty file created above is removed, so no zero-byte entry stays in the
					// cache.
					file.delete();
				}
			} else if (is != null) {
				os = new FileOutputStream(file);
				byte[] b = new byte[1024];
				int len = 0;
				
				while ((len = is.read(b)) != -1) {
					os.write(b, 0, len);					
					count += len;
					// The percent is worked out from bytes written so far, e.g. 51200 of 204800
					// bytes gives 25.
					int progress = (int)(count*100/contentLength);
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.arg1 = progress;
					msg.obj = key;
					handler.sendMessage(msg);
				}
				os.flush();  
				//Download finished.
				Message msg = handler.obtainMessage();
				msg.what = 1;				
				msg.obj = key;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg = handler.obtainMessage();
			msg.what = 2;				
			msg.obj = key;
			handler.sendMessage(msg);
			e.printStackTrace();
			// Any exception, including one in the middle of the copy, deletes the partly written
			// file.
			if (file.exists()) {
				file.delete();
			}
			e.printStackTrace();
		}finally{
			try{
				if(os != null)
					os.close();
				if(is!=null){
					is.close();
				}
				if(conn != null){
					conn.disconnect();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// This runs after the streams and connection are closed, whatever branch was taken above.
		Assistant.imageDetailTaskMap.remove(key);
		
		return null;
	}
}
