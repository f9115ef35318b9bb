/*
 * Opens font_download.db and creates the download_info table the first time it is used. Each row
 * keeps one download's URL, save path, bytes downloaded, total size and status.
 */
package com.prinerex.plugin.sdk.download.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载任务数据库，表 download_info 的列见 DownloadColumns
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "font_download.db";
	/**
	 * Raising this number makes onUpgrade run, which drops the table and creates it again, so
	 * every stored download row is lost.
	 */
	private static final int DB_VERSION = 1;

	public MySQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _ID uses AUTOINCREMENT, so SQLite never reuses the id of a deleted row.
		db.execSQL("CREATE TABLE download_info (" + DownloadColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + DownloadColumns.URL
				+ " TEXT, " + DownloadColumns.SAVE_PATH + " TEXT, "
				+ DownloadColumns.DOWNLOADED_SIZE + " INTEGER, "
				+ DownloadColumns.TOTAL_SIZE + " INTEGER, "
				+ DownloadColumns.DOWNLOAD_STATUS + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS download_info");
		onCreate(db);
	}
}
