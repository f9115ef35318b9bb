/*
 * Test helper that points DataFetcher's static URLs and the social service's avatar URL at one
 * local ContentServer shared by the whole JVM, and mounts a folder as the SD card at /sdcard. Call
 * start before any fetch; sdcard replaces the link on each call, so the last call wins.
 */
package com.torberio.wallpaper;

import android.os.Environment;

import com.torberio.wallpaper.data.DataFetcher;

import com.umeng.socialize.controller.UMSocialService;

import contentserver.ContentServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Points the app at the content server stand-in: starts one server per JVM on 127.0.0.1 (on first
 * use) and sets DataFetcher.baseUrl / rootUrl and the sign-in stand-in's avatar to it. Returns the server's url ("http://127.0.0.1:PORT").
 */
public class TestServer {

	public static synchronized String start() {
		// kept in a system property, so test sandboxes with their own class loaders share one server
		String url = System.getProperty("contentserver.url");
		if (url == null) {
			// Port 0 lets the system pick a free port; url() reports the one that was bound.
			url = ContentServer.start(0).url();
			System.setProperty("contentserver.url", url);
		}
		// These fields are written on every call, not only the first, so each class loader gets
		// its own static fields set and a test that repointed them is reset.
		DataFetcher.baseUrl = url + "/wp/Service?prod=1";
		DataFetcher.rootUrl = url + "/wp/";
		UMSocialService.avatarUrl = url + "/wp/img/avatar_3366cc_96X96.png";
		return url;
	}

	/**
	 * Mounts an SD card: (re)points the /sdcard symlink at folder (made if missing), so the code's literal
	 * /sdcard paths land there, and makes /sdcard the external storage directory. We run as root.
	 */
	public static Path sdcard(Path folder) throws IOException {
		Path sdcard = Paths.get("/sdcard");
		// Only an existing symlink is removed; a real /sdcard directory or file would make
		// createSymbolicLink throw.
		if (Files.isSymbolicLink(sdcard)) {
			Files.delete(sdcard);
		}
		Files.createDirectories(folder);
		// An absolute target makes the link resolve the same whatever the working directory is.
		Files.createSymbolicLink(sdcard, folder.toAbsolutePath());
		ShadowEnvironment.setExternalStorageDirectory(sdcard);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return sdcard;
	}
}
