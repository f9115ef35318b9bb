/*
 * Stores download tasks as rows of the download_info table through one shared instance, with each
 * row keyed by its generated _ID. A row is inserted with downloaded size 0, total size -1 and
 * status 0; the total, progress and status are then updated by id, and status 1 marks a finished
 * task. checkAppStatus removes finished rows whose file is gone, and getAllTask reads every row
 * back into TaskInfo objects.
 */
package com.prinerex.plugin.sdk.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseManager {
    private static final String TABLE_NAME = "download_info";

    /**
     * Created on the first getInstance call; later calls return it and ignore their context.
     */
    private static DatabaseManager ourInstance;
    private MySQLiteHelper sqLiteHelper;


    public static DatabaseManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new DatabaseManager();
            ourInstance.sqLiteHelper = new MySQLiteHelper(context);
        }
        return ourInstance;
    }

    private DatabaseManager() {

    }

    /**
     * Returns the new row id from insert, or -1 on failure; the update and remove methods take
     * this id as their key.
     */
    public long addTaskToDb(String url, String saveFile) {
        ContentValues cv = new ContentValues();
        cv.put(DownloadColumns.URL, url);
        cv.put(DownloadColumns.SAVE_PATH, saveFile);
        cv.put(DownloadColumns.DOWNLOADED_SIZE, 0);
        // -1 marks the total as unknown until updateTaskTotalLengthInDb stores the real length.
        cv.put(DownloadColumns.TOTAL_SIZE, -1);
        cv.put(DownloadColumns.DOWNLOAD_STATUS, 0);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        return db.insert(TABLE_NAME, null, cv);

    }

    public void updateTaskTotalLengthInDb(long taskId, long totalLength) {
        ContentValues cv = new ContentValues();
        cv.put(DownloadColumns.TOTAL_SIZE, totalLength);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        db.update(TABLE_NAME, cv, DownloadColumns._ID + "=" + taskId, null);
    }

    /**
     * The int is stored unchanged, but getAllTask treats only the value 1 as finished.
     */
    public void updateTaskProgressInDb(long taskId, long downloadedSize, int hasDownloaded) {
        ContentValues cv = new ContentValues();
        cv.put(DownloadColumns.DOWNLOADED_SIZE, downloadedSize);
        cv.put(DownloadColumns.DOWNLOAD_STATUS, hasDownloaded);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        db.update(TABLE_NAME, cv, DownloadColumns._ID + "=" + taskId, null);
    }


    public void removeTaskInDb(long taskId) {
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        db.delete(TABLE_NAME, DownloadColumns._ID + "=" + taskId, null);
    }

    public void checkAppStatus() {
        Map<Long, String> fileMap = new HashMap<Long, String>();
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        // Only finished rows (status 1) are checked, newest first.
        Cursor cursor = db.query(TABLE_NAME, null, DownloadColumns.DOWNLOAD_STATUS + "=" + 1, null, null, null, DownloadColumns._ID + " desc ");
        while (cursor.moveToNext()) {
            fileMap.put(cursor.getLong(cursor.getColumnIndex(DownloadColumns._ID)), cursor.getString(cursor.getColumnIndex(DownloadColumns.SAVE_PATH)));
        }
        cursor.close();
        // Rows are deleted only after the query cursor has been closed.
        for (Long key : fileMap.keySet()) {
            String filePath = fileMap.get(key);
            // A finished task whose file is missing or zero-length loses both its file and its
            // row.
            if (!new File(filePath).exists() || new File(filePath).length() == 0) {
                // check finished file exists
                new File(filePath).delete();
                removeTaskInDb(key);
            }
        }
    }

    public List<TaskInfo> getAllTask() {
        List<TaskInfo> taskInfoList = new ArrayList<TaskInfo>();
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        // Ordering by _ID descending lists the most recently added task first.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, DownloadColumns._ID + " desc ");
        while (cursor.moveToNext()) {
            TaskInfo taskInfo = new TaskInfo();
            taskInfo.setDownloadedSize(cursor.getLong(cursor.getColumnIndex(DownloadColumns.DOWNLOADED_SIZE)));
            taskInfo.setTotalSize(cursor.getLong(cursor.getColumnIndex(DownloadColumns.TOTAL_SIZE)));
            taskInfo.setTaskId(cursor.getLong(cursor.getColumnIndex(DownloadColumns._ID)));
            taskInfo.setSaveFile(cursor.getString(cursor.getColumnIndex(DownloadColumns.SAVE_PATH)));
            taskInfo.setHasDownloaded(cursor.getInt(cursor.getColumnIndex(DownloadColumns.DOWNLOAD_STATUS)) == 1);
            taskInfo.setUrl(cursor.getString(cursor.getColumnIndex(DownloadColumns.URL)));
            taskInfoList.add(taskInfo);
        }
        cursor.close();
        return taskInfoList;
    }

    public void close() {
        sqLiteHelper.close();
    }
}
