/*
 * Builds the asset path from the photo list and the index extra, tags the image view with it and
 * asks the shared ImageCache for the drawable. A drawable already cached is shown at once;
 * otherwise the callback shows it once decoding ends.
 */
package com.welrotro.skullwp;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** The detail screen: the full photo at the gallery position given by the extra index_position. */
public class Gallery203030_Content extends AndromoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] photoFiles = getResources().getStringArray(R.array.Gallery203030_photo_files);
		// A missing extra gives 0, the first photo, and an index outside the array throws. For
		// index 1 the path is the folder followed by photo_files[1].
		String imagePath = "Gallery203030/gallery_0/" + photoFiles[getIntent().getIntExtra("index_position", 0)];
		ImageView image = (ImageView) findViewById(R.id.image);
		// The tag must be set before the request, because ImageLoadCallback shows the drawable
		// only while the tag equals this path.
		image.setTag(imagePath);
		BitmapDrawable drawable = ImageCache.getInstance(this).getDrawable(imagePath, new ImageLoadCallback(image, imagePath));
		// Null means decoding is under way and the callback will set the image.
		if (drawable != null) {
			image.setImageDrawable(drawable);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_content);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery203030_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return new String[] { Gallery203030.class.getName() };
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		// With no toolbar, onCreate never asks isParentReachable.
		return false;
	}
}
