/*
 * Drives the app's photo step under Robolectric, from the publish button through the camera, an
 * album pick, the filter row and the crop that "Next" saves. Before each test, setUp fakes two
 * cameras and a mounted card and then signs a user in. Helpers paint band-coloured bitmaps, write
 * them as JPEGs on the card, answer the album request, and read what the screen shows. Most tests
 * reach the camera screen through publish(), and next() follows "Next" to the recording screen and
 * decodes the JPEG it received. The filter test builds the activity without setup and runs its
 * filter array directly on small bitmaps.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.gpfilter.Image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo step of publishing: camera, album, filters, crop band. */
@RunWith(RobolectricTestRunner.class)
public class UGCTakePhotoTest {

	/**
	 * Used only to read the filter labels that the row is expected to show.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Cameras and storage are registered before any activity is built, because the camera
		// screen opens camera 0 while it is set up.
		device();
		// Each test runs as a newly created, signed-in user before MainActivity is built.
		TestSupport.signIn(RuntimeEnvironment.getApplication(), TestSupport.newUser("photo"));
	}

	static void device() {
		// The device: a back camera (id 0), a front camera (id 1), and a mounted card with room.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Ids 0 and 1 are the values the tests later read back through getLastOpenedCameraId to
		// tell which camera is open.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the card's directory block figures, so that a free-space query on it has values to
		// read.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
	}

	/** MainActivity's publish button opens the camera screen. */
	static ActivityController<UGCTakePhotoActivity> publish() {
		// setup() takes MainActivity through its whole lifecycle, so the publish tab is laid out
		// and can be clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_publish).performClick();
		// The camera screen is built from the intent that MainActivity started, so it receives
		// exactly the extras that the publish button sent.
		return Robolectric.buildActivity(UGCTakePhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** A picture of equal horizontal bands, top to bottom in the given colours. */
	static Bitmap bands(int width, int height, int... colors) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Integer division maps each row to a colour index. With height 600 and three
				// colours, rows 0 to 199 give index 0, 200 to 399 give 1, and 400 to 599 give 2.
				// The index stays below colors.length because y < height, but at least one colour
				// is needed.
				bitmap.setPixel(x, y, colors[y * colors.length / height]);
			}
		}
		return bitmap;
	}

	private static byte[] jpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 95 is lossy, so the tests compare dominant channels or allow a small
		// margin rather than matching exact colours.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	static String writePicture(String dir, String name, Bitmap bitmap) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
		// Creates the folder so that the stream can open; if the folder already exists, this call
		// does nothing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg(bitmap));
		}
		// Returns the absolute path, the form the album hands back under
		// "selected_local_image_path".
		return file.getPath();
	}

	/** The album's answer to the camera screen: result 16 with the chosen path. */
	static void chooseFromAlbum(UGCTakePhotoActivity photo, String path) {
		// The click must come first so that there is a started intent for the result to answer.
		photo.findViewById(R.id.take_picture_from_album_btn).performClick();
		Intent album = shadowOf(photo).getNextStartedActivity();
		shadowOf(photo).receiveResult(album, 16, new Intent().putExtra("selected_local_image_path", path));
		// Runs any work that the result posted to the main looper before the caller reads the
		// views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap shown(ImageView view) {
		// Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** The colour channel that dominates a pixel: 'r', 'g', 'b'. */
	private static char dominant(int pixel) {
		int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
		// The comparisons are strict, so ties fall through. Pure grey (100, 100, 100) gives 'b',
		// and (0, 200, 200) also gives 'b'.
		return r > g && r > b ? 'r' : g > b ? 'g' : 'b';
	}

	/** "Next": the saved JPEG, after checking that the recording step opens with it. */
	static Bitmap next(UGCTakePhotoActivity photo) {
		photo.findViewById(R.id.ugc_picture_option_next_step).performClick();
		// getNextStartedActivity removes the intent from the record, so next() can be called again
		// after another click.
		Intent record = shadowOf(photo).getNextStartedActivity();
		assertEquals(UGCSoundRecordActivity.class.getName(), record.getComponent().getClassName());
		// decodeFile returns null for a missing or unreadable file, and the assertion that follows
		// catches that case.
		Bitmap saved = BitmapFactory.decodeFile(record.getStringExtra("photoPath"));
		assertNotNull(saved);
		return saved;
	}

	@Test
	public void takePhotoWithFlashFocusAndBothCameras() {
		ActivityController<UGCTakePhotoActivity> controller = publish();
		UGCTakePhotoActivity photo = controller.get();
		// Setup alone must start the preview on the back camera.
		assertTrue(shadowOf(photo.camera).isPreviewing());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// 4:3, at least the screen's width (320), width nearest 320 * 4 / 3
		assertEquals(320, photo.camera.getParameters().getPictureSize().width);

		ImageView flash = (ImageView) photo.findViewById(R.id.frash_light_switch);
		String[] modes = { Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO };
		int[] icons = { R.drawable.flash_light_open, R.drawable.flash_light_close, R.drawable.flash_light_auto };
		// Three clicks step the flash through on, off and auto in that order, and each click also
		// swaps the icon, which is checked through the drawable's resource id.
		for (int i = 0; i < modes.length; i++) {
			flash.performClick();
			assertEquals(modes[i], photo.camera.getParameters().getFlashMode());
			assertEquals(icons[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
		}

		long now = SystemClock.uptimeMillis();
		// A single down event at (160, 200) on the window is enough to ask the camera to
		// autofocus.
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 200, 0));
		assertTrue(shadowOf(photo.camera).hasRequestedAutoFocus());

		// The old camera is kept because the switch replaces photo.camera, and the test then
		// checks that the old one was released.
		Camera backCamera = photo.camera;
		photo.findViewById(R.id.camera_switch).performClick();
		assertTrue(shadowOf(backCamera).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// away to the album and back without a picture: the front camera is opened again, and the
		// switch still goes back to the back camera
		controller.pause();
		photo.findViewById(R.id.take_picture_from_album_btn).performClick();
		// Result code 1 with no data stands for returning from the album without choosing a
		// picture.
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), 1, null);
		controller.resume();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		photo.findViewById(R.id.camera_switch).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		// The shutter; Robolectric's camera hands over no JPEG, so the test gives the sensor's
		// landscape picture through the same callback.
		photo.findViewById(R.id.take_picture_control_iv).performClick();
		// Holds the camera that took the picture, so the test can check that it was released after
		// the picture arrived.
		Camera camera = photo.camera;
		// A 400x300 landscape JPEG, red over blue, as the sensor would deliver it.
		photo.onPictureTaken(jpeg(bands(400, 300, Color.RED, Color.BLUE)), camera);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(shadowOf(camera).isReleased());
		assertEquals(View.GONE, photo.findViewById(R.id.ugc_take_picture_part).getVisibility());
		assertEquals(View.VISIBLE, photo.findViewById(R.id.ugc_picture_option_part).getVisibility());
		assertEquals(View.VISIBLE, photo.findViewById(R.id.portrait_image_option_layout).getVisibility());
		Bitmap upright = shown((ImageView) photo.findViewById(R.id.portrait_ugc_select_image));
		// Width and height are swapped to 300x400, so the screen turned the landscape shot upright
		// and chose the portrait layout.
		assertEquals(300, upright.getWidth());
		assertEquals(400, upright.getHeight());
	}

	@Test
	public void pickFromAlbumFoldersGridAndGonePicture() throws Exception {
		UGCTakePhotoActivity photo = publish().get();
		String newest = writePicture("DCIM/Camera", "b.jpg", bands(400, 300, Color.GREEN));
		String shot = writePicture("Pictures/Screenshots", "s.jpg", bands(300, 400, Color.RED));
		// This path is never written, so the media store lists a file that does not exist.
		String gone = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/gone.jpg").getPath();
		String oldest = writePicture("DCIM/Camera", "a.jpg", bands(400, 300, Color.BLUE));
		// the media store holds them, newest first as the album's query asks
		Robolectric.setupContentProvider(TestSupport.MediaStore.class, "media");
		// The provider answers in this order: newest, screenshot, missing, oldest.
		TestSupport.MediaStore.paths = new String[] { newest, shot, gone, oldest };

		photo.findViewById(R.id.take_picture_from_album_btn).performClick();
		Intent albumIntent = shadowOf(photo).getNextStartedActivity();
		LocalPictureListActivity album = Robolectric.buildActivity(LocalPictureListActivity.class, albumIntent).setup().get();
		ListView folders = (ListView) album.findViewById(R.id.local_picture_folder_list);
		// Two folders result: Camera holds newest, missing and oldest, three entries counting the
		// missing file, and Screenshots holds one.
		assertEquals(2, folders.getAdapter().getCount());
		String[][] rows = { { "Camera", "3张" }, { "Screenshots", "1张" } };
		for (int i = 0; i < rows.length; i++) {
			View row = folders.getAdapter().getView(i, null, folders);
			// Each row is drawn fresh through the adapter and read as text, name first and count
			// second.
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.local_picture_folder_name)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.local_picture_folder_count)).getText().toString());
		}

		folders.performItemClick(null, 0, 0);
		Intent gridIntent = shadowOf(album).getNextStartedActivity();
		// The grid receives the Camera folder's paths in the media store's order, with the missing
		// file still included.
		assertEquals(Arrays.asList(newest, gone, oldest), gridIntent.getStringArrayListExtra("data"));
		ShowLocalPictureActivity grid = Robolectric.buildActivity(ShowLocalPictureActivity.class, gridIntent).setup().get();
		AdapterView<?> pictures = (AdapterView<?>) grid.findViewById(R.id.child_image_grid);
		// Position 1 is the missing file, so a toast is shown and the grid stays open.
		pictures.performItemClick(null, 1, 1);
		assertEquals("图片已失效", ShadowToast.getTextOfLatestToast());
		assertFalse(grid.isFinishing());
		// Position 2 is the oldest, blue picture, and choosing it finishes the grid with result
		// 16.
		pictures.performItemClick(null, 2, 2);
		assertTrue(grid.isFinishing());
		assertEquals(16, shadowOf(grid).getResultCode());

		// Robolectric does not pass results back along the chain, so each one is delivered by
		// hand: first to the album, which finishes, and then to the camera screen.
		shadowOf(album).receiveResult(gridIntent, 16, shadowOf(grid).getResultIntent());
		assertTrue(album.isFinishing());
		shadowOf(photo).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, photo.findViewById(R.id.ugc_picture_option_part).getVisibility());
		assertEquals(View.VISIBLE, photo.findViewById(R.id.landscope_image_option_layout).getVisibility());
		Bitmap picked = shown((ImageView) photo.findViewById(R.id.ugc_select_image));
		assertEquals(400, picked.getWidth());
		// The middle pixel is blue, so the oldest file was the one loaded, not the green newest
		// one.
		assertEquals('b', dominant(picked.getPixel(200, 150)));
	}

	@Test
	public void editAppliesTheTappedFilterAndNextSavesIt() throws Exception {
		UGCTakePhotoActivity photo = publish().get();
		chooseFromAlbum(photo, writePicture("DCIM", "red.jpg", bands(300, 400, Color.RED)));

		ViewGroup row = (ViewGroup) photo.findViewById(R.id.image_filter_layout);
		// Fourteen cells, the same indices 0 to 13 that the filter test calls on photo.filters.
		assertEquals(14, row.getChildCount());
		// Child 2 of each cell is its label; cell 0 reads as the normal filter and cell 7 as
		// inkwell.
		assertEquals(context.getString(R.string.text_filter_normal), ((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(2)).getText());
		assertEquals(context.getString(R.string.text_filter_inkwell), ((TextView) ((ViewGroup) row.getChildAt(7)).getChildAt(2)).getText());

		ImageView image = (ImageView) photo.findViewById(R.id.portrait_ugc_select_image);
		Bitmap original = shown(image);
		row.getChildAt(7).performClick();
		// Child 1 of the tapped cell becomes visible to mark the choice.
		assertEquals(View.VISIBLE, ((ViewGroup) row.getChildAt(7)).getChildAt(1).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// After 300 ms of looper time, the test polls until the view holds a different bitmap
		// object, meaning the filtered image has arrived.
		TestSupport.waitFor(() -> shown(image) != original);
		int grey = shown(image).getPixel(150, 200);
		// Equal red, green and blue means the pure red picture became grey.
		assertEquals(Color.red(grey), Color.green(grey));
		assertEquals(Color.red(grey), Color.blue(grey));

		row.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Choosing the normal filter puts the original bitmap back.
		assertEquals(original, shown(image));

		row.getChildAt(7).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TestSupport.waitFor(() -> shown(image) != original);
		int saved = next(photo).getPixel(150, 100);
		// Red and blue only need to be close, because the saved file is a JPEG.
		assertTrue(Math.abs(Color.red(saved) - Color.blue(saved)) < 8);
	}

	/** Filter i of the screen's row on a picture of one colour, or of the given picture. */
	private static int[] filtered(UGCTakePhotoActivity photo, int index, Bitmap picture, int x, int y) {
		Image image = photo.filters[index].process(new Image(picture));
		// Copies the processed pixels back before getImage is read; without this step, the bitmap
		// would not hold the filter's output.
		image.copyPixelsFromBuffer();
		int pixel = image.getImage().getPixel(x, y);
		return new int[] { Color.red(pixel), Color.green(pixel), Color.blue(pixel) };
	}

	private static Bitmap plain(int color) {
		return bands(20, 20, color);
	}

	@Test
	public void eachFilterChangesKnownPixels() {
		// The activity is built without setup, so the filters array must already exist once the
		// activity is constructed.
		UGCTakePhotoActivity photo = Robolectric.buildActivity(UGCTakePhotoActivity.class).get();
		int grey = Color.rgb(100, 100, 100);
		// 1 video: one channel doubled in turn, staggered by a column every two rows
		assertArrayEquals(new int[] { 200, 100, 100 }, filtered(photo, 1, plain(grey), 0, 0));
		assertArrayEquals(new int[] { 100, 200, 100 }, filtered(photo, 1, plain(grey), 1, 0));
		// (0,0) doubles red, (1,0) doubles green, and two rows down (0,2) doubles green again,
		// because the pattern has moved one column.
		assertArrayEquals(new int[] { 100, 200, 100 }, filtered(photo, 1, plain(grey), 0, 2));
		// 2 Cb split at 0.3: grey loses its blue, blue keeps it
		assertEquals(0, filtered(photo, 2, plain(grey), 5, 5)[2]);
		assertEquals(255, filtered(photo, 2, plain(Color.BLUE), 5, 5)[2]);
		// 3, 4 hue turned by 60 and 200 degrees
		assertArrayEquals(new int[] { 255, 255, 0 }, filtered(photo, 3, plain(Color.RED), 5, 5));
		// Hue 200 lies in the 180 to 240 sector with f = 20/60 = 1/3, which gives R 0, G 255 × (1
		// − 1/3) = 170 and B 255.
		assertArrayEquals(new int[] { 0, 170, 255 }, filtered(photo, 4, plain(Color.RED), 5, 5));
		// 5, 6 coloured border: the centre kept, the corner cyan or red
		assertArrayEquals(new int[] { 100, 100, 100 }, filtered(photo, 5, plain(grey), 10, 10));
		// On a 20x20 picture, the centre (10,10) keeps its grey, while corners (0,0) and (19,19)
		// take filter 5's cyan and filter 6's red.
		assertArrayEquals(new int[] { 0, 255, 255 }, filtered(photo, 5, plain(grey), 0, 0));
		assertArrayEquals(new int[] { 255, 0, 0 }, filtered(photo, 6, plain(grey), 19, 19));
		// 7 black and white
		assertArrayEquals(new int[] { 76, 76, 76 }, filtered(photo, 7, plain(Color.RED), 5, 5));
		// 8 edges: flat is black, the border between black and white is bright
		Bitmap halves = bands(20, 20, Color.BLACK, Color.WHITE);
		assertArrayEquals(new int[] { 0, 0, 0 }, filtered(photo, 8, halves, 5, 2));
		// Rows 0 to 9 are black and rows 10 to 19 white, so (5,2) is flat and (5,10) is the first
		// white row at the edge.
		assertArrayEquals(new int[] { 255, 255, 255 }, filtered(photo, 8, halves, 5, 10));
		// 9 noise: grey stays grey, moved by up to a fifth, not everywhere the same
		int[] a = filtered(photo, 9, plain(grey), 5, 5);
		// 51 is a fifth of 255.
		assertTrue(a[0] == a[1] && a[1] == a[2] && Math.abs(a[0] - 100) <= 51);
		boolean varies = false;
		for (int x = 0; x < 20; x++) {
			// Each call filters a fresh bitmap, so this checks that row 0 is not uniform after the
			// filter, with at least one of the 20 columns differing.
			varies |= filtered(photo, 9, plain(grey), x, 0)[0] != a[0];
		}
		assertTrue(varies);
		// 10 mist: a near pixel's colour, 30% towards white
		assertArrayEquals(new int[] { 146, 146, 146 }, filtered(photo, 10, plain(grey), 5, 5));
		// 11 fisheye: a white centre grows, a corner outside the circle stays
		Bitmap dot = plain(Color.BLACK);
		for (int y = 8; y < 12; y++) {
			for (int x = 8; x < 12; x++) {
				dot.setPixel(x, y, Color.WHITE);
			}
		}
		// The white square covers 8 to 11 in both axes, so white at (13,10) means it spread
		// outward.
		assertArrayEquals(new int[] { 255, 255, 255 }, filtered(photo, 11, dot, 13, 10));
		assertArrayEquals(new int[] { 0, 0, 0 }, filtered(photo, 11, dot, 0, 0));
		// 12 five levels a channel
		assertArrayEquals(new int[] { 127, 191, 0 }, filtered(photo, 12, plain(Color.rgb(100, 200, 20)), 5, 5));
		// 13 rainbow from red at the top left, 30% over the picture
		assertArrayEquals(new int[] { 76, 0, 0 }, filtered(photo, 13, plain(Color.BLACK), 0, 0));
	}

	@Test
	public void cropBandFollowsTheScrollAndStaysInThePicture() throws Exception {
		UGCTakePhotoActivity photo = publish().get();
		// portrait 300x600 shown 320x640 under a 240 px band: 225 rows from the scroll's row
		chooseFromAlbum(photo, writePicture("DCIM", "tall.jpg", bands(300, 600, Color.RED, Color.GREEN, Color.BLUE)));
		Bitmap top = next(photo);
		assertEquals(300, top.getWidth());
		// The band is 240 shown pixels at a scale of 320/300, so it covers 240 × 300 / 320 = 225
		// picture rows.
		assertEquals(225, top.getHeight());
		assertEquals('r', dominant(top.getPixel(150, 10)));
		assertEquals('g', dominant(top.getPixel(150, 215)));
		((ScrollView) photo.findViewById(R.id.portrait_image_scroll_view)).scrollTo(0, 400);
		// A scroll of 400 shown pixels maps to row 375, so the crop covers rows 375 to 599: row 10
		// of the crop is row 385 (green) and row 200 is row 575 (blue).
		Bitmap bottom = next(photo);
		assertEquals(225, bottom.getHeight());
		assertEquals('g', dominant(bottom.getPixel(150, 10)));
		assertEquals('b', dominant(bottom.getPixel(150, 200)));

		// landscape 400x300 shown 320x240 under a 160 + 6 px band, scrolled to the end: the band
		// is moved up to end on the last row
		photo.findViewById(R.id.repart_picture_again).performClick();
		// Retaking opens a dialog, and the test presses its cancel button before picking again.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_reminder_cancel).performClick();
		chooseFromAlbum(photo, writePicture("DCIM", "wide.jpg", bands(400, 300, Color.RED, Color.GREEN, Color.BLUE)));
		((ScrollView) photo.findViewById(R.id.landscope_image_scroll_view)).scrollTo(0, 80);
		Bitmap end = next(photo);
		assertEquals(400, end.getWidth());
		// At a scale of 0.8, the 166 shown pixels cover 207 rows and the scroll of 80 starts at
		// row 100. Because 100 + 207 runs past row 300, the crop moves up to rows 93 to 299.
		assertEquals(207, end.getHeight());
		assertEquals('r', dominant(end.getPixel(200, 2)));
		// Crop row 2 is picture row 95 (red) and crop row 204 is picture row 297 (blue).
		assertEquals('b', dominant(end.getPixel(200, 204)));
	}
}
