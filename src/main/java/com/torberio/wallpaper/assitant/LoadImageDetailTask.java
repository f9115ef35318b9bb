/*
 * Downloads one full-size image on a background thread into the big-image cache file named by its
 * key, and reports to a Handler through messages tagged with that key: what 0 carries percent
 * progress in arg1, 1 means done, 2 means an error and 3 means too little storage. Each exit path
 * removes the key from Assistant.imageDetailTaskMap, so a later download for the same key can be
 * started.
 */
package com.torberio.wallpaper.assitant;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.data.cache.ImageCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadImageDetailTask extends AsyncTask<String,String,String>{
	Handler handler;
	String key;
	String imageUrl;
	String savePath;
	public LoadImageDetailTask(Handler dHandler, String dKey,String dImageUrl){
		handler = dHandler;
		key = dKey;
		imageUrl = dImageUrl;
		Log.d("MyLog",imageUrl);
		// The key itself is appended to the cache directory as the file name, so the key must be
		// usable as a file name.
		savePath = ImageCacheManager.getBigImageCacheDir() + key;
	}
	
	@Override
	protected String doInBackground(String... params) {
		File file = new File(savePath);
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		FileOutputStream out = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			int hasRead = 0;
			URL url = new URL(imageUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(DataFetcher.connectTimeout);
			conn.setReadTimeout(DataFetcher.readTimeout);
			conn.setRequestMethod("GET");
			inputStream = conn.getInputStream();
			// Integer division turns the length into whole kilobytes before it is compared with
			// the free-space figure from Assistant; when that check fails, the file created above
			// is deleted.
			int maxLen = conn.getContentLength();
			// 图片过大,无法缓存
			if(maxLen / 1024 >= Assistant.getAvailableSDCardSize()){
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.obj = key;
				handler.sendMessage(msg);
				if (file.exists()) {
					file.delete();
				}
				Assistant.imageDetailTaskMap.remove(key);
				return null;
			}
			if (inputStream == null) {
				Assistant.imageDetailTaskMap.remove(key);
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len = 0;
			int currProgress = 0;
			while (-1 != (len = inputStream.read(buffer))) {
				out.write(buffer, 0, len);
				hasRead = hasRead + len;
				// Percent comes from the bytes read so far against the full length, e.g. 51200 of
				// 204800 bytes gives 25.
				currProgress = (int) (hasRead * 100 / maxLen);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.arg1 = currProgress;
				msg.obj = key;
				handler.sendMessage(msg);
			}
			out.flush();
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = key;
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Any failure, including a timeout from the DataFetcher limits, deletes the partial
			// file so a broken image does not stay in the cache.
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = key;
			handler.sendMessage(msg);
			e.printStackTrace();
			if (file.exists()) {
				file.delete();
			}
			e.printStackTrace();
		}finally{
			try {
				if(out!=null)
					out.close();
				if(inputStream!=null)
					inputStream.close();
				if(conn!=null)
					conn.disconnect();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Reached after success or a caught exception; the early returns above do their own
		// removal.
		Assistant.imageDetailTaskMap.remove(key);
		return null;
	}
}
