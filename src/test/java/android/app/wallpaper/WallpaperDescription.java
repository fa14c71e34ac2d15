package android.app.wallpaper;

/**
 * Test host fix, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class
 * in its method signatures, and SDK 35's android-all lacks it, so any use of WallpaperManager fails
 * with NoClassDefFoundError. An empty class lets those signatures resolve; nothing calls it.
 */
public final class WallpaperDescription {
}
