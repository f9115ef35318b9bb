// Stand-in for the Android 16 class android.app.wallpaper.WallpaperDescription, which Robolectric 4.18's
// ShadowWallpaperManager names in its method signatures but android-all 35 lacks: without it, the first
// Context.getWallpaperDesiredMinimumWidth() (every content request's size) throws NoClassDefFoundError.
package android.app.wallpaper;

/**
 * Has no members and cannot be subclassed. Only the class's existence on the test classpath
 * matters here.
 */
public final class WallpaperDescription {
}
