/*
 * Gives every screen one order in onCreate: the subclass's layout is set first, so the toolbar it
 * holds can be found and made the action bar. Each subclass answers the abstract questions with
 * fixed values, and ParentNavigator reads only getParentClassNamesArray.
 */
package com.welrotro.skullwp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * The base of the app's screens. The subclass sets its layout in setContentView(); when
 * isToolbarEnabled(), the layout's Toolbar becomes the action bar, with Up shown only when a
 * screen stands above this one.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before findViewById, since without the layout the toolbar lookup finds nothing.
		setContentView();
		if (isToolbarEnabled()) {
			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
			// getSupportActionBar is read only after setSupportActionBar, so it is the toolbar
			// just installed.
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	protected void setToolbarTitle(int titleId) {
		setTitle(titleId);
	}

	public void onDelayedAdLoad() {
	}

	protected abstract void setContentView();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	public static class ParentNavigator {
		/** True only when the activity names a screen above it. */
		public boolean canNavigateUp(AndromoActivity activity, String style) {
			// The style argument is ignored, and an empty array gives false.
			return activity.getParentClassNamesArray().length > 0;
		}
	}
}
