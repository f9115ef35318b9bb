/*
 * Shows the locally known fonts in a list and keeps it current through download broadcasts.
 * onCreate sets the layout, touches the shared DownloadApplication instance and calls init. init
 * builds the adapter and wires either a button that opens the external font manager app or a list
 * footer that downloads it, depending on whether that package is installed. It also registers the
 * receiver and creates the handler. Receiver callbacks never touch the adapter directly: they post
 * what=0 to redraw rows from the shared downloading map, or what=1 to reload the font list from
 * DataCenter.
 */
package com.prinerex.plugin.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prinerex.plugin.sdk.adapter.FontListAdapter;
import com.prinerex.plugin.sdk.controller.DataCenter;
import com.prinerex.plugin.sdk.data.Font;
import com.prinerex.plugin.sdk.download.DownloadApplication;
import com.prinerex.plugin.sdk.download.DownloadInfo;
import com.prinerex.plugin.sdk.download.DownloadInfo.DownloadType;
import com.prinerex.plugin.sdk.download.DownloadTaskManager;
import com.prinerex.plugin.sdk.download.DownloadTaskReceiver;
import com.prinerex.plugin.sdk.utils.Constant;
import com.prinerex.plugin.sdk.utils.MD5Generate;
import com.prinerex.plugin.sdk.utils.PackageUtils;

import java.io.File;
import java.util.List;

public class ChooseFontActivity extends Activity {

	private FontListAdapter fontListAdapter;
	private ListView fontListView;
	private Button btnMore;

	/**
	 * Registered once in init and unregistered in onDestroy, so init must run exactly once per
	 * activity before it is destroyed.
	 */
	private DownloadInnerReceiver receiver;

	/**
	 * Created on the main thread at the end of init, so handleMessage always runs on the UI thread
	 * even though the receiver posts to it.
	 */
	private Handler handler;
	/**
	 * Inflated only when the manager app was missing at init; onResume removes it once the app is
	 * found.
	 */
	private RelativeLayout footerView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(this.getResources().getIdentifier( "font_activity_choose_font", "layout", this.getPackageName()));

		// The return value is unused; the call only obtains the shared download instance with this
		// activity's context before init wires listeners that use it.
		DownloadApplication.getInstance(ChooseFontActivity.this);
		this.init();
	}

	protected void onResume() {
		super.onResume();

		// Reloaded on every resume so that fonts added or removed while the activity was in the
		// background appear without a restart.
		List<Font> fonts = DataCenter.getLocalFonts(this);
		fontListAdapter.setFonts(fonts);
		fontListAdapter.notifyDataSetChanged();

		// Checked again on each resume because the manager APK may have been installed from the
		// footer while the activity was paused; the button then appears and the footer is dropped.
		if (PackageUtils.isPackageInstalled(this, "com.torberio.font")) {
			btnMore.setVisibility(View.VISIBLE);
			btnMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Intent intent = new Intent();
						ComponentName comp = new ComponentName(
								"com.torberio.font",
								"com.torberio.font.LauncherActivity");
						intent.setComponent(comp);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ChooseFontActivity.this.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			fontListView.removeFooterView(footerView);
		} else {
			btnMore.setVisibility(View.GONE);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

	/**
	 * 初始化
	 */
	public void init() {

		// Read before the views are found so the adapter can be built with this list further down.
		List<Font> fonts = DataCenter.getLocalFonts(this);

		this.fontListView = (ListView) this.findViewById(getResources().getIdentifier("font_list_font", "id", this.getPackageName()));
		this.btnMore = (Button) findViewById(getResources().getIdentifier("font_btn_more_font", "id", this.getPackageName()));

		// Two layouts are possible: with the app installed the button launches its activity;
		// without it the button is hidden and a footer offers the APK download instead.
		if (PackageUtils.isPackageInstalled(ChooseFontActivity.this,
				"com.torberio.font")) {
			this.btnMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Intent intent = new Intent();
						ComponentName comp = new ComponentName(
								"com.torberio.font",
								"com.torberio.font.LauncherActivity");
						intent.setComponent(comp);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ChooseFontActivity.this.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			this.btnMore.setVisibility(View.GONE);
			this.footerView = (RelativeLayout) LayoutInflater.from(
							ChooseFontActivity.this).inflate(
							getResources().getIdentifier(
									"font_listitem_font_footer", "layout",
									getPackageName()), null);
			this.fontListView.addFooterView(footerView);

			Button btnDownload = (Button) footerView
					.findViewById(getResources().getIdentifier(
							"font_btn_download", "id", getPackageName()));
			btnDownload.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					String url = Constant.FONT_SERVER + "/files/wfs/FontManager.apk";
					DownloadTaskManager taskManager = DownloadApplication.getInstance(ChooseFontActivity.this).getDownloadTaskManager();
					// The save name is the folder plus the MD5 of the URL plus ".apk", so the same
					// URL always maps to the same file. An existing file is installed directly
					// rather than downloaded again.
					String fileSaveName = Constant.FOLDER_FONT
							+ MD5Generate.getMD5Pass(url) + ".apk";
					File folderFile = new File(Constant.FOLDER_FONT);
					if (!folderFile.exists())
						folderFile.mkdirs();

					if (!new File(fileSaveName).exists()) {
						// The APK_SDK type makes the receiver ignore progress for this task and
						// return early when it finishes, since its entry is non-null and not
						// FONT_SDK.
						DownloadInfo downdloadInfo = new DownloadInfo();
						downdloadInfo.setName("字体管家");
						downdloadInfo.setType(DownloadType.APK_SDK);
						downdloadInfo.setSaveFileString(fileSaveName);
						// The id returned by addTask keys the shared downloading map; the receiver
						// and the adapter look entries up by it.
						long taskId = taskManager.addTask(url, fileSaveName);
						DownloadApplication.getInstance(ChooseFontActivity.this).getDownloaddingMap().put(taskId, downdloadInfo);
					} else {
						// Passes the saved APK to the system package installer through a file URI.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(
								Uri.parse("file://" + fileSaveName),
								"application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ChooseFontActivity.this.startActivity(intent);
					}
				}
			});
		}

		this.fontListAdapter = new FontListAdapter(ChooseFontActivity.this, fonts);
		this.fontListView.setAdapter(this.fontListAdapter);

		// The receiver hears only these five action names; events broadcast under any other name
		// never reach it.
		this.receiver = new DownloadInnerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("task_started");
		filter.addAction("task_updated");
		filter.addAction("task_finished");
		filter.addAction("task_paused");
		filter.addAction("task_error");
		ChooseFontActivity.this.registerReceiver(receiver, filter);

		this.handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					ChooseFontActivity.this.fontListAdapter
							.notifyDataSetChanged();
					break;
				case 1:
					List<Font> fonts = DataCenter.getLocalFonts(ChooseFontActivity.this);
					ChooseFontActivity.this.fontListAdapter.setFonts(fonts);
					ChooseFontActivity.this.fontListAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};
	}

	class DownloadInnerReceiver extends DownloadTaskReceiver {

		@Override
		public void downloadStart(Context context, long taskId) {
			handler.sendEmptyMessage(0);
		}

		@Override
		public void progressChanged(Context context, long taskId,
				long downloadedBytes, long fileTotalLength) {

			// For example, 512 of 2048 bytes gives 0.25 × 100 = 25. A total of 0 yields NaN or
			// infinity, which intValue turns into 0 or Integer.MAX_VALUE.
			int progress = Double
					.valueOf((downloadedBytes * 1.0 / fileTotalLength * 100))
					.intValue();

			DownloadInfo downloadInfo = DownloadApplication.getInstance(context).getDownloaddingMap().get(taskId);
			// Only font downloads track a percentage; events for other task types or unknown ids
			// are dropped before the list is redrawn.
			if (downloadInfo == null
					|| !(downloadInfo.getType() == DownloadType.FONT_SDK))
				return;

			downloadInfo.setProgress(progress);
			handler.sendEmptyMessage(0);
		}

		@Override
		public void downloadFinished(Context context, long taskId) {
			DownloadInfo downloadInfo = DownloadApplication.getInstance(context).getDownloaddingMap().get(taskId);
			// Returns early only for known non-font tasks; an id with no map entry still falls
			// through to the unpack path.
			if (downloadInfo != null
					&& !(downloadInfo.getType() == DownloadType.FONT_SDK))
				return;

			// Unpacks the font unless the plug-in's own receiver took the task first; either way the
			// list is reloaded once the unpack thread is done with it.
			super.downloadFinished(context, taskId);
			unpackExecutor.execute(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			});
		}

		@Override
		public void downloadError(Context context, long taskId, String errorMsg) {
			// Dropping the entry means the adapter's next bind finds no task for the font and
			// shows Download again instead of Cancel.
			DownloadApplication.getInstance(context).getDownloaddingMap()
					.remove(taskId);
			Toast.makeText(
					context,
					ChooseFontActivity.this.getResIdByName("font_network_error", "string"),
					Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(0);
		}

		@Override
		public void downloadPause(Context context, long taskId) {
			DownloadApplication.getInstance(context).getDownloaddingMap()
					.remove(taskId);
			handler.sendEmptyMessage(0);
		}
	}
	
	private int getResIdByName(String name, String type) {
		return this.getResources().getIdentifier(name, type, this.getPackageName());
	}
}
