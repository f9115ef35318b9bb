/*
 * Shows one app's details taken from the launching intent's extras (icon and screenshot URLs,
 * category, description, name, size, comment, download URL) and downloads its APK on request.
 * onCreate copies the extras into fields and initView binds them to views. A button click starts
 * DownloadApkTask, which runs apkDownload on a worker thread to save the file under SAVE_PATH. On
 * success it posts a message to downloadHandler, which rebuilds the same path from the name and
 * passes it to openFile to launch the installer.
 */
package com.torberio.wallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.tools.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApkIntroduceActivity extends Activity {

	private ImageView iconImage;
	private ImageView appImage;
	private TextView nameTextView;
	private TextView sizeTextView;
	private TextView typeTextView;
	private TextView dianpingTextView;
	private TextView introduceTextView;
	private String icon;
	private String pics;
	private String cate;
	private String desc;
	private String name;
	private String size;
	private String comment;
	private String url;
	private ImageLoader imageLoader;
	private Button downButton;

	/**
	 * Resolved once when the activity is constructed; apkDownload and downloadHandler both build
	 * the path as this plus the name plus ".apk", so the two must stay in step.
	 */
	private final String SAVE_PATH = Environment.getExternalStorageDirectory()
			+ "/cheesedownload/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apkintroduce);

		imageLoader = new ImageLoader(this, Assistant.smallImageCacheFile);
		imageLoader.clearCache();
		// The intent must carry an extras bundle or the first getString throws; a missing key only
		// leaves its field null.
		Bundle bundle = this.getIntent().getExtras();
		icon = bundle.getString("icon");
		pics = bundle.getString("pics");
		cate = bundle.getString("cate");
		desc = bundle.getString("desc");
		name = bundle.getString("name");
		comment = bundle.getString("comment");
		url = bundle.getString("url");
		size = bundle.getString("size");

		initView();
	}

	private void initView() {
		iconImage = (ImageView) findViewById(R.id.apkintroduce_iconImage);
		appImage = (ImageView) findViewById(R.id.apkintroduce_appImage);
		nameTextView = (TextView) findViewById(R.id.apkintroduce_nameTextView);
		sizeTextView = (TextView) findViewById(R.id.apkintroduce_sizeTextView);
		typeTextView = (TextView) findViewById(R.id.apkintroduce_typeTextView);
		dianpingTextView = (TextView) findViewById(R.id.apkintroduce_dianpingTextView);
		introduceTextView = (TextView) findViewById(R.id.apkintroduce_introduceTextView);
		downButton = (Button) findViewById(R.id.apkintroduce_downButton);

		// Full width, with the height fixed at width / 1.8; for example, a 1080-pixel window gives
		// (int) 600.0 = 600 pixels.
		LinearLayout.LayoutParams appImage_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (Util.getWindowWidth(this) / 1.8));
		appImage.setLayoutParams(appImage_params);

		imageLoader.DisplayImage(icon, iconImage, false, false, ApkIntroduceActivity.this, false);
		imageLoader.DisplayImage(pics, appImage, false, false, ApkIntroduceActivity.this, false);
		nameTextView.setText(name);
		sizeTextView.setText(size);
		typeTextView.setText(cate);
		dianpingTextView.setText(comment);
		introduceTextView.setText(desc);

		downButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task is built on every click and reads url and name from its own fields,
				// so the empty string passed to execute is ignored.
				DownloadApkTask task = new DownloadApkTask(url, name);
				task.execute("");
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				openFile(new File(SAVE_PATH + msg.obj + ".apk")); // 跳转到安装界面
			}
		}
	};

	class DownloadApkTask extends AsyncTask<String, Integer, String> {

		String urlPath;
		String name;

		public DownloadApkTask(String urlPath, String name) {
			super();
			this.urlPath = urlPath;
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				apkDownload(urlPath, name);
				// Reached only when apkDownload returned normally; an IOException from it skips
				// the message, so no installer opens and the failure shows only in the stack
				// trace.
				Message msg = downloadHandler.obtainMessage();
				msg.what = 1;
				msg.obj = name;
				downloadHandler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	/**
	 * 下载apk文件的方法
	 * 
	 * @param urlPath
	 * @param apkName
	 * @throws IOException
	 */
	public void apkDownload(String urlPath, String apkName) throws IOException {
		try {
			byte[] data = new byte[1024];
			int len; // 每次读取的字节
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(urlPath); // 创建get请求
			HttpResponse response = client.execute(get); // 获得响应
			StatusLine statusline = response.getStatusLine();
			// Only HTTP 200 writes a file; any other status becomes an IOException carrying the
			// code, e.g. "HTTP 404".
			if (statusline.getStatusCode() == HttpURLConnection.HTTP_OK) {
				HttpEntity entity = response.getEntity(); // 获取响应实体
				InputStream is = entity.getContent(); // 获得输入流对象
				File file = new File(SAVE_PATH);
				if (!file.exists()) {
					file.mkdir();
				}
				File apk_file = new File(SAVE_PATH + apkName + ".apk"); // 要保存的apk文件
				// Rejects names whose canonical path leaves the download directory, e.g. "../x";
				// the appended separator also stops a sibling such as "cheesedownload2" from
				// passing the prefix test.
				if (!apk_file.getCanonicalPath().startsWith(
						file.getCanonicalPath() + File.separator)) {
					is.close();
					throw new IOException("Invalid apk name: " + apkName);
				}
				if (!apk_file.exists()) {
					apk_file.createNewFile();
				}
				// Opening the stream truncates any earlier file with that name; data is then
				// copied in 1024-byte chunks until read returns -1.
				FileOutputStream fos = new FileOutputStream(apk_file);
				while ((len = is.read(data)) != -1) {
					fos.write(data, 0, len);
				}
				fos.flush();
				fos.close();
				is.close();
			} else {
				throw new IOException("HTTP " + statusline.getStatusCode());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开下载好的apk文件进行安装
	 * 
	 * @param file
	 */
	private void openFile(File file) {
		// An ACTION_VIEW intent on the file: Uri with the APK MIME type is handled by the system
		// package installer.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 跳出新的任务栈
		intent.setAction(Intent.ACTION_VIEW); // 设置action类型
		intent.setDataAndType(Uri.fromFile(file), // 获取当前文件的Uri路径
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	public void appBackClick(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
