/*
 * The context is not read, and every call within one process returns the same number.
 */
package com.welrotro.skullwp;

import android.content.Context;

public final class SessionIdProvider {
	/** A session lasts as long as the app's process, so its id is the process id. */
	public static int getSessionId(Context context) {
		return android.os.Process.myPid();
	}
}
