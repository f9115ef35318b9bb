/*
 * Hands the list_id extra and a waiting dialog to DingYueView, which loads and shows the
 * subscription's images, and then sets the title from the title extra.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.torberio.wallpaper.view.DingYueView;

/**
 * 我的订阅，extras: list_id, title。
 */
public class DingYueActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingyue_view);
		Intent intent = getIntent();
		DingYueView dingYueView = (DingYueView) findViewById(R.id.dingyueView);
		// The dialog is only created and given its message here; it is not shown here and is
		// passed to DingYueView.
		ProgressDialog waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("正在获取美图......");
		dingYueView.showView(waitDialog, intent.getStringExtra("list_id"));
		dingYueView.setTitle(intent.getStringExtra("title"));
	}
}
