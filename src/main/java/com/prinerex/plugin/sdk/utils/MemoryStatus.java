/*
 * Picks the largest binary unit the value reaches and prints one decimal place: 1536 gives 1.5K,
 * while 1023 gives 1023B.
 */
package com.prinerex.plugin.sdk.utils;

public class MemoryStatus {

	/**
	 * 字节数转为可读的大小，如 "2.1M"
	 */
	public static String formatSize(long size) {
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return String.format("%.1fK", size / 1024.0);
		if (size < 1024L * 1024 * 1024)
			return String.format("%.1fM", size / (1024.0 * 1024));
		return String.format("%.1fG", size / (1024.0 * 1024 * 1024));
	}
}
