/*
 * Shows the intro pages in a ScrollLayout and keeps the dot indicator in step through
 * OnViewChange, which this activity registers with the layout. The start button records that the
 * intro has been seen and replaces this screen with MainActivity.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.torberio.wallpaper.view.ScrollLayout;

/**
 * 首次启动的介绍页: 左右滑动翻页, 最后一页的按钮进入主界面.
 */
public class IntroduceStartActivity extends Activity implements OnViewChangeListener {

	private ScrollLayout mScrollLayout;
	private LinearLayout pointLLayout;// 页面指示点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introduce_start);
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.introduce_points);
		mScrollLayout.SetOnViewChangeListener(this);
		// Marks page 0 by hand so the dots are correct before any swipe happens.
		OnViewChange(0);
		findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 看过介绍页, 以后从StartActivity启动时直接进入主界面
				getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit()
						.putBoolean("isFirst", true).commit();
				startActivity(new Intent(IntroduceStartActivity.this, MainActivity.class));
				// finish takes the intro off the back stack, so Back from MainActivity does not
				// come back here.
				finish();
			}
		});
	}

	@Override
	public void OnViewChange(int position) {
		for (int i = 0; i < pointLLayout.getChildCount(); i++) {
			// Every dot is enabled except the current page's, so the disabled state marks the
			// current page; on position 1 of 3, only the second dot is disabled.
			pointLLayout.getChildAt(i).setEnabled(i != position);
		}
	}
}
