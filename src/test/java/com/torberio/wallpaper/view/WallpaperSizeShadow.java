package com.torberio.wallpaper.view;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names SDK 36 classes and cannot load on SDK 35
 * (NoClassDefFoundError: android/app/wallpaper/WallpaperDescription), so every
 * Context.getWallpaperDesiredMinimumWidth() fails. This one stands in for it: a 480x800 wallpaper.
 */
@Implements(WallpaperManager.class)
public class WallpaperSizeShadow {

	@Implementation
	protected int getDesiredMinimumWidth() {
		return 480;
	}

	@Implementation
	protected int getDesiredMinimumHeight() {
		return 800;
	}
}
