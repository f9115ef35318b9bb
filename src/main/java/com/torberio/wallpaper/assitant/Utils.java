/*
 * Copies a stream in 1024-byte chunks until read returns -1; it closes neither stream, so the
 * caller must, and any exception just ends the copy after printing its trace.
 */
package com.torberio.wallpaper.assitant;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	/**
	 * 把输入流全部写入输出流
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			int count;
			while ((count = is.read(bytes, 0, buffer_size)) != -1) {
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
