/*
 * Starts the intent from the given activity and adds nothing to the call.
 */
package com.welrotro.skullwp;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
	public static void start(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
