/*
 * Drives RoomDetailsActivity under Robolectric. Each test connects LampStandIn with a room layout,
 * clicks that room's cell on a freshly built main screen, and builds the room screen from the
 * intent the click started. The test then clicks tabs, slides bars, drags colour dots or taps
 * scene cells, and runs the looper so queued sends go out. Checks read the RoomManage singleton's
 * live room data, a freshly loaded copy of the saved rooms, and the frames LampStandIn logged.
 * setUp resets the app and marks the tutorial as seen. tearDown closes whatever screen the test
 * left in the screen field.
 */
package com.example.singecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.info.RoomInfo;
import com.example.singecolor.view.MyViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The room screen opened from the main screen's room grid, against the lamp controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoomDetailsActivityTest {

	/**
	 * Set by reopen. tearDown uses it unchecked, so every test must open a room through open or
	 * reopen.
	 */
	private ActivityController<RoomDetailsActivity> screen;

	@Before
	public void setUp() throws Exception {
		LampStandIn.freshApp();
		// the tutorial was seen before
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ISFIRST", false).commit();
	}

	/** Leaves the room, which stops its brightness readings (they run on in real time otherwise). */
	@After
	public void tearDown() {
		// The screen goes through pause, stop and destroy in lifecycle order, so its
		// activity-bound work ends the way it would on a device.
		screen.pause().stop().destroy();
	}

	/** Connects to the stand-in with these rooms, then opens the room at this grid position. */
	private RoomDetailsActivity open(int position, String... layout) throws Exception {
		// Connects before reopen builds the main screen, so the grid that screen shows already
		// holds this layout's rooms.
		LampStandIn.connect(layout);
		return reopen(position);
	}

	private RoomDetailsActivity reopen(int position) throws Exception {
		// A new main screen is built on every call. Clicking its grid cell is what starts
		// RoomDetailsActivity for that room.
		GridView grid = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_room);
		grid.performItemClick(grid.getChildAt(position), position, position);
		// Built from the intent the main screen actually started, so the room screen gets exactly
		// the extras the grid click put in it.
		screen = Robolectric.buildActivity(RoomDetailsActivity.class, started(RoomDetailsActivity.class)).setup();
		// 300 ms of looper time lets the screen's first sends and answers pass through LampStandIn
		// before the test asserts anything.
		LampStandIn.runLooper(300);
		return screen.get();
	}

	/** The next start of this activity (the start screen's own timer starts others meanwhile). */
	private static Intent started(Class<?> activity) {
		Intent intent;
		// Discards started intents until one names this class. If none is left,
		// getNextStartedActivity returns null and the loop fails with a NullPointerException.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (!intent.getComponent().getClassName().equals(activity.getName()));
		return intent;
	}

	/**
	 * Used for screens the code under test opens by itself, such as ScenarioEditActivity after a
	 * scene cell is tapped.
	 */
	private static <T extends Activity> T start(Class<T> activity) {
		return Robolectric.buildActivity(activity, started(activity)).setup().get();
	}

	private static List<RoomInfo.RoomData> rooms() {
		// The live list held by the singleton: the same objects the screen changes, so writes show
		// up here at once, saved or not.
		return RoomManage.getInstance().getRoomInfo(RuntimeEnvironment.getApplication()).room;
	}

	/** The rooms as saved: a new launch reads them back. */
	private static List<RoomInfo.RoomData> saved() {
		// A new RoomManage reads the rooms from storage instead of the singleton's memory, so only
		// values that were written show up here.
		return new RoomManage().getRoomInfo(RuntimeEnvironment.getApplication()).room;
	}

	private static void idle() {
		// Runs main-looper tasks that are already due. Work scheduled later needs
		// LampStandIn.runLooper, which advances time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity activity, int id) {
		// Idles after the click so any handler the click posted has run before the caller asserts.
		activity.findViewById(id).performClick();
		idle();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	private static void touch(View view, int action, float x, float y) {
		// A single-pointer event at time 0. Dispatching it goes through the view's own touch
		// handling, as a real finger would.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Slides a brightness bar to this share of its width. */
	private static void slide(Activity activity, int id, float share) throws Exception {
		View bar = activity.findViewById(id);
		// Presses at the left edge, then moves to width times share. On a 300 px bar, a share of
		// 0.5 moves to x 150. The bar is never released, and 200 ms then passes for the resulting
		// send.
		touch(bar, MotionEvent.ACTION_DOWN, 0, 0);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * share, 0);
		LampStandIn.runLooper(200);
	}

	/** Drags a colour view's dot by dx, dy (the dot is drawn a dot's height above the finger). */
	private static void drag(View dot, int dx, int dy) throws Exception {
		touch(dot, MotionEvent.ACTION_DOWN, 5, 5);
		idle();
		// Adds the dot's height to y to make up for the dot sitting that far above the finger, so
		// dy 0 keeps the dot level and dx alone moves it sideways.
		touch(dot, MotionEvent.ACTION_MOVE, 5 + dx, dot.getHeight() + dy);
		idle();
		touch(dot, MotionEvent.ACTION_UP, 5, 5);
		LampStandIn.runLooper(200);
	}

	private static View dot(Activity activity, int view, int lamp) {
		// Lamp 1 picks choosecolor_lamp1. Any other number picks choosecolor_lamp2.
		return activity.findViewById(view).findViewById(lamp == 1 ? R.id.choosecolor_lamp1 : R.id.choosecolor_lamp2);
	}

	/** A light frame's data as the stand-in logs it. */
	private static String light(int rooms, int lamps, int b1, int b2, int b3, int ww3, int b4, int ww4) {
		// Each warmth byte is preceded by 255 minus it. For example, light(2, 2, 0, 128, 0, 0, 0,
		// 0) gives "13 0A 02 02 00 80 00 FF 00 00 FF 00".
		return String.format("13 0A %02X %02X %02X %02X %02X %02X %02X %02X %02X %02X", rooms, lamps, b1, b2, b3, 255 - ww3, ww3, b4, 255 - ww4, ww4);
	}

	private static void assertReceived(String data) throws Exception {
		String log = LampStandIn.log();
		// A substring match, so other frames logged before or after do not matter. The message
		// prints the whole log when the match fails.
		assertTrue(data + " in\n" + log, log.contains(data));
	}

	private static void assertTab(Activity activity, int tab, int view) {
		// Checks both which radio button is checked and that the page's view with this id can be
		// found.
		assertEquals(tab, ((RadioGroup) activity.findViewById(R.id.roomdetails_type)).getCheckedRadioButtonId());
		assertNotNull(activity.findViewById(view));
	}

	private static void assertWarned(String text) {
		// Reads the warning dialog last shown, so the warning must be the most recent dialog.
		assertEquals(text, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.roomwarning_content)).getText().toString());
	}

	@Test
	public void unconfiguredRoomShowsOnlyLampSetupUntilASearchFindsLamps() throws Exception {
		RoomDetailsActivity room = open(0, "2:1100");
		assertTab(room, R.id.roomdetails_configuration, R.id.configuration_search);
		// With the room unconfigured, the light tab shows the warning and the configuration tab
		// stays checked.
		click(room, R.id.roomdetails_light);
		assertWarned("请完成房间“灯配置”。");
		assertTab(room, R.id.roomdetails_configuration, R.id.configuration_search);

		// LampStandIn is started with a lamp answer before the search, so the scan has something
		// to report.
		LampStandIn.start("1:1011");
		click(room, R.id.configuration_search);
		LampStandIn.runLooper(500);
		assertReceived("12 01 01 00 00 EA type=0x12 lamp scan");
		RoomInfo.RoomData data = rooms().get(0);
		// After the scan, lamps 1, 3 and 4 are present and lamp 2 is absent. Lamp 2's gray cover
		// is shown and lamp 1's is hidden to match.
		assertTrue(data.isConfiguration && data.lamp1IsExist && data.lamp3IsExist && data.lamp4IsExist && !data.lamp2IsExist);
		assertEquals(View.VISIBLE, room.findViewById(R.id.configuration_gray2).getVisibility());
		assertEquals(View.GONE, room.findViewById(R.id.configuration_gray1).getVisibility());
		// Once the room is configured, the light tab opens its view pager instead of warning.
		click(room, R.id.roomdetails_light);
		assertTab(room, R.id.roomdetails_light, R.id.light_viewpager);
	}

	@Test
	public void configuredRoomOpensOnScenesAndAsksBeforeSearchingAgain() throws Exception {
		// A configured room opens on the scene tab.
		RoomDetailsActivity room = open(0, "1:1111");
		assertTab(room, R.id.roomdetails_scenario, R.id.scenario_grid);
		click(room, R.id.roomdetails_configuration);
		LampStandIn.start();
		// Searching a configured room asks first. No scan frame goes out in the next 300 ms until
		// the warning's OK is pressed.
		click(room, R.id.configuration_search);
		LampStandIn.runLooper(300);
		assertFalse(LampStandIn.log().contains("lamp scan"));

		ShadowDialog.getLatestDialog().findViewById(R.id.searchwarning_ok).performClick();
		LampStandIn.runLooper(500);
		assertReceived("type=0x12 lamp scan");
		// LampStandIn was started with no lamps, so the rescan leaves the room unconfigured and
		// lamp 1 missing. The scene tab is then locked again.
		assertFalse(rooms().get(0).isConfiguration || rooms().get(0).lamp1IsExist);
		click(room, R.id.roomdetails_scenario);
		assertWarned("请完成房间“灯配置”。");
		assertTab(room, R.id.roomdetails_configuration, R.id.configuration_search);
	}

	@Test
	public void searchWithoutAnswerShowsTheHelpPictureAfterItsTimeout() throws Exception {
		RoomDetailsActivity room = open(0, "2:1100");
		LampStandIn.stop();
		click(room, R.id.configuration_search);
		Dialog spinner = ShadowDialog.getLatestDialog();
		// At 2500 ms the progress dialog is still up, so the search timeout is longer than that.
		LampStandIn.runLooper(2500);
		assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());

		// By 4500 ms in total the help dialog has replaced the spinner, and the room remains
		// unconfigured.
		LampStandIn.runLooper(2000);
		Dialog help = ShadowDialog.getLatestDialog();
		// The help dialog's content holds the picture as its first child. The assert after it
		// checks the drawable resource the picture came from.
		ImageView picture = (ImageView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(help.isShowing());
		assertEquals(R.drawable.lamp_explain_bg, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertFalse(spinner.isShowing());
		assertFalse(rooms().get(0).isConfiguration);
	}

	@Test
	public void lampSetupRenamesALampOnLongPressAndSendsItsSlider() throws Exception {
		RoomDetailsActivity room = open(1, "1:1111", "2:1100");
		click(room, R.id.roomdetails_configuration);
		// A long press on lamp 2's name opens the rename dialog. Pressing OK updates the label
		// straight away.
		room.findViewById(R.id.configuration_lamp2name).performLongClick();
		idle();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.rename_name)).setText("台灯");
		rename.findViewById(R.id.rename_ok).performClick();
		assertEquals("台灯", ((TextView) room.findViewById(R.id.configuration_lamp2name)).getText().toString());

		// Half the bar puts lamp 2 between 100 and 150. The frame carries that value in lamp 2's
		// byte for room 0x02, lamps byte 0x02.
		slide(room, R.id.configuration_progressbar2, 0.5f);
		int value = rooms().get(1).lamp2Brightness;
		assertTrue(value > 100 && value < 150);
		assertReceived(light(0x02, 0x02, 0, value, 0, 0, 0, 0));
		// Read back through saved, so the rename was written to storage and not only held in
		// memory.
		assertEquals("台灯", saved().get(1).lamp2Name);
	}

	@Test
	public void groupedLampsMoveTogether() throws Exception {
		RoomDetailsActivity room = open(0, "1:1111");
		click(room, R.id.roomdetails_light);
		View one = dot(room, R.id.color_aiming, 1);
		View two = dot(room, R.id.color_aiming, 2);
		// Drags lamp 1's dot by the offset between the two dots, dropping it onto lamp 2's dot,
		// which groups them.
		drag(one, (int) (two.getX() - one.getX()), (int) (two.getY() - one.getY()));
		// the pair dragged slowly, a pixel a step: the brightness follows it
		View group = room.findViewById(R.id.color_aiming).findViewById(R.id.choosecolor_group);
		// The first move lands on the finger's own height (dy 0), so the group dot starts level
		// before the brightness is sampled as from.
		touch(group, MotionEvent.ACTION_DOWN, 5, 5);
		touch(group, MotionEvent.ACTION_MOVE, 5, group.getHeight());
		int from = rooms().get(0).lamp1Brightness;
		// Forty moves of one pixel each, from x 6 to 45. The test expects lamp 1 to end more than
		// 30 above from.
		for (int x = 6; x <= 45; x++) {
			touch(group, MotionEvent.ACTION_MOVE, x, group.getHeight());
		}
		touch(group, MotionEvent.ACTION_UP, 45, 5);
		LampStandIn.runLooper(1000);
		int value = rooms().get(0).lamp1Brightness;
		assertTrue(from + " to " + value, value > from + 30);
		// Grouped lamps share one value: bytes 1 and 2 are equal, and the lamps byte is 0x03.
		assertReceived(light(0x01, 0x03, value, value, 0, 0, 0, 0));
		click(room, R.id.roomdetails_configuration);
		// Only the aiming view was grouped, so colorIsGroup stays false.
		assertTrue(rooms().get(0).amingIsGroup);
		assertFalse(rooms().get(0).colorIsGroup);

		// The grouping made on the light page also ties the configuration page's sliders: moving
		// bar 1 sets lamp 2 to the same value.
		slide(room, R.id.configuration_progressbar1, 0.5f);
		value = rooms().get(0).lamp1Brightness;
		assertEquals(value, rooms().get(0).lamp2Brightness);
		assertReceived(light(0x01, 0x03, value, value, 0, 0, 0, 0));
		slide(room, R.id.configuration_progressbar3, 0.8f);
		// Lamp 3 is not in the group, so its frame has lamps byte 0x04, while lamps 1 and 2 keep
		// their shared value.
		assertReceived(light(0x01, 0x04, value, value, rooms().get(0).lamp3Brightness, 0, 0, 0));

		click(room, R.id.roomdetails_light);
		// light_switch turns to the second page, whose seekBar2 also moves lamp 1 because of the
		// group.
		click(room, R.id.light_switch);
		slide(room, R.id.seekBar2, 0.3f);
		value = rooms().get(0).lamp2Brightness;
		assertEquals(value, rooms().get(0).lamp1Brightness);
		assertReceived(light(0x01, 0x03, value, value, 0, 0, 0, 0));
	}

	@Test
	public void lightPagesSendTheValuesShownAndTheRoomKeepsThem() throws Exception {
		RoomDetailsActivity room = open(0, "1:1111");
		click(room, R.id.roomdetails_light);
		MyViewPager pages = room.findViewById(R.id.light_viewpager);
		assertEquals(0, pages.getCurrentItem());
		RoomInfo.RoomData data = rooms().get(0);
		// 150 px to the right on lamp 1's aiming dot pushes its brightness above 100.
		drag(dot(room, R.id.color_aiming, 1), 150, 0);
		assertTrue(data.lamp1Brightness > 100);
		assertReceived(light(0x01, 0x01, data.lamp1Brightness, 0, 0, 0, 0, 0));
		// The colour view's lamp 1 dot sets lamp 3's warmth. Its frame carries lamp 3 at 255 with
		// that warmth.
		drag(dot(room, R.id.color_color, 1), 100, 0);
		assertTrue(data.lamp3WW > 50);
		assertReceived(light(0x01, 0x04, 0, 0, 255, data.lamp3WW, 0, 0));
		// At 0.3 of the colour bar, lamp 3's brightness drops below 100 and is sent with the
		// warmth already set.
		slide(room, R.id.colorSeekBar, 0.3f);
		assertTrue(data.lamp3Brightness < 100);
		assertReceived(light(0x01, 0x04, 0, 0, data.lamp3Brightness, data.lamp3WW, 0, 0));

		click(room, R.id.light_switch);
		assertEquals(1, pages.getCurrentItem());
		slide(room, R.id.seekBar4, 0.6f);
		assertReceived(light(0x01, 0x08, 0, 0, 0, 0, data.lamp4Brightness, 0));
		// imgBtnColor3 brings up a floating warmth bar. A tap at a quarter of its width sets lamp
		// 3's warmth to the bar's progress and its brightness to 255.
		click(room, R.id.imgBtnColor3);
		SeekBar warmth = room.findViewById(R.id.float_real_seekBar3);
		touch(warmth, MotionEvent.ACTION_DOWN, warmth.getWidth() / 4f, 0);
		touch(warmth, MotionEvent.ACTION_UP, warmth.getWidth() / 4f, 0);
		LampStandIn.runLooper(200);
		assertEquals(255, data.lamp3Brightness);
		assertEquals(warmth.getProgress(), data.lamp3WW);
		assertReceived(light(0x01, 0x04, 0, 0, 255, warmth.getProgress(), 0, 0));
		// light_switch toggles, so a second press returns to page 0.
		click(room, R.id.light_switch);
		assertEquals(0, pages.getCurrentItem());
	}

	@Test
	public void allOnAndAllOffSwitchTheRoom() throws Exception {
		RoomDetailsActivity room = open(1, "1:1111", "2:1100");
		click(room, R.id.roomdetails_open);
		LampStandIn.runLooper(200);
		click(room, R.id.roomdetails_close);
		LampStandIn.runLooper(200);
		// The all-on and all-off frames differ only in the lamps byte, 0x0F against 0x2F. Each is
		// followed in the log by LampStandIn's state line for room 2.
		assertReceived(light(0x02, 0x0F, 255, 255, 255, 0, 255, 0) + " 00 00 EA type=0x13 light\nroom 2 now FF FF");
		assertReceived(light(0x02, 0x2F, 255, 255, 255, 0, 255, 0) + " 00 00 EA type=0x13 light\nroom 2 now 00 00");
	}

	@Test
	public void tappingASceneSendsItsValuesAndTheClockOpensTheTimers() throws Exception {
		RoomDetailsActivity room = open(1, "1:1111", "2:1100");
		GridView scenes = room.findViewById(R.id.scenario_grid);
		// Scene cell 1 sends that scene's values and sets selectedPostition to 2, one more than
		// the cell index.
		scenes.performItemClick(scenes.getChildAt(1), 1, 1);
		LampStandIn.runLooper(200);
		assertReceived(light(0x02, 0x03, 255, 255, 255, 255, 255, 255));
		assertEquals(2, rooms().get(1).selectedPostition);

		click(room, R.id.scenario_clock);
		// The clock passes the room's grid position, 1, to TimingActivity.
		assertEquals(1, started(TimingActivity.class).getIntExtra("room", -1));
	}

	@Test
	public void addCellMakesANewSceneSavedUnderAPreset() throws Exception {
		RoomDetailsActivity room = open(1, "1:1111", "2:1100");
		GridView scenes = room.findViewById(R.id.scenario_grid);
		// Cell 4 follows the four scenes the room starts with. Tapping it opens
		// ScenarioEditActivity.
		scenes.performItemClick(scenes.getChildAt(4), 4, 4);
		ScenarioEditActivity edit = start(ScenarioEditActivity.class);
		// Dragging lamp 1's dot 150 px left lowers it into 50–200, while lamp 2 stays at 255 in
		// the saved scene.
		drag(dot(edit, R.id.scenarioedit_aming, 1), -150, 0);
		int value = rooms().get(1).lamp1Brightness;
		assertTrue(value > 50 && value < 200);
		assertReceived(light(0x02, 0x01, value, 0, 0, 0, 0, 0));

		click(edit, R.id.scenarioedit_ok);
		ScenarioNameActivity name = start(ScenarioNameActivity.class);
		// Saving without a picture or a typed name keeps the preset name "回家" and type 0.
		click(name, R.id.scenarioname_sava);
		assertTrue(name.isFinishing());
		RoomInfo.ScenarioData scene = saved().get(1).scenarioDatas.get(4);
		assertEquals("回家", scene.name);
		assertEquals(0, scene.type);
		assertEquals(value, scene.lamp1Brightness);
		assertEquals(255, scene.lamp2Brightness);
	}

	@Test
	public void sceneWithItsOwnPictureIsSavedOnlyWithAName() throws Exception {
		// the manifest's targetSdkVersion, which Robolectric does not read
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 34;
		RoomDetailsActivity room = open(1, "1:1111", "2:1100");
		GridView scenes = room.findViewById(R.id.scenario_grid);
		scenes.performItemClick(scenes.getChildAt(4), 4, 4);
		ScenarioEditActivity edit = start(ScenarioEditActivity.class);
		click(edit, R.id.scenarioedit_ok);
		ScenarioNameActivity name = start(ScenarioNameActivity.class);
		click(name, R.id.scenarioname_camera);
		Intent camera = shadowOf(name).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns OK with no data. The picture then goes to ScreenshotActivity, whose
		// result is delivered below.
		shadowOf(name).receiveResult(camera, Activity.RESULT_OK, null);
		// the crop screen's answer
		String picture = "/sdcard/singecolor/images/12345.jpg";
		shadowOf(name).receiveResult(started(ScreenshotActivity.class), Activity.RESULT_OK, new Intent().putExtra(ScreenshotActivity.PATH, picture));
		idle();
		EditText field = name.findViewById(R.id.scenarioname_nameedit);
		// A picture gives the field the default "新情景1". A blank name is refused with a toast and
		// the screen stays open.
		assertEquals("新情景1", field.getText().toString());
		field.setText(" ");
		click(name, R.id.scenarioname_sava);
		assertEquals("情景名称不可为空", ShadowToast.getTextOfLatestToast());
		assertFalse(name.isFinishing());

		field.setText("晚餐");
		click(name, R.id.scenarioname_sava);
		RoomInfo.ScenarioData scene = saved().get(1).scenarioDatas.get(4);
		assertEquals("晚餐", scene.name);
		// A scene with its own picture is saved as type 9 with the cropped path.
		assertEquals(9, scene.type);
		assertEquals(picture, scene.path);
	}

	@Test
	public void editModeRenamesOwnScenesEditsAndDeletesAfterAsking() throws Exception {
		RoomDetailsActivity room = open(1, "1:1111", "2:1100");
		RoomInfo.ScenarioData own = new RoomInfo().new ScenarioData();
		own.name = "晚餐";
		own.type = 9;
		// An existing png from the sources serves as the scene's picture file, so the grid can
		// load it.
		own.path = new File("src/main/res/drawable/icon_plus.png").getAbsolutePath();
		rooms().get(1).scenarioDatas.add(own);
		click(room, R.id.scenario_edit);
		GridView scenes = room.findViewById(R.id.scenario_grid);
		// In edit mode the grid shows the room's five scenes.
		assertEquals(5, scenes.getAdapter().getCount());

		scenes.performItemClick(scenes.getChildAt(4), 4, 4);
		idle();
		// The choose dialog of a type 9 scene offers rename. The new name is found in storage
		// afterwards.
		click(ShadowDialog.getLatestDialog(), R.id.choosedialog_rename);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.rename_name)).setText("夜宵");
		rename.findViewById(R.id.rename_ok).performClick();
		assertEquals("夜宵", saved().get(1).scenarioDatas.get(4).name);

		scenes.performItemClick(scenes.getChildAt(0), 0, 0);
		idle();
		// A preset scene's choose dialog hides rename.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.choosedialog_rename).getVisibility());
		click(ShadowDialog.getLatestDialog(), R.id.choosedialog_edit);
		Intent edit = started(ScenarioEditActivity.class);
		assertEquals(1, edit.getIntExtra("room", -1));
		assertEquals(0, edit.getIntExtra("scenario", -1));
		LampStandIn.runLooper(200);
		// Editing a scene opens the editor with the room and scene indexes, and sends the scene's
		// values at once.
		assertReceived(light(0x02, 0x03, 102, 102, 255, 0, 255, 0));

		scenes.performItemClick(scenes.getChildAt(1), 1, 1);
		idle();
		click(ShadowDialog.getLatestDialog(), R.id.choosedialog_del);
		// Delete only asks first, so the list still has five scenes until the positive button is
		// pressed.
		assertEquals(5, rooms().get(1).scenarioDatas.size());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		List<RoomInfo.ScenarioData> kept = saved().get(1).scenarioDatas;
		assertEquals(4, kept.size());
		// After the delete, the later scenes shift down one place, so the old third scene is now
		// at index 1.
		assertEquals("放松", kept.get(1).name);
	}

	@Test
	public void eachPageAndDialogComesBackWhenTheScreenIsRecreated() throws Exception {
		open(1, "1:1111", "2:1100");
		click(screen.get(), R.id.scenario_edit);
		GridView scenes = screen.get().findViewById(R.id.scenario_grid);
		scenes.performItemClick(scenes.getChildAt(0), 0, 0);
		idle();
		// recreate rebuilds the activity. The choose dialog comes back with rename still hidden,
		// and the scene tab stays checked.
		screen.recreate();
		idle();
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.choosedialog_rename).getVisibility());
		assertTab(screen.get(), R.id.roomdetails_scenario, R.id.scenario_grid);

		click(screen.get(), R.id.roomdetails_light);
		screen.recreate();
		idle();
		assertTab(screen.get(), R.id.roomdetails_light, R.id.light_viewpager);
		click(screen.get(), R.id.roomdetails_configuration);
		screen.recreate();
		idle();
		// The configuration page is restored, titled with the room's name.
		assertEquals(rooms().get(1).name, ((TextView) screen.get().findViewById(R.id.configuration_title)).getText().toString());

		// With the room marked unconfigured, all-on shows the warning, and the warning is shown
		// again after recreate.
		rooms().get(1).isConfiguration = false;
		click(screen.get(), R.id.roomdetails_open);
		screen.recreate();
		idle();
		assertWarned("请完成房间“灯配置”。");
	}

	@Test
	public void brightnessIsReadEvery20sWhileTheRoomIsOpenAndKeptInTheRoom() throws Exception {
		// room 5 comes fourth in the list, after the three default rooms
		RoomDetailsActivity room = open(3, "1:1111", "2:1100", "5:1000");
		click(room, R.id.roomdetails_configuration);
		slide(room, R.id.configuration_progressbar1, 0.9f);
		int value = rooms().get(3).lamp1Brightness;
		// 0.9 of bar 1 puts lamp 1 above 200.
		assertTrue(value > 200);
		click(room, R.id.back);
		screen.pause().stop().destroy();

		// A new screen for the same room still sees that value, because the singleton kept it.
		room = reopen(3);
		assertEquals(value, rooms().get(3).lamp1Brightness);
		click(room, R.id.roomdetails_close);
		// 20500 ms covers one 20 s reading. That reading brings lamp 1's brightness to 0 but
		// leaves the lamp marked present.
		LampStandIn.runLooper(20500);
		assertEquals(0, rooms().get(3).lamp1Brightness);
		assertTrue(rooms().get(3).lamp1IsExist);

		// three readings of room 5 (each may go out more than once): at each opening and 20 s after
		// the second; the first screen's 20 s reading stopped with it
		Set<String> frames = new HashSet<>();
		// Collects the byte after "AA EE" in each reading frame. The set drops repeats, so only
		// distinct readings are counted.
		Matcher reading = Pattern.compile("AA EE (..) 0A 1B 2C 17 01 10 ").matcher(LampStandIn.log());
		while (reading.find()) {
			frames.add(reading.group(1));
		}
		assertEquals(3, frames.size());
	}
}
