package com.welrotro.skullwp;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it loads no banner, so the ad slot
 * stays empty.
 */
public final class AdBannerLoader {
	public static void load(Activity activity, LinearLayout adLayout) {
	}
}
