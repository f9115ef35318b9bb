// Test-only stand-in for an Android 16 (API 36) class that android-all 35 lacks: Robolectric 4.18.1's
// ShadowWallpaperManager names it in a method signature, so without it any use of WallpaperManager
// (even Context.getWallpaperDesiredMinimumWidth) fails with NoClassDefFoundError at SDK 35.
package android.app.wallpaper;

public final class WallpaperDescription {
}
