/*
 * Copies font files out of a downloaded font package, which it opens as a zip archive.
 */
package com.prinerex.plugin.sdk.utils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

	/**
	 * 从字体包中解压出中文和英文字体，存为 folder+baseName+"-zh.ttf" 和 folder+baseName+"-en.ttf"
	 */
	public static boolean unzipApk(String apkPath, String folder, String baseName) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(apkPath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				// Only entries ending in -zh.ttf or -en.ttf are copied, and their folder inside
				// the archive is ignored. For example, assets/x-zh.ttf becomes
				// folder+baseName+"-zh.ttf".
				String suffix = name.endsWith("-zh.ttf") ? "-zh.ttf"
						: name.endsWith("-en.ttf") ? "-en.ttf" : null;
				if (suffix == null)
					continue;
				InputStream in = zipFile.getInputStream(entry);
				// An existing file with that name is overwritten, and if two entries share a
				// suffix, the later one wins.
				OutputStream out = new FileOutputStream(folder + baseName + suffix);
				byte[] buffer = new byte[1024 * 10];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
			// Returns true even when no entry matched, so success does not guarantee that a font
			// was written.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any zip or I/O error returns false, and files written before the error stay on disk.
			return false;
		} finally {
			// Closing the archive is attempted on every path, and an error from the close is
			// ignored.
			try {
				if (zipFile != null)
					zipFile.close();
			} catch (Exception e) {
			}
		}
	}
}
