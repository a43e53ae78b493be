/*
 * Gives fixed answers: no chooser is preferred, there is no fallback, and showFallback does
 * nothing, so callers always take their own path.
 */
package com.welrotro.skullwp;

import android.app.Activity;

/**
 * This app has no fallback screen: when no app takes ACTION_ATTACH_DATA, the caller sets the
 * wallpaper itself.
 */
public final class LegacyWallpaperHelper {
	public static boolean isChooserPreferred() {
		return false;
	}

	public static boolean hasFallback() {
		return false;
	}

	public static void showFallback(Activity activity) {
	}
}
