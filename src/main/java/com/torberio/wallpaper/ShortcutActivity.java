/*
 * Does two jobs. When launched, it triggers one wallpaper change sized to the screen and closes;
 * through its static methods, it adds or removes two launcher shortcuts by broadcast. Adding and
 * removing build the intent through the same getShortcutIntent call with the same name, icon and
 * target, and differ only in the action. One shortcut opens WelcomeActivity like the app icon; the
 * other opens this activity for a quick switch.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.torberio.wallpaper.data.ChangeWallpaper;

/**
 * 桌面快捷方式: "一键美化"打开应用, "快速切换"打开本页换一次壁纸后关闭.
 */
public class ShortcutActivity extends Activity {

	/**
	 * Launcher broadcast actions for adding and removing home-screen shortcuts.
	 */
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The screen's pixel size is passed so the new wallpaper fits this display. Only the
		// constructor is called, and the object is not kept.
		new ChangeWallpaper(this, false, dm.widthPixels, dm.heightPixels);
		// Finishes right away, so the switch shortcut never shows a screen of its own.
		finish();
	}

	private static Intent getShortcutIntent(Context context, String action, int nameId,
			int iconId, Intent launchIntent) {
		Intent shortcut = new Intent(action);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameId));
		shortcut.putExtra("duplicate", false);// 不重复创建
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, iconId));
		return shortcut;
	}

	private static Intent getAppIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The main action with the launcher category makes this shortcut start the app the same
		// way its launcher icon does.
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(context, WelcomeActivity.class);
		return intent;
	}

	private static Intent getSwitchIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Has no launcher category; it opens only this activity, which changes the wallpaper and
		// finishes.
		intent.setClass(context, ShortcutActivity.class);
		return intent;
	}

	/**
	 * 添加"一键美化"快捷方式
	 */
	public static void addShortcut(Context context) {
		context.sendBroadcast(getShortcutIntent(context, ACTION_INSTALL_SHORTCUT,
				R.string.chesswallpaper_desktop, R.drawable.chess_icon, getAppIntent(context)));
	}

	/**
	 * 添加"快速切换"壁纸快捷方式
	 */
	public static void addSwitchWallpaperShortcut(Context context) {
		context.sendBroadcast(getShortcutIntent(context, ACTION_INSTALL_SHORTCUT,
				R.string.change_wallpaper_desktop, R.drawable.change_wallpaper_icon,
				getSwitchIntent(context)));
	}

	public static void removeShortcut(Context context) {
		context.sendBroadcast(getShortcutIntent(context, ACTION_UNINSTALL_SHORTCUT,
				R.string.chesswallpaper_desktop, R.drawable.chess_icon, getAppIntent(context)));
	}

	public static void removeSwitchWallpaperShortcut(Context context) {
		context.sendBroadcast(getShortcutIntent(context, ACTION_UNINSTALL_SHORTCUT,
				R.string.change_wallpaper_desktop, R.drawable.change_wallpaper_icon,
				getSwitchIntent(context)));
	}
}
