/*
 * Shows the app name, then the version label, then the versionName read from the package manager.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * 关于我们: 应用名称, 版本和版权.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
		TextView appName = (TextView) findViewById(R.id.appName);
		// Stays empty if the app's own package cannot be found, so the text ends right after the
		// version label.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appName.setText(getString(R.string.app_name) + " " + getString(R.string.version) + versionName);
	}
}
