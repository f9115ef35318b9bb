/*
 * Loads help.html from the app's assets into a WebView; the back control closes the page.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

/**
 * 帮助页: 显示应用内的帮助说明.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView for the title bar to be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		findViewById(R.id.help_head_layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Runs right after finish so the page slides out to the right instead of using the
				// default transition.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		WebView webView = (WebView) findViewById(R.id.help_webview);
		webView.loadUrl("file:///android_asset/help.html");
	}
}
