/*
 * Shared numeric settings: the first five are final, while JUMP and the two timeouts are mutable
 * statics that any code can reassign.
 */
package com.torberio.wallpaper.constants;

public class Constants {
	public static final int HANDLER_WHAT = 1;
	public static final int MESSAGE_DELAY = 200;
	public static final int COLUMN_COUNT = 2;
	public static final int PICTURE_TOTAL_COUNT = 10000;
	public static final int PICTURE_COUNT_PER_LOAD = 30;

	public static int JUMP = 1;

	public static int connectTimeout = 5000;
	public static int readTimeout = 10000;
}
