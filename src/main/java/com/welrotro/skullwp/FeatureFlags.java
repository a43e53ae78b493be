/*
 * Holds one fixed answer: isWallpaperDisabled always returns false.
 */
package com.welrotro.skullwp;

public final class FeatureFlags {
	/** Setting a photo as wallpaper is enabled in this app. */
	public static boolean isWallpaperDisabled() {
		return false;
	}
}
