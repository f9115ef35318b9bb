/*
 * Opens the subscription database and creates table dingyue with one tid column; onUpgrade does
 * nothing, so raising version keeps the old schema and data.
 */
package com.torberio.wallpaper.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 订阅数据库，dingyue表存订阅的专题id
 */
public class Mysqlite extends SQLiteOpenHelper {

	public Mysqlite(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists dingyue" + "(tid varchar(10))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
