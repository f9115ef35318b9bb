/*
 * Passes list_id, the isRank flag (false when the extra is absent) and a waiting dialog to
 * HottopicsImageView, which loads and shows the images, and then applies the title extra.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.torberio.wallpaper.view.HottopicsImageView;

/**
 * 专题图片列表（或 isRank 时“我的收藏”），extras: list_id, title, isRank。
 */
public class HotTopicsImageViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_topics_image_view);
		Intent intent = getIntent();
		HottopicsImageView hottopicsImageView = (HottopicsImageView) findViewById(R.id.main_hot_subview_view);
		// Created but not shown here; HottopicsImageView receives it together with the load
		// request.
		ProgressDialog waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("正在获取美图......");
		hottopicsImageView.showView(waitDialog, intent.getStringExtra("list_id"),
				intent.getBooleanExtra("isRank", false));
		hottopicsImageView.setTitle(intent.getStringExtra("title"));
	}
}
