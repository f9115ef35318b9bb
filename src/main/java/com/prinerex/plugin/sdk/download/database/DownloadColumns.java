/*
 * Column names of the download_info table; _ID comes from BaseColumns and is the key for every
 * update and delete.
 */
package com.prinerex.plugin.sdk.download.database;

import android.provider.BaseColumns;

public class DownloadColumns implements BaseColumns {
    public static final String URL = "url";
    public static final String SAVE_PATH = "save_path";

    public static final String DOWNLOADED_SIZE = "downloaded_size";
    public static final String TOTAL_SIZE = "total_size";
    public static final String DOWNLOAD_STATUS = "download_status";
}
