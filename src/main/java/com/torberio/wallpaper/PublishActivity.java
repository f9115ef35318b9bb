/*
 * Composes a post from typed text and pictures from the gallery, then sends it in the background.
 * Picked pictures collect in the static mDataList, which the grid shows with an extra add cell at
 * the end; tapping that cell opens the system picker, and onActivityResult appends the chosen file
 * path. onSendClick does the upload on a worker thread, and the main-thread handler closes Util.pd
 * and reports the result. Because mDataList is static and cleared only after a successful send,
 * the picks survive leaving this screen.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.bean.ImageItem;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.Util;

import java.util.ArrayList;
import java.util.List;

/***
 * 发帖: a text and the pictures picked from the gallery (kept in mDataList) are sent with
 * DataFetcher.sendImageText; the picture paths go in imgurl, separated by commas.
 */
public class PublishActivity extends Activity {

	// 已选图片
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	/**
	 * Request code that onActivityResult checks to recognize the picker's reply.
	 */
	private static final int PICK_IMAGE = 1;

	private EditText contentEdit;
	private PublishAdapter adapter;
	/**
	 * The trimmed text is kept in a field so the worker thread reads the same value that
	 * onSendClick checked.
	 */
	private String content;
	/**
	 * Created on the main thread, so handleMessage runs there and can show Toasts. A what value of
	 * 0 means success; any other value means failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (Util.pd != null) {
				Util.pd.dismiss();
			}
			// Cleared so a second message cannot dismiss the same dialog again and the next send
			// starts with a new one.
			Util.pd = null;
			if (msg.what == 0) {
				Toast.makeText(PublishActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
				// Emptied only on success, so a failed post keeps the picked pictures for a retry.
				mDataList.clear();
				finish();
			} else {
				Toast.makeText(PublishActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_publish);
		contentEdit = (EditText) findViewById(R.id.act_publish_contentEdit);
		GridView gridView = (GridView) findViewById(R.id.act_publish_gridView);
		adapter = new PublishAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一格是添加图片
				if (position == mDataList.size()) {
					startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
			// Reads the file path behind the returned content URI from the DATA column.
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// An empty cursor adds nothing.
			if (cursor.moveToFirst()) {
				ImageItem item = new ImageItem();
				item.sourcePath = cursor.getString(0);
				item.isSelected = true;
				mDataList.add(item);
				adapter.notifyDataSetChanged();
			}
			cursor.close();
		}
	}

	// 发表
	public void onSendClick(View view) {
		content = contentEdit.getText().toString().trim();
		// Empty text, or text of only whitespace, is refused before any request is made.
		if (content.equals("")) {
			Toast.makeText(this, R.string.publish_empty_text, Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is kept in Util.pd so the handler can dismiss it later.
		Util.showProgressDialog(this, "正在提交数据…");
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder imgurl = new StringBuilder();
				for (ImageItem item : mDataList) {
					// A comma goes only between entries, so /a.jpg and /b.jpg give /a.jpg,/b.jpg;
					// no pictures give an empty string.
					imgurl.append(imgurl.length() == 0 ? "" : ",").append(item.sourcePath);
				}
				String reply = DataFetcher.sendImageText(Configuration.uid, content,
						imgurl.toString(), PublishActivity.this);
				// Only the exact reply success counts; null or any other text is a failure.
				handler.sendEmptyMessage(reply != null && reply.equals("success") ? 0 : 1);
			}
		}).start();
	}

	public void onBackClick(View view) {
		finish();
	}

	@Override
	protected void onPause() {
		// Paired with the call in onResume so Umeng analytics can time how long this page is in
		// use.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/** 已选图片, 末尾一格为添加 */
	class PublishAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One more than the number of pictures, for the add cell at the end.
			return mDataList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no item behind it, so it returns null.
			return position < mDataList.size() ? mDataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled views are reused, and the image is set again on every call, so a
				// recycled cell never keeps its old picture.
				convertView = LayoutInflater.from(PublishActivity.this).inflate(R.layout.item_publish, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.item_publish_image);
			if (position < mDataList.size()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, a sixteenth of the pixels, to keep
				// thumbnails small in memory.
				options.inSampleSize = 4;
				imageView.setImageBitmap(BitmapFactory.decodeFile(mDataList.get(position).sourcePath, options));
			} else {
				imageView.setImageResource(R.drawable.publish_add);
			}
			return convertView;
		}
	}
}
