/*
 * Stores subscribed tid strings in the single-column dingyue table of the user.db SQLite database,
 * and copies them into the shared Configuration.updateHotIDList. setTable, writeNewsToSql and
 * getUpdate each put a fresh Mysqlite helper in the static field, open a writable database, run
 * one statement and close it. deleteNewsToSql reuses that field, so one of the other three methods
 * must run first.
 */
package com.torberio.wallpaper.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torberio.wallpaper.tools.Configuration;

public class MysqliteUtils {
	private static Mysqlite mySqlite;

	/**
	 * 设置数据库表
	 * 
	 * @param context
	 */
	public static void setTable(Context context) {
		mySqlite = new Mysqlite(context, "user.db", 1);
		// 创建dingyue表
		String sql = "create table if not exists dingyue" + "(tid varchar(10))";
		SQLiteDatabase db = mySqlite.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * 写入数据
	 * @param tid
	 * @param context
	 */
	public static void writeNewsToSql(String tid,Context context){
		mySqlite = new Mysqlite(context, "user.db", 1);
		SQLiteDatabase db = mySqlite.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("tid", tid);
		db.insert("dingyue", null, values);
		db.close();
	}
	
	/**
	 * 获取数据
	 * @param context
	 */
	public static void getUpdate(Context context){
		// Cleared first so the list mirrors the table after the loop, instead of adding to earlier
		// reads.
		Configuration.updateHotIDList.clear();
		mySqlite = new Mysqlite(context, "user.db", 1);
		SQLiteDatabase db = mySqlite.getWritableDatabase();
		// A null selection reads every row. A tid inserted twice comes back twice, because the
		// table created in setTable has no unique constraint.
		Cursor cursor = db.query("dingyue", new String[]{"tid"}, null, null, null, null, null);
		
		while (cursor.moveToNext()) {
			String tid = cursor.getString(cursor.getColumnIndex("tid"));
			
			Configuration.updateHotIDList.add(tid);
		}
		
		cursor.close();
		db.close();
	}
	
	/**
	 * 删除
	 * @param tid
	 */
	public static void deleteNewsToSql(String tid){
		SQLiteDatabase db = mySqlite.getWritableDatabase();
		// Removes every row whose tid matches, duplicates included.
		db.delete("dingyue", "tid=?", new String[] { tid });
		db.close();
	}
}
