/*
 * Lists the wallpapers saved on the device and reloads them on return only when
 * LocalImageView.dataIsChanged is set.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.os.Bundle;

import com.torberio.wallpaper.view.LocalImageView;

/**
 * 已保存的壁纸；从大图页删过图（LocalImageView.dataIsChanged）回来时重新载入。
 */
public class EnshrineActivity extends Activity {

	private LocalImageView localImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_image_view);
		localImageView = (LocalImageView) findViewById(R.id.local_image_view);
		localImageView.showView(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (LocalImageView.dataIsChanged) {
			// The static flag is cleared before the reload, so one change causes one reload rather
			// than a reload on every resume.
			LocalImageView.dataIsChanged = false;
			localImageView.showView(false);
		}
	}
}
