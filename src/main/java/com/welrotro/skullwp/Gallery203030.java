/*
 * Shows the bundled photos as a grid of square thumbnails and lets the user open one, set it as
 * wallpaper, or share it. onCreate sizes the thumbnails from the display and hands them to
 * PhotoIndexAdapter. Its holders send taps to openContent and build a context menu whose group id
 * (1 wallpaper, 3 share) and item id (adapter position) onContextItemSelected decodes. Wallpaper
 * requests first need WRITE_EXTERNAL_STORAGE, so the position is parked in pendingItemPosition
 * until onRequestPermissionsResult resumes it. The image is then either written straight through
 * WallpaperManager or copied into the public Pictures folder and offered to a "Set as" chooser.
 * wallpaperPending links the direct writes to the receiver that shows the success toast.
 */
package com.welrotro.skullwp;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery203030 extends AndromoActivity implements
		PhotoSelectionListener {
	/**
	 * Created in onCreate only when the layout contains the recycler view, so it stays null
	 * otherwise.
	 */
	PhotoIndexAdapter adapter;
	/**
	 * Static and evaluated once at class load, so the nested static holder class can read it as
	 * well as the activity.
	 */
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	/**
	 * Gates both the share context-menu entry and getShareIntent.
	 */
	private static boolean shareEnabled = true;
	private static AndromoActivity.ParentNavigator navigationHelper = new AndromoActivity.ParentNavigator();
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * -1 means no session id has been fetched yet; onCreate fills it once.
	 */
	int sessionId = -1;
	private int lastPosition=-1;
	/**
	 * Set true just before a direct WallpaperManager write and cleared on failure or by the
	 * receiver after it shows the success toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	private int thumbnailSize = 0;
	private int columnCount = 0;
	// 0: list, 1: grid
	private int layoutType;
	/**
	 * Remembers which photo to use as wallpaper across the asynchronous permission request,
	 * because the grant callback carries no position.
	 */
	private int pendingItemPosition;
	/**
	 * Set to 2 before a permission request; onRequestPermissionsResult only acts on code 2.
	 */
	int permissionRequestCode;

	public Gallery203030() {
		// Grid layout is the default; onCreate also adds grid spacing only for this value.
		this.layoutType = 1;
	}

	private Uri copyImageToGallery(int containerPosition, boolean wallpaper) {
		Uri imageUri = null;
		File outputFile = null;

		String assetPath = getAssetPath(containerPosition);
		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {

				String filename = assetUri.getLastPathSegment();

				// The extension keeps its dot and is taken from the last one, so "a.b.jpg" gives
				// ".jpg".
				String extension = filename.substring(filename.lastIndexOf("."));

				if (wallpaper == true) {
					if (filename == null || "".equals(filename)) {
						filename = "wallpaper";
						extension = ".jpg";
					} else {
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
				} else {
					if (filename == null || "".equals(filename)) {
						filename = "image";
						extension = ".jpg";
					}
				}

				File dir = null;
				// From FROYO on, the platform supplies the public Pictures directory; older builds
				// assemble the same path by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Skull & Skeleton Wallpapers");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Skull & Skeleton Wallpapers");
				}
				if (!dir.exists()) {
					dir.mkdirs();
				}

				String path = dir.getAbsolutePath();
				if (path != null)
					path = uniqueFileName(path, filename, extension);

				if (path != null) {
					imageUri = Uri.parse(path);
					if (imageUri != null) {
						outputFile = new File(imageUri.getPath());
					}
				}

				if (outputFile != null) {
					try {
						copyAssetToFile(getResources().getAssets().openFd(assetPath), outputFile);
						// Without the scan broadcast the copy would not show up in gallery apps or
						// in MediaStore queries.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));

					} catch (IOException e) {
						e.printStackTrace();
						outputFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return imageUri;
	}

	/**
	 * Resolves a file to a MediaStore content Uri by matching its absolute path against the DATA
	 * column and appending the row's _ID. If no row matches and the file exists, it inserts a new
	 * row with just that path and returns the Uri of that row. It returns null when neither
	 * happens. A content Uri is needed because the attach-data chooser hands it to other apps
	 * along with the grant flags.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file) {
		String path = file.getAbsolutePath();

        Cursor c = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[] { Media._ID }, Media.DATA + "=? ",
                new String[] { path }, null);

		Uri imageAttachUri = null;
		if (c != null && c.moveToFirst()) {
			int idx = c.getColumnIndex(Media._ID);
			int id = c.getInt(idx);
	        imageAttachUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		} else {
			if (file.exists()) {
				ContentValues values = new ContentValues();
				values.put(Media.DATA, path);

		        imageAttachUri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		// The cursor is closed on both the found and the insert branch, before returning.
		if (c != null)
			c.close();

		return imageAttachUri;
	}

	private static String uniqueFileName(String path, String name, String extension) {
		String filename = name + extension;

		int idx = 0;
		File file = new File(path, filename);
		while (file.exists()) {
			idx++;
			filename = name + idx + extension;
			file = new File(path, filename);
		}

		return "file://" + path + File.separator + filename;
	}

	/**
	 * Streams the asset into dest in 8 KB chunks until read reports -1. Closing the buffered
	 * output in finally is what flushes the last chunk to disk. Copy and close errors are rethrown
	 * so the caller can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFile, File dest) throws IOException {
		OutputStream output = null;
		InputStream input = null;
		try {
			byte[] buf = new byte[8*1024];
			input = new BufferedInputStream(assetFile.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(dest));

			int read = 0;
			while ((read = input.read(buf)) != -1) {
				output.write(buf, 0, read);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			try {
				if (input != null) 
					input.close();
				
				if (output != null) 
					output.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps an adapter position to "Gallery203030/gallery_0/<name>" using the photo_files array, or
	 * "" when that entry is empty. The adapter draws thumbnails from the photo_index_files array,
	 * so both arrays must list photos in the same order. A position outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getAssetPath(int containerPosition) {
		String assetPath = "";
		String[] imageFiles = getResources().getStringArray(
				R.array.Gallery203030_photo_files);
		if (!"".equals(imageFiles[containerPosition])) {
			assetPath = "Gallery203030/gallery_0/"
					+ imageFiles[containerPosition];
		}
		return assetPath;
	}

	/**
	 * Uses the direct WallpaperManager write only below GINGERBREAD when the helper does not
	 * prefer a chooser; every other case goes through the "Set as" chooser.
	 */
	private void applyWallpaper(int containerPosition) {
		if (wallpaperEnabled == false)
			return;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !LegacyWallpaperHelper.isChooserPreferred()) {
			setImageAsWallpaper(containerPosition);
		} else {
			shareOrSetWallpaper(containerPosition);
		}
	}

	/**
	 * Decodes nothing itself: it streams the raw asset to WallpaperManager. The pending flag is
	 * raised before the write so the WALLPAPER_CHANGED broadcast it causes produces the success
	 * toast.
	 */
	private void setImageAsWallpaper(int containerPosition) {
		String assetPath = getAssetPath(containerPosition);
		if (assetPath != "") {
			try {
				wallpaperPending = true;
				InputStream is = getResources().getAssets().open(assetPath);

				WallpaperManager wm = WallpaperManager.getInstance(this);
				try {
					wm.setStream(is);
				} finally {
					is.close();
				}

				getActivityTitleForAnalytics();

			} catch (IOException e) {
				wallpaperPending = false;

				Toast.makeText(Gallery203030.this,
						R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Copies the photo into the gallery as a "wallpaper" file, resolves its MediaStore Uri and
	 * offers it to any app handling ACTION_ATTACH_DATA through a chooser. Only when no activity
	 * can take the chooser does it fall back, either to the helper's fallback or to the same
	 * direct write as setImageAsWallpaper. Only the direct write raises wallpaperPending, so the
	 * chooser path never shows the success toast here.
	 */
	private void shareOrSetWallpaper(int containerPosition) {
		if (wallpaperEnabled == false)
			return;

		String assetPath = getAssetPath(containerPosition);
		if (assetPath != "") {
			Uri imageUri = copyImageToGallery(containerPosition, true);

			Uri target = findOrInsertMediaUri(this, new File(imageUri.getPath()));
			if (target != null) {
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(target, "image/*");
				intent.putExtra("mimeType", "image/*");
				// Read and write grants let whichever app is picked open the MediaStore Uri.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				Intent choose = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
				// NEW_TASK lets the chooser start in its own task.
				choose.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getActivityTitleForAnalytics();

				try {
					startActivity(choose);
				} catch (ActivityNotFoundException e) {
					if (LegacyWallpaperHelper.hasFallback()) {
						LegacyWallpaperHelper.showFallback(this);
					} else {
						try {
							if (assetPath != "") {
								try {
									wallpaperPending = true;
									InputStream is = getResources().getAssets().open(assetPath);

									WallpaperManager wm = WallpaperManager.getInstance(this);
									try {
										wm.setStream(is);
									} finally {
										is.close();
									}

									getActivityTitleForAnalytics();

								} catch (IOException e1) {
									wallpaperPending = false;

									Toast.makeText(Gallery203030.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException e1) {
						}
					}
				}
			}
		}
	}

    @Override
	public final void openContent(int containerPosition) {
		try {
			Class<?> clazz = Class.forName("com.welrotro.skullwp.Gallery203030_Content");

			Intent detailIntent = new Intent(this, clazz);
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			detailIntent.putExtra("index_position", containerPosition);
			ActivityLauncher.start(this, detailIntent);
            
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery203030_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.canNavigateUp(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		int containerPosition = item.getItemId();
		if (containerPosition != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					permissionRequestCode = 2;
					pendingItemPosition = containerPosition;
					// If the permission is already granted, the wallpaper is applied at once.
					// Otherwise a rationale dialog whose OK button makes the request may come
					// first, or the request is made directly. Either way the request uses code 2
					// so onRequestPermissionsResult can resume.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
						
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String msg = getString(R.string.file_save_permission_request);
			                
			    			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			    				@Override
								public final void onClick(DialogInterface dialog, int which) {
									 switch (which) {
				                        case DialogInterface.BUTTON_POSITIVE:
				                        	ActivityCompat.requestPermissions(Gallery203030.this, 
				                        			new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
				                        			permissionRequestCode);
				                            break;

				                        // Cancel only dismisses the dialog, so no wallpaper is
				                        // applied and the permission stays ungranted.
				                        case DialogInterface.BUTTON_NEGATIVE:
				                            break;
									 }
								}
			    			};
			                    
			    			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(msg);
			    			builder.setPositiveButton(android.R.string.ok, listener);
			    			builder.setNegativeButton(android.R.string.cancel, listener);

			    			builder.create().show();
						} else {
							ActivityCompat.requestPermissions(this, 
		                			new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
		                			2);
						}
						
					} else {
						applyWallpaper(pendingItemPosition);
					}
				}
				handled = true;
				break;

			// Group 2 is consumed with no action; onCreateContextMenu only adds items in groups 1
			// and 3.
			case 2:
				handled = true;
				break;

			case 3:
				if (shareEnabled) {
					Intent shareIntent = getShareIntent(containerPosition);
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;

			}
		}

		// Groups not matched above, and the -1 position, fall through to the base class.
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds an ACTION_SEND chooser whose stream is a content Uri under this app's
	 * FileAssetProvider authority followed by the asset path, so the image is shared straight from
	 * the assets without copying. It returns null when sharing is off or the position has no asset
	 * name, and the caller then starts nothing.
	 */
	private Intent getShareIntent(int containerPosition) {
		Intent shareIntent = null;
		if (shareEnabled == false)
			return shareIntent;

		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");

		// Add data to the intent, the receiving app will decide
		// what to do with it.
		String assetPath = getAssetPath(containerPosition);
		if (assetPath != "") {
			shareIntent
					.putExtra(
							Intent.EXTRA_STREAM,
							Uri.parse("content://com.welrotro.skullwp.provider.FileAssetProvider/"
									+ assetPath));

			shareIntent = Intent.createChooser(shareIntent,
					getString(R.string.share_using));
		} else {
			shareIntent = null;
		}

		return shareIntent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver registered here must be unregistered in onDestroy; the two calls are paired
		// across the activity's lifetime.
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);

		if (sessionId == -1) {
			sessionId = SessionIdProvider.getSessionId(this);
		}

		setToolbarTitle(R.string.Gallery203030_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			// TODO: do not call deprecated method
			Display display = wm.getDefaultDisplay();

			// The thumbnail side is a third of the shorter display edge. On a 1080x1920 display
			// that gives min(360, 640) = 360, with 1080/360 = 3 columns exactly.
			int defaultThumbWidth = Math.min(display.getWidth() / 3,	display.getHeight() / 3);

			thumbnailSize = defaultThumbWidth;
			// Integer division floors, so a width that isn't a whole multiple leaves a gap at the
			// row end.
			columnCount = display.getWidth() / thumbnailSize;

			// this ensures rows are filled edge to edge
			if (columnCount < (double) display.getWidth() / thumbnailSize) {
				columnCount++;
				thumbnailSize = (display.getWidth() / columnCount);
			}

			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
			case 1:
				layoutManager = new GridLayoutManager(this, columnCount);
				break;

			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;

			default:
				layoutManager = new LinearLayoutManager(this);
			}
			recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoIndexAdapter(this, thumbnailSize, this);

			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			recyclerView.setAdapter(adapter);
		}

		// The ad banner is requested here and again from onDelayedAdLoad, into the same container.
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdBannerLoader.load(this, adLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdBannerLoader.load(this, adLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				applyWallpaper(pendingItemPosition);
			}
			break;
			
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Receives every wallpaper change while the activity is alive, from any source. It toasts only
	 * when this activity raised wallpaperPending, then clears the flag so each direct write yields
	 * at most one toast.
	 */
	final class WallpaperChangedReceiver extends BroadcastReceiver {
		private WallpaperChangedReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending == true) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();

				wallpaperPending = false;
			}
		}
	}

	@Override
	protected void setContentView() {
		setContentView (R.layout.photo_index_main);
	}

    /**
     * Static, so it keeps no reference to the activity apart from the listener it is given. Its
     * item count is the length of the photo_index_files array, and each thumbnail is requested
     * from ImageCache keyed by its asset path.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {
        String[] photoFiles;

        /**
         * Turns a tap into openContent(position) and a long press into the wallpaper/share context
         * menu. The menu listener is attached only when at least one of those two actions is
         * enabled.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            
            private PhotoSelectionListener clickListener;

			public ThumbnailHolder(View itemView, int width, PhotoSelectionListener listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                	itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Width and height are both the computed thumbnail side, so every cell is
                    // square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.openContent(position);
                }
            }

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {

				// The position becomes each menu item's id, which is how onContextItemSelected
				// knows which photo was pressed.
				int position = getAdapterPosition();

				
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				// Group ids 1 and 3 are the action codes that onContextItemSelected switches on.
				if (wallpaperEnabled)
					menu.add(1, position, 0,
							R.string.photo_context_menu_wallpaper);
				if (shareEnabled)
					menu.add(3, position, 0, R.string.photo_context_menu_share);
			}
        }

        private final LayoutInflater inflater;

        private int thumbnailWidth;

        int itemsArrayRes = R.array.Gallery203030_photo_index_files;

        Resources resources;

        private PhotoSelectionListener listener;

		private ImageCache imageCache = null;

		/**
		 * Holds Photo references and back reference to containing Activity.
		 */
		public PhotoIndexAdapter(Context context, int thumbWidth, PhotoSelectionListener selectionListener) {
			super();

			inflater = LayoutInflater.from(context);
			this.imageCache = ImageCache.getInstance(context);

			resources = context.getResources();
			photoFiles = resources.getStringArray(itemsArrayRes);

			thumbnailWidth = thumbWidth;

			listener = selectionListener;
		}

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
            ThumbnailHolder holder = (ThumbnailHolder) itemHolder;
            
            if (holder != null && holder.thumbnail != null) {
				final String imagePath = "Gallery203030/gallery_0/" + photoFiles[position];
				ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, imagePath);
				
				holder.thumbnail.setTag(imagePath);
				BitmapDrawable drawable = imageCache.getDrawable(imagePath, callback);

				if (drawable != null) {
					holder.thumbnail.setImageDrawable(drawable);
					holder.thumbnail.setTag(null);
				}
            }
        }

        @Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View layout = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(layout,thumbnailWidth,listener);
        }
    }

}
