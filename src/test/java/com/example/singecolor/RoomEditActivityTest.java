/*
 * Exercises RoomEditActivity under Robolectric, entering it from the main screen's add cell or
 * from the edit mode's choose dialog. It drives the picture strip by swipes, the gallery and
 * camera pickers, and the ScreenshotActivity crop screen. Results are checked after
 * resetRoomManage clears the singleton's private instance field by reflection, so the next
 * getInstance loads the rooms anew. Gallery answers picked images' DATA column from a static
 * field, so a test sets Gallery.data before creating the provider. setUp resets the singleton,
 * marks every room configured and sets targetSdkVersion before any screen is built.
 */
package com.example.singecolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.info.RoomInfo;
import com.example.singecolor.util.Constans;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RoomEditActivityTest {

	/** Test gallery provider: answers the DATA column with {@link #data} (null: no file path). */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so that the provider instance Robolectric creates sees the value the test set
		 * beforehand.
		 */
		static String data;
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row with one value. MatrixCursor.addRow rejects an array whose length differs
			// from the column count, so a query must ask for exactly one column.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {data});
			return cursor;
		}
		public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Writes are not supported: insert gives null, and delete and update report 0 rows.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Its authority matches the "gallery" name the provider is created under, and the same URI is
	 * registered with an input stream for the copy path.
	 */
	private static final Uri PICKED = Uri.parse("content://gallery/1");
	/**
	 * Kept so a test can resume the main screen after saving and check its grid.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		// Reset before rooms() is called, so setUp edits freshly loaded rooms rather than ones
		// left by an earlier test.
		resetRoomManage();
		// the manifest's targetSdkVersion, which Robolectric does not read (below 30 a file:// camera
		// output goes through MediaStore, which Robolectric does not answer)
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 34;
		// the add cell needs every room's lamps configured; the tutorial was seen before
		for (RoomInfo.RoomData room : rooms()) {
			room.isConfiguration = true;
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ISFIRST", false).commit();
	}

	private static List<RoomInfo.RoomData> rooms() {
		return RoomManage.getInstance().getRoomInfo(RuntimeEnvironment.getApplication()).room;
	}

	/** The rooms as saved: RoomManage reloaded from the preferences. */
	private static List<RoomInfo.RoomData> saved() throws Exception {
		// After this call, rooms() returns new objects. Any RoomData taken earlier no longer
		// reflects the singleton.
		resetRoomManage();
		return rooms();
	}

	private static void resetRoomManage() throws Exception {
		Field instance = RoomManage.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// A static field, so set is given null as the target. The next getInstance then builds a
		// new RoomManage.
		instance.set(null, null);
	}

	/** Opens the edit screen from the main screen: the add cell (-1) or the edit mode's choose dialog. */
	private RoomEditActivity edit(int position) {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		GridView grid = main.get().findViewById(R.id.main_room);
		if (position < 0) {
			// Any negative position taps grid cell 3, the add cell that follows the three default
			// rooms.
			grid.performItemClick(grid.getChildAt(3), 3, 3);
		} else {
			main.get().findViewById(R.id.main_edit_btn).performClick();
			grid.performItemClick(grid.getChildAt(position), position, position);
			// Idles so the choose dialog opened by the item click is showing before its edit
			// button is looked up.
			idle();
			ShadowDialog.getLatestDialog().findViewById(R.id.choosedialog_edit).performClick();
		}
		// Built from the intent the main screen started, so the edit screen gets the extras the
		// grid click put in it.
		return Robolectric.buildActivity(RoomEditActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles while the pictures' Timer thread and the gallery loader post to the main looper. */
	private static void idleAWhile() throws InterruptedException {
		// Fifty rounds of a 10 ms sleep followed by an idle, about 500 ms of real time. This gives
		// background threads time to post their results.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			idle();
		}
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void swipe(RoomEditActivity edit, int dx) throws InterruptedException {
		View pictures = edit.findViewById(R.id.roomedit_chooseimg);
		// Down at x 160, then a move and release at 160 + dx. A negative dx swipes left, so -40
		// moves the strip 40 px to the left.
		touch(pictures, MotionEvent.ACTION_DOWN, 160, 50);
		touch(pictures, MotionEvent.ACTION_MOVE, 160 + dx, 50);
		touch(pictures, MotionEvent.ACTION_UP, 160 + dx, 50);
		idleAWhile();
	}

	private static MotionEvent pinch(int action, float half) {
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = 160 - half;
		coords[1].x = 160 + half;
		coords[0].y = coords[1].y = 200;
		// A two-pointer event (ids 0 and 1) at 160 ± half, y 200. Going from half 40 to 60
		// stretches the gap from 80 to 120, a 1.5 scale.
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static File jpeg(String path, int width, int height) throws Exception {
		File file = new File(path);
		// An all-black RGB image of this size, written as JPEG. An existing file at the path is
		// overwritten.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	private static String name(Activity edit) {
		return ((EditText) edit.findViewById(R.id.roomedit_nameedit)).getText().toString();
	}

	private static void setName(Activity edit, String name) {
		((EditText) edit.findViewById(R.id.roomedit_nameedit)).setText(name);
	}

	private static void assertShows(ImageView view, int width, int height) {
		BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
		// Compared as a "WxH" string, so a failure shows both dimensions.
		assertEquals(width + "x" + height, drawable.getBitmap().getWidth() + "x" + drawable.getBitmap().getHeight());
	}

	@Test
	public void newRoomTakesTheSwipedPresetsNameAndIsSaved() throws Exception {
		RoomEditActivity edit = edit(-1);
		// The add cell starts on the first preset's name. A 40 px swipe left moves to the next
		// preset, and its name replaces it.
		assertEquals("客厅", name(edit));
		swipe(edit, -40);
		assertEquals("儿童房", name(edit));
		edit.findViewById(R.id.roomedit_save).performClick();

		assertTrue(edit.isFinishing());
		RoomInfo.RoomData room = saved().get(3);
		// The new room takes the fourth place with id 4, type 1, and six preset scenes, the last
		// named "休息".
		assertEquals(4, room.id);
		assertEquals("儿童房", room.name);
		assertEquals(1, room.type);
		assertEquals(6, room.scenarioDatas.size());
		assertEquals("休息", room.scenarioDatas.get(5).name);
	}

	@Test
	public void aSwipeReleasedAtRestNamesTheRoomAndALaterTapKeepsThePicture() throws Exception {
		RoomEditActivity edit = edit(-1);
		View pictures = edit.findViewById(R.id.roomedit_chooseimg);
		// three pictures to the left (a tenth of the width each), released where the picture rests
		swipe(edit, -pictures.getWidth() * 3 / 10);
		assertEquals("休息室", name(edit));
		// A tap after the swipe does not change the picture: the room is saved with type 3.
		touch(pictures, MotionEvent.ACTION_DOWN, 160, 50);
		touch(pictures, MotionEvent.ACTION_UP, 160, 50);
		idleAWhile();
		edit.findViewById(R.id.roomedit_save).performClick();
		assertEquals(3, saved().get(3).type);
	}

	@Test
	public void editedRoomShowsItsOwnPictureAndKeepsTheTypedName() throws Exception {
		// A room of type 6 with a path shows its own 40 × 30 file in the middle picture.
		rooms().get(1).type = 6;
		rooms().get(1).path = jpeg(Constans.IMG_PATH + "own.jpg", 40, 30).getPath();
		RoomEditActivity edit = edit(1);
		assertEquals("书房", name(edit));
		assertShows((ImageView) edit.findViewById(R.id.view_chooseimg_middle), 40, 30);

		setName(edit, "Office");
		// A typed name survives a swipe, while the swipe right still moves the type from 6 to 5.
		swipe(edit, 40);
		assertEquals("Office", name(edit));
		edit.findViewById(R.id.roomedit_save).performClick();

		assertEquals("Office", saved().get(1).name);
		assertEquals(5, saved().get(1).type);
	}

	@Test
	public void galleryPictureWithoutFilePathIsCopiedCroppedAndShownInTheRoomsGrid() throws Exception {
		File picture = jpeg(RuntimeEnvironment.getApplication().getCacheDir() + "/picked.jpg", 400, 300);
		ExifInterface exif = new ExifInterface(picture.getPath());
		// A rotate-90 EXIF tag on a 400 × 300 file makes the crop screen show it upright.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		// A null DATA column forces the screen to copy the picture from the content stream
		// registered below.
		Gallery.data = null;
		Robolectric.buildContentProvider(Gallery.class).create("gallery");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(PICKED, new FileInputStream(picture));

		RoomEditActivity edit = edit(-1);
		edit.findViewById(R.id.roomedit_photo).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
		idleAWhile();
		Intent crop = shadowOf(edit).getNextStartedActivity();
		String copy = crop.getStringExtra(ScreenshotActivity.PATH);
		assertTrue(copy.startsWith(Constans.IMG_PATH));
		// The copy under IMG_PATH is byte for byte the picked file, EXIF tag included.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(copy).toPath()));

		ScreenshotActivity shot = Robolectric.buildActivity(ScreenshotActivity.class, crop).setup().get();
		idle();
		ImageView img = shot.findViewById(R.id.screenshot_img);
		// turned upright by the EXIF tag: 400x300 stored, shown 120x160 and laid out portrait over the 285x267 box
		assertShows(img, 120, 160);
		// The portrait picture fills the box's 285 px width, so its height becomes 285 × 4 / 3 =
		// 380.
		assertEquals(285 + "x" + 380, img.getWidth() + "x" + img.getHeight());
		float top = img.getY();
		View layout = shot.findViewById(R.id.screenshot_layout);
		// A 30 px drag down moves the picture 30 px, and dragging back up restores its top.
		touch(layout, MotionEvent.ACTION_DOWN, 100, 100);
		touch(layout, MotionEvent.ACTION_MOVE, 100, 130);
		idle();
		assertEquals(top + 30, img.getY(), 0);
		touch(layout, MotionEvent.ACTION_DOWN, 100, 130);
		touch(layout, MotionEvent.ACTION_MOVE, 100, 100);
		idle();
		assertEquals(top, img.getY(), 0);
		shot.findViewById(R.id.screenshot_ok).performClick();
		String cropped = shadowOf(shot).getResultIntent().getStringExtra(ScreenshotActivity.PATH);
		assertTrue(cropped.startsWith(Constans.IMG_PATH));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(cropped, size);
		// The cropped file's size equals the width and height extras the crop intent carries.
		assertEquals(crop.getIntExtra("width", 0) + "x" + crop.getIntExtra("height", 0), size.outWidth + "x" + size.outHeight);

		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, shadowOf(shot).getResultIntent());
		// Once a picture is picked, the name becomes the default "新房间1".
		assertEquals("新房间1", name(edit));
		edit.findViewById(R.id.roomedit_save).performClick();
		assertEquals(6, saved().get(3).type);
		assertEquals(cropped, saved().get(3).path);
		// Pausing and resuming the main screen reloads its grid. The new room's cell then shows
		// its picture at 160 × 149.
		main.pause().resume();
		idle();
		GridView grid = main.get().findViewById(R.id.main_room);
		assertShows((ImageView) grid.getChildAt(3).findViewById(R.id.room_item_img), 160, 149);
	}

	@Test
	public void cameraPictureSmallerThanTheBoxIsZoomedAndCroppedIntoTheEditedRoom() throws Exception {
		RoomEditActivity edit = edit(2);
		edit.findViewById(R.id.roomedit_camera).performClick();
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		assertTrue(photo.startsWith(Constans.IMG_PATH));
		// Writes the photo at the camera's output path, where the camera would have saved it,
		// before the OK result is delivered.
		jpeg(photo, 200, 150);
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals(photo, crop.getStringExtra(ScreenshotActivity.PATH));

		ScreenshotActivity shot = Robolectric.buildActivity(ScreenshotActivity.class, crop).setup().get();
		idle();
		ImageView img = shot.findViewById(R.id.screenshot_img);
		// 200 × 150 is scaled to cover the 285 × 267 box. The height fills at 267, so the width is
		// 267 × 4 / 3 = 356.
		assertEquals(356 + "x" + 267, img.getWidth() + "x" + img.getHeight());
		View layout = shot.findViewById(R.id.screenshot_layout);
		touch(layout, MotionEvent.ACTION_DOWN, 120, 200);
		layout.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 40));
		layout.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 60));
		idle();
		// The 1.5 pinch scale gives 356 × 1.5 = 534 wide and 267 × 1.5 = 400.5, shown as 400 high.
		assertEquals(534 + "x" + 400, img.getWidth() + "x" + img.getHeight());
		shot.findViewById(R.id.screenshot_ok).performClick();
		String cropped = shadowOf(shot).getResultIntent().getStringExtra(ScreenshotActivity.PATH);
		// The crop cuts exactly the 285 × 267 box out of the zoomed picture.
		assertEquals(285, BitmapFactory.decodeFile(cropped).getWidth());
		assertEquals(267, BitmapFactory.decodeFile(cropped).getHeight());

		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, shadowOf(shot).getResultIntent());
		edit.findViewById(R.id.roomedit_save).performClick();
		assertEquals(6, saved().get(2).type);
		assertEquals(cropped, saved().get(2).path);
	}

	@Test
	public void saveRefusesAnEmptyOrTakenNameAndFillsTheFirstFreeId() throws Exception {
		// With ids 1, 2 and 5 in use, the first free id is 3.
		rooms().get(2).id = 5;
		RoomEditActivity edit = edit(-1);
		setName(edit, " ");
		edit.findViewById(R.id.roomedit_save).performClick();
		assertEquals("房间名不可为空", ShadowToast.getTextOfLatestToast());
		setName(edit, "书房");
		edit.findViewById(R.id.roomedit_save).performClick();
		assertEquals("房间名称重复", ShadowToast.getTextOfLatestToast());
		// A blank name and the taken name "书房" are each refused with a toast. Nothing is saved, so
		// three rooms remain.
		assertFalse(edit.isFinishing());
		assertEquals(3, saved().size());

		setName(edit, "Hall");
		edit.findViewById(R.id.roomedit_save).performClick();
		assertEquals("Hall", saved().get(2).name);
		// "Hall" takes id 3 and sits before the room with id 5 in the saved list.
		assertEquals(3, saved().get(2).id);
		assertEquals(5, saved().get(3).id);
	}

	@Test
	public void cancelledPicturesToastAndAGalleryFilePathIsCroppedAsItIs() throws Exception {
		RoomEditActivity edit = edit(-1);
		edit.findViewById(R.id.roomedit_photo).performClick();
		// A cancelled gallery pick and a cancelled photo each only show a toast.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("选取图片失败", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.roomedit_camera).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());

		Gallery.data = "/sdcard/DCIM/photo.jpg";
		Robolectric.buildContentProvider(Gallery.class).create("gallery");
		edit.findViewById(R.id.roomedit_photo).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(PICKED));
		idleAWhile();
		// When the gallery gives a DATA path, the crop screen gets that path unchanged, without a
		// copy.
		assertEquals(Gallery.data, shadowOf(edit).getNextStartedActivity().getStringExtra(ScreenshotActivity.PATH));
	}
}
