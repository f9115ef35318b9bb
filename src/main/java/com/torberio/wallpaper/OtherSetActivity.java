/*
 * Settings screen that shows and changes three stored settings and offers shortcut, update-check,
 * share, about and rating actions. initView reads each setting and sets the widgets to match: the
 * wallpaper-change source from the "user" preferences, the wallpaper mode from the static
 * Configuration.hwScreen, and the update-notification flag from whether a marker file exists. The
 * notification switch listener and updatenotificationClick both change the flag by creating or
 * deleting that file. The two mode buttons share one confirmation dialog that flips hwScreen,
 * saves it and swaps which button looks selected. showSourceDialog saves a new source index only
 * when the user confirms.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.Util;
import com.torberio.wallpaper.view.SlipButton;
import com.torberio.wallpaper.view.SlipButton.OnChangedListener;

import java.io.File;
import java.io.IOException;

/**
 * Settings screen. It holds three settings: the wallpaper mode ("GP" or "SP" in
 * Configuration.hwScreen), the wallpaper-change source (an index into sourceNames), and the
 * update-notification flag (kept as a marker file).
 */
public class OtherSetActivity extends Activity implements OnClickListener{
	private RelativeLayout aboutus_layout;
	private RelativeLayout comment_layout;
	private RelativeLayout share_layout;
	private Button gButton;
	private Button sButton;
	private TextView changeText;
	private SlipButton update_notification_state;
	private ImageView share_app_state;
	private ImageView about_us_state;
	private ImageView comment_us_state;
	/**
	 * The order of these entries fixes the stored index: position 0 is also the default used when
	 * no preference has been saved yet.
	 */
	private String[] sourceNames = { "网络", "本地" };
	/**
	 * Holds the same value as the "changeWallpaper" preference and is passed to showSourceDialog
	 * as the preselected row.
	 */
	private int changeWallpaper;
	/**
	 * The flag is on exactly when this file exists; nothing is ever written into it, so only its
	 * presence counts.
	 */
	private File notificationStateFile=new File(Environment.getExternalStorageDirectory()
			.getAbsolutePath(),".DailyNotificationState");
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.other_set_view);
		initView();
	}
	private void initView() {
		gButton=(Button) findViewById(R.id.other_set_gButton);
		sButton=(Button) findViewById(R.id.other_set_sButton);
		share_layout=(RelativeLayout) findViewById(R.id.share_layout);
		aboutus_layout=(RelativeLayout) findViewById(R.id.aboutus_layout);
		comment_layout=(RelativeLayout) findViewById(R.id.comment_layout);
		update_notification_state=(SlipButton)findViewById(R.id.update_notification_state);
		share_app_state=(ImageView) findViewById(R.id.share_app_state);
		about_us_state=(ImageView) findViewById(R.id.about_us_state);
		comment_us_state=(ImageView) findViewById(R.id.comment_us_state);
		changeText=(TextView)findViewById(R.id.other_set_changeText);
		preferences = getSharedPreferences
				("user",Context.MODE_PRIVATE);
		// The stored value indexes sourceNames directly, so it must stay 0 or 1.
		changeWallpaper = preferences.getInt("changeWallpaper", 0);
		changeText.setText("壁纸切换来源:"+sourceNames[changeWallpaper]);
	
		// The listeners are set before setClickable(false) below, because setOnClickListener makes
		// a view clickable again and would undo that call.
		gButton.setOnClickListener(this);
		sButton.setOnClickListener(this);
		// At most one of the two buttons is marked selected and made unclickable; for any other
		// value both stay clickable.
		if (Configuration.hwScreen.equals("GP")){
			gButton.setText("已选择");
			gButton.setTextColor(0xff999999);
			gButton.setClickable(false);
			gButton.setBackgroundResource(R.drawable.icon_yxz);
		}else if (Configuration.hwScreen.equals("SP")){
			sButton.setText("已选择");
			sButton.setTextColor(0xff999999);
			sButton.setClickable(false);
			sButton.setBackgroundResource(R.drawable.icon_yxz);
		}
		if (notificationStateFile.exists()) {
		 	 update_notification_state.setCheck(true);
		 }else{
			 update_notification_state.setCheck(false);
		 }

		 update_notification_state.SetOnChangedListener(new OnChangedListener() {
				@Override
				public void OnChanged(boolean checkState) {
					// createNewFile does nothing to an existing file, so a repeated on-event
					// leaves the flag unchanged; an IOException is only logged.
					if (checkState) {
						try {
							notificationStateFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						update_notification_state.setCheck(true);
					}else{
						notificationStateFile.delete();
						update_notification_state.setCheck(false);
					}
				}
			});	 
	}
	// 一键美化
	public void onChessWallpaperDesktopClick(View view) {
		ShortcutActivity.addShortcut(this);
	}
	// 快速切换
	public void onChangeWallpaperDesktopClick(View view) {
		ShortcutActivity.addSwitchWallpaperShortcut(this);
	}
	//版本更新
	public void onUpdateClick(View view) {
		Util.umengCheckUpdate(this, true);
	}
	//更新提醒监听
	public void updatenotificationClick(View view) {
		// Toggles by checking whether the file exists rather than reading the switch, and then
		// sets the switch to match the new state.
		if (notificationStateFile.exists()) {
			 notificationStateFile.delete();
			 update_notification_state.setCheck(false);
		 }else{
			 try {
				notificationStateFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			 update_notification_state.setCheck(true);
		 }
	}
	//分享给好友点击
	public void onShareClick(View view) {
		// A plain-text ACTION_SEND passed through createChooser lets the user pick the target app
		// each time.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.main_share_body));
		startActivity(Intent.createChooser(intent,getString(R.string.app_share)));
	}
	///关于我们点击
	public void aboutusClick(View view) {
		Intent mIntent = new Intent(this, AboutActivity.class);
		startActivity(mIntent);
	}
	//切换来源点击
	public void onChangeClick(View view){
		showSourceDialog(changeWallpaper);
	}
	//评论我们的点击
	public void commentUs(View view) {

		try {
			// If no installed app handles the market: URI, startActivity throws; the catch then
			// shows the no-market toast in place of the normal one.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

			Toast.makeText(this, getResources().getString(R.string.toast_txt),
					Toast.LENGTH_LONG).show();

		} catch (Exception e) {
			Toast.makeText(this, getResources().getString(R.string.toast_nomarket),
					Toast.LENGTH_LONG).show();

			e.printStackTrace();
		}

	}
	public void onBackClick(View view){
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishing here lets overridePendingTransition replace the default exit animation with
		// the slide-right pair.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	protected void onResume() {
		// Umeng session tracking needs onResume and onPause to be called as a pair on every
		// screen.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	/**
	 * Records the last row tapped in the single-choice list. Starts at the preselected row.
	 */
	private class ChoiceOnClickListener implements
			android.content.DialogInterface.OnClickListener {
		/**
		 * Set by showSourceDialog to the preselected row, then overwritten by each tap in the
		 * list.
		 */
		private int which = 0;
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			this.which = which;
		}

		public int getWhich() {
			return which;
		}
	}
	/**
	 * checkedItem is the preselected row. The new choice is stored only when confirmed, and cancel keeps
	 * the old one.
	 */
	public void showSourceDialog(int checkedItem) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择");
		final ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
		// Seeding the choice means confirming without a tap keeps the current source: for example,
		// with 1 stored, pressing confirm at once saves 1 again.
		choiceListener.which = checkedItem;
		builder.setSingleChoiceItems(sourceNames, checkedItem, choiceListener);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						changeWallpaper = choiceListener.getWhich();
						changeText.setText("壁纸切换来源:"+sourceNames[changeWallpaper]);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("changeWallpaper", changeWallpaper);
						// commit writes synchronously, so the new index is stored before the
						// dialog closes.
						editor.commit();
				
					}

				});
		// A null listener only dismisses the dialog, so changeWallpaper and the preference stay as
		// they were.
		builder.setNegativeButton("取消", null);
		builder.show();

	}

	private void showSwitchModeDialog() {
		new AlertDialog.Builder(this)
		.setTitle("提示！") 
		.setMessage("确定要切换壁纸模式?") 
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Flips the mode: "SP" becomes "GP", and any other value becomes
								// "SP". The static field and the "hwScreen" preference are updated
								// together.
								if (Configuration.hwScreen.equals("SP")){
									Configuration.hwScreen="GP";
									SharedPreferences.Editor editor = Configuration.sharedPreferences
											.edit();
									editor.putString("hwScreen",
											Configuration.hwScreen);
									editor.commit();
									gButton.setText("已选择");
									gButton.setTextColor(0xff999999);
									gButton.setClickable(false);
									gButton.setBackgroundResource(R.drawable.icon_yxz);
									// The other button is re-enabled, gets back its switch label
									// and selector background, and stops looking selected.
									sButton.setClickable(true);
									sButton.setText("切换为竖屏");
									sButton.setTextColor(0xff333333);
									sButton.setBackgroundResource(R.drawable.gs_btn_selector);
								}else{
									Configuration.hwScreen="SP";
									SharedPreferences.Editor editor = Configuration.sharedPreferences
											.edit();
									editor.putString("hwScreen",
											Configuration.hwScreen);
									editor.commit();
									sButton.setText("已选择");
									sButton.setTextColor(0xff999999);
									sButton.setClickable(false);
									sButton.setBackgroundResource(R.drawable.icon_yxz);		
									gButton.setClickable(true);
									gButton.setText("切换为滚屏");
									gButton.setTextColor(0xff333333);
									gButton.setBackgroundResource(R.drawable.gs_btn_selector);

								}
							}
						}).setNegativeButton("取消", null).create().show();
	}

	@Override
	public void onClick(View v) {
		// Both buttons open the same dialog, which flips the mode whichever button was pressed;
		// the selected one is normally unclickable, so taps come from the other.
		if (v==gButton) {
			showSwitchModeDialog();
		}else if (v==sButton) {
			showSwitchModeDialog();
		}
	}
}
