package com.welrotro.skullwp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's media store, the host's part: it keeps rows keyed by their _data
 * path, found by a query on _data and added by insert. Tests register it for
 * MediaStore.AUTHORITY, as a device would provide it.
 */
public class MediaStoreStandIn extends ContentProvider {
	private final Map<String, Long> idsByData = new HashMap<String, Long>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { Media._ID });
		// Only selectionArgs[0] is read. The selection text, projection and uri are ignored,
		// unlike the device's media store, which applies the selection.
		Long id = idsByData.get(selectionArgs[0]);
		if (id != null) {
			cursor.addRow(new Object[] { id });
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = idsByData.size() + 1;
		idsByData.put(values.getAsString(Media.DATA), id);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
