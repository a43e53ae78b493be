/*
 * Drives the gallery through Robolectric with native graphics. It checks the layout, image
 * loading, the detail screen, the long-press menu, the wallpaper and share paths and the
 * permission flow. Each test builds its screen through start(), and choose() and
 * clickOnLatestRationale idle the main looper after each click so posted work runs.
 * MediaStoreStandIn serves the media store authority, FirstPhotoMissing blanks a resource entry
 * and UnwritableWallpaper makes the wallpaper write fail.
 */
package com.welrotro.skullwp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery203030Test {
	/**
	 * Every photo and thumbnail asset sits under this folder, and assetBytes prepends it.
	 */
	private static final String FOLDER = "Gallery203030/gallery_0/";
	/**
	 * Positions in the long-press menu's list, passed to performItemClick.
	 */
	private static final int WALLPAPER = 0, SHARE = 1;
	private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private final Application app = RuntimeEnvironment.getApplication();
	private final String[] photos = app.getResources().getStringArray(R.array.Gallery203030_photo_files);
	/**
	 * The public pictures folder where the test expects set-as-wallpaper copies.
	 */
	private final File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Skull & Skeleton Wallpapers");

	@Before
	public void provideTheDevicesMediaStore() {
		// Registered before each test so the gallery's media store query and insert reach
		// MediaStoreStandIn, whose ids start again at 1 each time; assertSetAs relies on this.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@Test
	public void launchShowsTheTitledGridWithOneSquareCellPerThumbnail() {
		Gallery203030 gallery = start(Gallery203030.class);
		assertEquals(app.getString(R.string.Gallery203030_activity_title), ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle());
		// Masking with DISPLAY_HOME_AS_UP reads that one flag, and 0 means the gallery shows no Up
		// arrow.
		assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

		RecyclerView grid = gallery.findViewById(R.id.recycler);
		// 320 px across: a third is 106, which leaves a gap, so four columns of 80.
		assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		// getChildCount counts only cells that have been laid out, so this holds only while every
		// thumbnail fits on the test screen.
		assertEquals(app.getResources().getStringArray(R.array.Gallery203030_photo_index_files).length, grid.getChildCount());
		View thumbnail = grid.getChildAt(0).findViewById(R.id.thumbnail);
		assertEquals(80, thumbnail.getWidth());
		assertEquals(80, thumbnail.getHeight());
		Rect bounds = new Rect();
		grid.getDecoratedBoundsWithMargins(grid.getChildAt(0), bounds);
		// Decorated width minus cell width is the left plus right offset, 2 + 2 = 4 px.
		assertEquals(4, bounds.width() - grid.getChildAt(0).getWidth());
		// Nothing is added to the ad slot, because AdBannerLoader.load adds nothing.
		assertEquals(0, ((LinearLayout) gallery.findViewById(R.id.contentAdLayout)).getChildCount());
	}

	@Test
	public void eachCellShowsItsThumbnail() throws Exception {
		RecyclerView grid = start(Gallery203030.class).findViewById(R.id.recycler);
		String[] thumbnails = app.getResources().getStringArray(R.array.Gallery203030_photo_index_files);
		for (int i = 0; i < thumbnails.length; i++) {
			// assertShows polls, because each thumbnail is decoded on ImageCache's worker thread.
			assertShows(grid.getChildAt(i).findViewById(R.id.thumbnail), thumbnails[i]);
		}
	}

	@Test
	public void aLoadedImageSkipsAViewRecycledForAnotherPath() {
		ImageView view = new ImageView(app);
		view.setTag(FOLDER + "thumb_2.jpg");
		// A drawable with a null bitmap is enough here, because the tag mismatch means it is never
		// set.
		new ImageLoadCallback(view, FOLDER + "thumb_1.jpg").onImageLoaded(new BitmapDrawable(app.getResources(), (android.graphics.Bitmap) null));
		assertNull(view.getDrawable());
	}

	@Test
	public void tappingACellOpensItsFullPhoto() throws Exception {
		((RecyclerView) start(Gallery203030.class).findViewById(R.id.recycler)).getChildAt(1).performClick();
		// getNextStartedActivity removes the intent it returns, so a later call gives the next
		// intent or null.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Gallery203030_Content.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("index_position", -1));

		// The captured intent is replayed to build the detail screen, so the path read from its
		// extra is checked: photos[1] for cell 1.
		assertShows(Robolectric.buildActivity(Gallery203030_Content.class, opened).setup().get().findViewById(R.id.image), photos[1]);
	}

	@Test
	public void longPressOffersWallpaperAndShareForThatCell() {
		((RecyclerView) start(Gallery203030.class).findViewById(R.id.recycler)).getChildAt(2).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
		ListAdapter items = menu.getListView().getAdapter();
		assertEquals(2, items.getCount());
		assertItem((MenuItem) items.getItem(WALLPAPER), 1, R.string.photo_context_menu_wallpaper);
		assertItem((MenuItem) items.getItem(SHARE), 3, R.string.photo_context_menu_share);
	}

	@Test
	public void setAsWallpaperCopiesThePhotoAndOffersItsMediaUri() throws Exception {
		// Granted first, so no permission request comes between the choice and the copy.
		shadowOf(app).grantPermissions(STORAGE);
		Gallery203030 gallery = start(Gallery203030.class);
		choose(gallery, 0, WALLPAPER);
		File copy = new File(pictures, "wallpaper.jpg");
		// The copy holds exactly the asset's bytes, not a re-encoded bitmap.
		assertArrayEquals(assetBytes(photos[0]), Files.readAllBytes(copy.toPath()));
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertEquals(copy.getPath(), scan.getData().getPath());
		// The first insert into MediaStoreStandIn gets id 1, so the attach uri ends in 1.
		assertSetAs(1);

		// The next copy takes the next free name and a row of its own.
		choose(gallery, 1, WALLPAPER);
		// wallpaper.jpg exists, so the second copy is named wallpaper1.jpg. Its new path finds no
		// row in the _data query and is inserted as id 2.
		assertArrayEquals(assetBytes(photos[1]), Files.readAllBytes(new File(pictures, "wallpaper1.jpg").toPath()));
		assertSetAs(2);
	}

	@Test
	public void withoutThePermissionOnlyAGrantAppliesTheChosenPhoto() {
		Gallery203030 gallery = start(Gallery203030.class);
		choose(gallery, 1, WALLPAPER);
		ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
		// Request code 2 ties the later onRequestPermissionsResult calls to this choice.
		assertEquals(2, request.requestCode);
		assertArrayEquals(STORAGE, request.requestedPermissions);
		// Robolectric records the permission request as a started activity, and removing it here
		// keeps it out of the null check below.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

		// Neither a denial nor an empty result may start anything.
		gallery.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
		gallery.onRequestPermissionsResult(2, STORAGE, new int[0]);
		assertNull(shadowOf(app).getNextStartedActivity());

		// The grant is made before the result arrives so the copy can be written, and the photo
		// chosen earlier, cell 1, is the one applied.
		shadowOf(app).grantPermissions(STORAGE);
		gallery.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
		assertSetAs(1);
		assertTrue(new File(pictures, "wallpaper.jpg").exists());
	}

	@Test
	public void theRationaleAsksOnlyOnOk() {
		// With a rationale due, choosing wallpaper shows a message dialog instead of requesting
		// the permission at once.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		Gallery203030 gallery = start(Gallery203030.class);
		choose(gallery, 0, WALLPAPER);
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(app.getString(R.string.file_save_permission_request), message.getText().toString());
		// The negative button closes the dialog without any request.
		clickOnLatestRationale(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(gallery).getLastRequestedPermission());

		choose(gallery, 0, WALLPAPER);
		clickOnLatestRationale(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
	}

	@Test
	public void withNoAppToSetItThePhotoBecomesTheWallpaperAndItsChangeIsToastedOnce() throws Exception {
		setWallpaperWithNoAppToTakeIt(2);
		byte[] photo = assetBytes(photos[2]);
		// The system wallpaper's bitmap must equal the decoded asset for cell 2.
		assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)
				.sameAs(BitmapFactory.decodeByteArray(photo, 0, photo.length)));
		assertToastsAfterTheChange(R.string.wallpaper_set_successfully);
	}

	/**
	 * UnwritableWallpaper replaces setStream, so writing the wallpaper throws an IOException.
	 */
	@Test
	@Config(shadows = UnwritableWallpaper.class)
	public void aWallpaperThatCannotBeWrittenIsToastedAsAFailure() {
		setWallpaperWithNoAppToTakeIt(0);
		assertToastsAfterTheChange(R.string.failed_to_set_wallpaper);
	}

	@Test
	public void shareOffersTheAssetThroughTheAppsProvider() throws Exception {
		choose(start(Gallery203030.class), 1, SHARE);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(app.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The uri is the provider's authority followed by the asset path, and
		// FileAssetProvider.openAssetFile strips the path's first slash.
		assertEquals("content://com.welrotro.skullwp.provider.FileAssetProvider/" + FOLDER + photos[1], stream.toString());
		// Reading through the resolver goes through openAssetFile, so equal bytes show the
		// provider resolves the path.
		try (InputStream in = app.getContentResolver().openInputStream(stream)) {
			assertArrayEquals(assetBytes(photos[1]), in.readAllBytes());
		}
	}

	@Test
	public void anEmptyPhotoEntryGivesNoWallpaperAndNoShare() {
		shadowOf(app).grantPermissions(STORAGE);
		// FirstPhotoMissing blanks entry 0, so cell 0 has an empty photo name.
		Gallery203030 gallery = start(FirstPhotoMissing.class);
		choose(gallery, 0, WALLPAPER);
		choose(gallery, 0, SHARE);
		// Neither choice starts anything: no set-as chooser and no share chooser.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(new File(pictures, "wallpaper.jpg").exists());
	}

	/** The gallery with an empty first entry in Gallery203030_photo_files. */
	public static class FirstPhotoMissing extends Gallery203030 {
		private Resources resources;

		@Override
		public Resources getResources() {
			if (resources == null) {
				Resources real = super.getResources();
				// Built once and kept, so every getStringArray call on this screen goes through
				// the override.
				resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					@Override
					public String[] getStringArray(int id) {
						String[] array = super.getStringArray(id);
						if (id == R.array.Gallery203030_photo_files) {
							array[0] = new String("");
						}
						return array;
					}
				};
			}
			return resources;
		}
	}

	/** The device's wallpaper service failing to store the image. */
	@Implements(WallpaperManager.class)
	public static class UnwritableWallpaper extends ShadowWallpaperManager {
		@Implementation
		@Override
		protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
			// Goes through fail() so that a checked IOException can leave a method that declares
			// none.
			return UnwritableWallpaper.<RuntimeException>fail(new IOException("no space left"));
		}

		@SuppressWarnings("unchecked")
		private static <E extends Throwable> int fail(Throwable e) throws E {
			throw (E) e;
		}
	}

	private static <T extends AndromoActivity> T start(Class<T> screen) {
		// setup() takes the activity through create, start, resume and visible, so the grid is
		// laid out.
		T activity = Robolectric.buildActivity(screen).setup().get();
		// Idling runs posted work, such as ImageCache results, before the test reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void choose(Gallery203030 gallery, int cell, int item) {
		((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(cell).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
		// Runs what the item click posted, such as the scan broadcast or the chooser start.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickOnLatestRationale(int button) {
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setWallpaperWithNoAppToTakeIt(int cell) {
		shadowOf(app).grantPermissions(STORAGE);
		// checkActivities(true) makes startActivity throw for an intent no activity matches, so
		// the set-as chooser finds no taker.
		shadowOf(app).checkActivities(true);
		choose(start(Gallery203030.class), cell, WALLPAPER);
	}

	/** The toast shows once: the change broadcast after it is not this screen's. */
	private void assertToastsAfterTheChange(int message) {
		// Each round sends a change broadcast. The count must be 1 after both rounds, so only one
		// toast is ever shown.
		for (int i = 0; i < 2; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
			assertEquals(1, ShadowToast.shownToastCount());
		}
	}

	private void assertItem(MenuItem item, int group, int title) {
		assertEquals(group, item.getGroupId());
		// Both menu items have id 2, so only the group, 1 for wallpaper and 3 for share, and the
		// title tell them apart.
		assertEquals(2, item.getItemId());
		assertEquals(app.getString(title), item.getTitle().toString());
	}

	private void assertSetAs(int mediaId) {
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(app.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// The attach intent carries the media store row's uri: EXTERNAL_CONTENT_URI followed by
		// the id, such as 1 for the first insert.
		assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + mediaId), attach.getData());
	}

	private void assertShows(ImageView view, String file) throws Exception {
		// Polls up to 500 times at 10 ms, about 5 s. It sleeps so the decoder thread can finish,
		// then idles so its posted result is applied.
		for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		byte[] asset = assetBytes(file);
		// sameAs compares size, config and pixels, so the shown image must decode to the same
		// bitmap as the asset.
		assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeByteArray(asset, 0, asset.length)));
	}

	private byte[] assetBytes(String file) throws IOException {
		return app.getAssets().open(FOLDER + file).readAllBytes();
	}
}
