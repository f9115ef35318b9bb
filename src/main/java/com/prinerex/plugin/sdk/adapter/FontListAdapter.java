/*
 * Renders each Font as a row with its name, size, three language icons and one action button whose
 * role depends on state. A font with a local file shows Use, or In use when it is the current
 * font. A font referenced by a task in the shared downloading map shows Cancel with a percentage,
 * and any other font shows Download. The current font is stored as a path under the key "font" in
 * the "current_font" preferences, and every bind compares against it. Download clicks add a
 * FONT_SDK entry to the same map that the activity's receiver updates with progress.
 */
package com.prinerex.plugin.sdk.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerex.plugin.sdk.data.Font;
import com.prinerex.plugin.sdk.download.DownloadApplication;
import com.prinerex.plugin.sdk.download.DownloadInfo;
import com.prinerex.plugin.sdk.download.DownloadInfo.DownloadType;
import com.prinerex.plugin.sdk.download.DownloadTaskManager;
import com.prinerex.plugin.sdk.utils.Constant;
import com.prinerex.plugin.sdk.utils.MD5Generate;
import com.prinerex.plugin.sdk.utils.MemoryStatus;
import com.prinerex.plugin.sdk.utils.NetworkTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontListAdapter extends BaseAdapter {
	Context context;
	List<Font> fonts = new ArrayList<Font>();

	public FontListAdapter(Context context, List<Font> fonts) {
		this.context = context;
		// The list is held by reference; setFonts swaps it, and callers must then call
		// notifyDataSetChanged themselves, as the activity does.
		this.fonts = fonts;
	}

	public void setFonts(List<Font> fonts) {
		this.fonts = fonts;
	}

	public List<Font> getFonts() {
		return fonts;
	}

	public int getCount() {
		return fonts.size();
	}

	public Object getItem(int position) {
		return fonts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay tied to a font after setFonts.
		return position;
	}
	
	private int getResIdByName(String name, String type) {
		return this.context.getResources().getIdentifier(name, type, this.context.getPackageName());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every text, typeface, visibility and listener below is set on each
		// bind; otherwise a reused view would keep another font's state.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					context.getResources().getIdentifier("font_listitem_font_detail",
							"layout", context.getPackageName()), null);
		}

		int progress = 0;
		final Font font = fonts.get(position);
		String fontName = font.getFontName();
		long size = font.getFontSize();

		final TextView tvName = (TextView) convertView
				.findViewById(getResIdByName("font_tv_name", "id"));
		TextView tvSize = (TextView) convertView
				.findViewById(getResIdByName("font_tv_size", "id"));
		ImageView ivZhSupport = (ImageView) convertView
				.findViewById(getResIdByName("font_ic_zh", "id"));
		ImageView ivTwSupport = (ImageView) convertView
				.findViewById(getResIdByName("font_ic_tw", "id"));
		ImageView ivEnSupport = (ImageView) convertView
				.findViewById(getResIdByName("font_ic_en", "id"));
		final Button btnDownload = (Button) convertView
				.findViewById(getResIdByName("font_btn_download", "id"));
		final TextView tvPercent = (TextView) convertView
				.findViewById(getResIdByName("font_tv_percent", "id"));

		tvPercent.setVisibility(View.GONE);
		tvName.setText(fontName);
		tvName.setTextColor(Color.BLACK);
		tvName.setTypeface(Typeface.DEFAULT);
		// A font id of -1 marks the built-in entry: it shows a fixed size label and is treated as
		// installed below.
		if (font.getFontId() == -1)
			tvSize.setText("4M");
		else
			tvSize.setText(MemoryStatus.formatSize(size));

		if (!font.isZhSupport())
			ivZhSupport.setBackgroundResource(getResIdByName("font_ic_zh_unsupport", "drawable"));
		else
			ivZhSupport.setBackgroundResource(getResIdByName("font_ic_zh_support", "drawable"));

		if (!font.isTwSupport())
			ivTwSupport.setBackgroundResource(getResIdByName("font_ic_tw_unsupport", "drawable"));
		else
			ivTwSupport.setBackgroundResource(getResIdByName("font_ic_tw_support", "drawable"));

		if (!font.isEnSupport())
			ivEnSupport.setBackgroundResource(getResIdByName("font_ic_en_unsupport", "drawable"));
		else
			ivEnSupport.setBackgroundResource(getResIdByName("font_ic_en_support", "drawable"));

		btnDownload.setText(getResIdByName("font_download", "string"));

		// Installed means either the built-in entry or a zh local path that exists on disk.
		if (font.getFontId() == -1
				|| (font.getZhLocalPath() != null && new File(font
						.getZhLocalPath()).exists())) {
			btnDownload.setBackgroundResource(getResIdByName("font_btn_use", "drawable"));

			SharedPreferences sPreferences = context.getSharedPreferences(
					"current_font", Context.MODE_PRIVATE);
			String filePathString = sPreferences.getString("font", null);

			// Equality with the stored path decides "in use"; that row gets a null listener, so
			// clicking it does nothing.
			if (font.getZhLocalPath().equals(filePathString)) {
				btnDownload.setText(getResIdByName("font_using", "string"));
				btnDownload.setOnClickListener(null);
			} else {
				btnDownload.setText(getResIdByName("font_use", "string"));
				btnDownload.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						SharedPreferences sPreferences = context
								.getSharedPreferences("current_font",
										Context.MODE_PRIVATE);
						// commit writes synchronously, then notifyDataSetChanged rebinds every row
						// so the previously current font switches back to Use.
						sPreferences.edit()
								.putString("font", font.getZhLocalPath())
								.commit();
						Toast.makeText(
								context,
								getResIdByName("font_set_success", "string"),
								Toast.LENGTH_LONG).show();
						FontListAdapter.this.notifyDataSetChanged();
					}
				});
			}
			// Downloaded fonts preview their name in their own file; a load failure only prints
			// the trace and keeps the default typeface set above.
			if (font.getFontId() != -1) {
				try {
					tvName.setTypeface(Typeface.createFromFile(font
							.getZhLocalPath()));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else {
			// Among fonts not yet on disk, only positions 1 to 3 get a preview typeface.
			if (position > 0 && position < 4) {
				this.setTypeface(font, tvName);
			}

			boolean isDownloding = false;
			long taskId = -1;
			// Scans the shared map linearly, matching by font id; the first match supplies the
			// task id and the last progress stored by the receiver.
			for (Long id : DownloadApplication.getInstance(context).getDownloaddingMap().keySet()) {
				DownloadInfo downloadInfo = DownloadApplication.getInstance(context).getDownloaddingMap().get(id);
				if (downloadInfo.getFont() != null
						&& downloadInfo.getFont().getFontId() == font
								.getFontId()) {
					isDownloding = true;
					taskId = id;
					progress = downloadInfo.getProgress();
					break;
				}
			}
			final long currentTaskId = taskId;
			final int currentProgress = progress;
			if (isDownloding) {
				btnDownload.setText(getResIdByName("font_cancel", "string"));
				btnDownload.setBackgroundResource(getResIdByName("font_btn_cancel", "drawable"));
				tvPercent.setVisibility(View.VISIBLE);
				tvPercent.setText(String.valueOf(progress) + "%");
				btnDownload.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						DownloadTaskManager taskManager = DownloadApplication.getInstance(context).getDownloadTaskManager();
						// The receiver's downloadPause removes the map entry, so the next bind
						// shows Download; the direct view updates cover the time until that
						// redraw.
						taskManager.pauseTask(currentTaskId);
						tvPercent.setVisibility(View.GONE);
						btnDownload.setText(getResIdByName("font_download", "string"));
						btnDownload.setBackgroundResource(getResIdByName("font_btn_download", "drawable"));
					}
				});
			} else {
				btnDownload.setText(getResIdByName("font_download", "string"));
				btnDownload.setBackgroundResource(getResIdByName("font_btn_download", "drawable"));
				tvPercent.setVisibility(View.GONE);
				btnDownload.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (NetworkTools.isNetworkConnected(context)) {
							tvPercent.setVisibility(View.VISIBLE);
							tvPercent.setText(String.valueOf(currentProgress) + "%");

							// Named as the folder plus the MD5 of the backup URL plus ".apk", the
							// same scheme the activity uses for the manager APK.
							String fileSaveName = Constant.FOLDER_FONT
									+ MD5Generate.getMD5Pass(font
											.getBackUpUrl()) + ".apk";
							File folderFile = new File(Constant.FOLDER_FONT);
							if (!folderFile.exists())
								folderFile.mkdirs();
							DownloadTaskManager taskManager = DownloadApplication.getInstance(context).getDownloadTaskManager();
							DownloadInfo downloadInfo = new DownloadInfo();
							downloadInfo.setName(font.getFontName());
							downloadInfo.setType(DownloadType.FONT_SDK);
							// Stores only the hash here, while the task itself writes to the full
							// fileSaveName path.
							downloadInfo.setSaveFileString(MD5Generate.getMD5Pass(font.getBackUpUrl()));
							downloadInfo.setFont(font);
							long taskId = taskManager.addTask(font.getBackUpUrl(), fileSaveName);
							// With this entry present, later binds render the row as Cancel with a
							// percentage until the task is paused, fails or finishes.
							DownloadApplication.getInstance(context).getDownloaddingMap().put(taskId, downloadInfo);
							btnDownload.setText(getResIdByName("font_cancel", "string"));
						} else {
							Toast.makeText(context,
									getResIdByName("font_network_error", "string"), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * Loads the asset "<fontId>.ttf" and replaces the name with the first N digits of
	 * "1234567890", N being the name's length. A name longer than ten characters makes substring
	 * throw, so the catch then swaps in the zh file typeface, or the default if that fails. Always
	 * returns false.
	 */
	protected boolean setTypeface(Font font, TextView tvName) {

		String fontStr = "1234567890";
		try {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(),
					font.getFontId() + ".ttf");
			tvName.setTypeface(typeface);
			// For example, a three-character name becomes "123" shown in the asset typeface.
			String str = fontStr.substring(0, font.getFontName().length());
			if (str != null && str.trim().length() > 0)
				tvName.setText(str);
		} catch (Exception e) {
			try {
				tvName.setTypeface(Typeface.createFromFile(font.getZhLocalPath()));
			} catch (Exception error) {
				tvName.setTypeface(Typeface.DEFAULT);
			}
		}
		return false;
	}
}
