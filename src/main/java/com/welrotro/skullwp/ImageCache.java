/*
 * Keeps one cache for the whole process: getInstance builds it once from the application's
 * resources, so holding the cache keeps no activity alive. getDrawable answers from the map or
 * queues a decode on one worker thread. The worker posts its result back to the main thread, where
 * it is stored and handed to the callback.
 */
package com.welrotro.skullwp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the drawables of the app's assets. The map is read and written on the main thread only;
 * decoding runs on a background thread.
 */
public final class ImageCache {
	private static ImageCache instance;

	private final Resources resources;
	private final Map<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();
	/**
	 * A single thread decodes one asset at a time, in request order.
	 */
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageCache(Context context) {
		resources = context.getApplicationContext().getResources();
	}

	/**
	 * Synchronized so that two threads cannot both see null and build two caches.
	 */
	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache(context);
		}
		return instance;
	}

	/**
	 * Returns the cached drawable of the asset, or null while it is decoded; the decoded drawable
	 * is then kept and handed to the callback on the main thread.
	 */
	public BitmapDrawable getDrawable(final String assetPath, final ImageLoadCallback callback) {
		BitmapDrawable cached = drawables.get(assetPath);
		if (cached != null) {
			return cached;
		}
		// A path requested twice before its decode lands is decoded twice; each callback gets its
		// own drawable, and the later put replaces the earlier one.
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				final BitmapDrawable drawable;
				try (InputStream in = resources.getAssets().open(assetPath)) {
					// decodeStream gives null for data that is not an image, and the drawable then
					// wraps no bitmap.
					drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
				} catch (IOException e) {
					e.printStackTrace();
					// A missing or unreadable asset leaves the map unchanged and never calls the
					// callback, so the view keeps what it shows.
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The put runs here, on the main thread, so the decoder thread never
						// touches the map.
						drawables.put(assetPath, drawable);
						callback.onImageLoaded(drawable);
					}
				});
			}
		});
		return null;
	}
}
