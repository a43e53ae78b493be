/*
 * Ties one decode request to one view and one path, and compares the two when the drawable
 * arrives, since the view may have been bound to another path while decoding ran.
 */
package com.welrotro.skullwp;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Shows a loaded image only while the view's tag still names its path. */
public class ImageLoadCallback {
	private final ImageView view;
	private final String path;

	public ImageLoadCallback(ImageView view, String path) {
		this.view = view;
		this.path = path;
	}

	public void onImageLoaded(BitmapDrawable drawable) {
		// A recycled view is tagged with another path by now, or with none: it keeps what it shows.
		if (path.equals(view.getTag())) {
			view.setImageDrawable(drawable);
		}
	}
}
