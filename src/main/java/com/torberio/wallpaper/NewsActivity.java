/*
 * Shows a text advertisement, with the title extra as the heading and the text carried in the
 * list_id extra as the body; the back button just finishes.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 文字类广告：extras title 和 list_id（广告带的文字）。
 */
public class NewsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		TextView titleText = (TextView) findViewById(R.id.news_titleText);
		TextView contentText = (TextView) findViewById(R.id.news_contentText);
		Button backButton = (Button) findViewById(R.id.news_backButton);
		// A missing extra leaves its view blank, because TextView shows null text as empty.
		titleText.setText(getIntent().getStringExtra("title"));
		contentText.setText(getIntent().getStringExtra("list_id"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
