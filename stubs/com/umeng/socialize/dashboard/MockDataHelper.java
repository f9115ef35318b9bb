package com.umeng.socialize.dashboard;

import java.io.InputStream;
import java.net.URL;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

/**
 * Stand-in for the Umeng social SDK's demo helper: BindNETiMGTask loads an image URL into a Drawable.
 */
public class MockDataHelper {

	/** Loads the URL off the main thread; onComplate gets the Drawable on the main thread, or is not called. */
	public static abstract class BindNETiMGTask extends AsyncTask<Void, Void, Drawable> {
		private final String url;

		public BindNETiMGTask(String url) {
			this.url = url;
		}

		public abstract void onComplate(Drawable result);

		@Override
		protected Drawable doInBackground(Void... params) {
			try {
				InputStream is = new URL(url).openStream();
				try {
					return Drawable.createFromStream(is, url);
				} finally {
					is.close();
				}
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			if (result != null) {
				onComplate(result);
			}
		}
	}
}
