package android.app.wallpaper;

/**
 * Stand-in for Android 16's WallpaperDescription, which android-all 15 lacks: Robolectric 4.18.1's
 * wallpaper shadow names it, and WallpaperManager.getInstance fails without it.
 */
public final class WallpaperDescription {
}
