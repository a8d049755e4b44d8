/*
 * Robolectric tests that walk the app from its first start to the main screen and the screens it
 * opens. main() runs a full first start against the controller that LampStandIn starts, and
 * withRoom4 instead seeds RoomManage's rooms directly before opening the main screen. The helpers
 * read the names in the room grid, tap grid positions, and step the main looper in 16 ms frames.
 * They also read or follow the next started intent; each read removes that intent, so tests
 * discard the tutorial intent first when they want the grid's intents.
 */
package com.example.singecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.info.RoomInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The main screen and what it opens, reached from the app's start with the lamp controller stand-in up. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Kept so tests can inspect the guide after main() has moved past it.
	 */
	private GuideActivity guide;

	/** First start against the stand-in with these rooms: start screen, guide to its last page and its button, no-connection screen, main screen. */
	private MainActivity main(String... layout) throws Exception {
		// Statics are cleared first so the start screen treats this as a first launch.
		LampStandIn.freshApp();
		LampStandIn.start(layout);
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// 3.1 s of real time for the start screen's exchange with the controller before it starts
		// the guide.
		LampStandIn.runLooper(3100);
		guide = (GuideActivity) next(start);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		// Index 3 is the fourth and last page; idling lets the pager lay it out.
		pager.setCurrentItem(3);
		idle(20);
		// Every page view contains this id, so the loop clicks only the visible button instead of
		// assuming which child holds page 3.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.guide_experience);
			if (button.getVisibility() == View.VISIBLE) {
				button.performClick();
			}
		}
		// The guide's button starts one screen, which in turn starts the main screen; both are
		// built in order.
		return (MainActivity) next(next(guide));
	}

	private static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Builds whatever class the intent names, with that intent, through setup.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	private static String nextName(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Short class name plus the extras, for example ".RoomDetailsActivity
		// Bundle[{position=1}]".
		return intent.getComponent().getShortClassName() + " " + intent.getExtras();
	}

	private static void idle(int frames) {
		for (int i = 0; i < frames; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** Frames of the display: the main looper idled 16 ms, then the window drawn (which moves the drawer). */
	private static void frames(Activity activity, int frames) {
		for (int i = 0; i < frames; i++) {
			idle(1);
			// The drawer's settling step runs during drawing, so each frame draws the decor view
			// into a 1x1 bitmap.
			activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		}
	}

	private static List<RoomInfo.RoomData> rooms(android.content.Context context) {
		return RoomManage.getInstance().getRoomInfo(context).room;
	}

	private static String grid(Activity main) {
		GridView grid = (GridView) main.findViewById(R.id.main_room);
		String cells = "";
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.room_item_name);
			// A visible name adds "name " and a hidden one adds "+", so three rooms and the add
			// cell read "客厅 书房 卧室 +".
			cells += name.getVisibility() == View.VISIBLE ? name.getText() + " " : "+";
		}
		return cells;
	}

	private static void tap(Activity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.main_room);
		// The position is passed both as the position and as the item id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle(2);
	}

	@Test
	public void firstStartShowsTheGuidesFourPagesThenTheMainScreenWithItsTutorial() throws Exception {
		MainActivity main = main("1:1111", "2:1100", "3:1000");
		RadioGroup tips = (RadioGroup) guide.findViewById(R.id.guide_tip);
		assertEquals(4, tips.getChildCount());
		// The fourth indicator being checked shows that the pager reached its last page.
		assertTrue(((RadioButton) tips.getChildAt(3)).isChecked());
		assertTrue(guide.isFinishing());

		Activity tutorial = next(main);
		assertEquals(TutorialActivity.class, tutorial.getClass());
		for (int id : new int[] { R.id.tutorial_room, R.id.tutorial_configure, R.id.tutorial_search }) {
			tutorial.findViewById(id).performClick();
			// Each tutorial hint disappears when tapped.
			assertEquals(View.GONE, tutorial.findViewById(id).getVisibility());
		}
		tutorial.findViewById(R.id.tutorial_know).performClick();
		assertTrue(tutorial.isFinishing());
		// A main screen built again starts no activity, so the tutorial does not come back.
		assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
	}

	@Test
	public void roomsGridShowsTheRoomsAndTheAddCellARoomOpensItsDetailsTheAddCellANewRoom() throws Exception {
		MainActivity main = main("1:1111", "2:1100", "3:1000");
		// Discards the tutorial intent so the following reads see the intents the grid starts.
		shadowOf(main).getNextStartedActivity();
		assertEquals("客厅 书房 卧室 +", grid(main));
		tap(main, 1);
		// A room cell opens the details screen with its grid position.
		assertEquals(".RoomDetailsActivity Bundle[{position=1}]", nextName(main));
		tap(main, 3);
		// The add cell opens the editor with position -1, meaning a new room.
		assertEquals(".RoomEditActivity Bundle[{position=-1}]", nextName(main));
	}

	@Test
	public void editModesChooseDialogOpensTheRoomEditorForThatRoom() throws Exception {
		MainActivity main = main("1:1111", "2:1100", "3:1000", "4:1000");
		shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.main_edit_btn).performClick();
		idle(2);
		// In edit mode the add cell is hidden, and room 4 from the controller shows with the
		// unnamed-room name.
		assertEquals("客厅 书房 卧室 未命名房间 ", grid(main));
		tap(main, 3);
		// Tapping a room in edit mode opens the choose dialog, and its edit button opens the
		// editor.
		ShadowDialog.getLatestDialog().findViewById(R.id.choosedialog_edit).performClick();
		assertEquals(".RoomEditActivity Bundle[{position=3}]", nextName(main));
		main.findViewById(R.id.main_complete_btn).performClick();
		idle(2);
		// Complete leaves edit mode and the add cell comes back.
		assertEquals("客厅 书房 卧室 未命名房间 +", grid(main));
	}

	@Test
	public void deleteRemovesTheRoomTellsTheControllerItsIdAndSaves() throws Exception {
		MainActivity main = main("1:1111", "2:1100", "3:1000", "5:1000", "6:0100");
		main.findViewById(R.id.main_edit_btn).performClick();
		idle(2);
		// Position 3 is room 5, the first room after the three defaults.
		tap(main, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.choosedialog_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Time for the delete frame to reach the controller and be logged.
		LampStandIn.runLooper(500);

		assertEquals("客厅 书房 卧室 未命名房间 ", grid(main));
		assertTrue(LampStandIn.log(), LampStandIn.log().contains("room 5 deleted"));
		// Clearing the singleton makes the rooms load again from preferences, which shows the
		// deletion was saved.
		LampStandIn.freshApp();
		// Room 6 has moved up into position 3, leaving four rooms.
		assertEquals(6, rooms(main).get(3).id);
		assertEquals(4, rooms(main).size());
	}

	@Test
	public void allOffSendsOneOffFrameForAllRoomsAndClearsTheSelection() throws Exception {
		MainActivity main = main("1:1111", "2:1100", "3:1000");
		// Gives room 1 a selection so the effect of all-off on it can be checked.
		rooms(main).get(0).selectedPostition = 3;
		main.findViewById(R.id.main_all_btn).performClick();
		LampStandIn.runLooper(500);

		String log = LampStandIn.log();
		// The single frame all-off sends, as logged; the next lines show rooms 1 and 3 both
		// switched off.
		assertTrue(log, log.contains("13 0A 7F 2F 00 00 00 FF 00 00 FF 00"));
		assertTrue(log, log.contains("room 1 now 00 00 00 00 00 00 00 00 (off)"));
		assertTrue(log, log.contains("room 3 now 00 00 00 00 00 00 00 00 (off)"));
		// Room 1's selection of 3 now reads -3, while room 2, which had no selection set, reads
		// -1.
		assertEquals(-3, rooms(main).get(0).selectedPostition);
		assertEquals(-1, rooms(main).get(1).selectedPostition);
	}

	@Test
	public void sideMenuClosesOnRoomsOpensHelpWithItsPicturesAboutAndShowsTheVersion() throws Exception {
		MainActivity main = main("1:1111");
		shadowOf(main).getNextStartedActivity();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer);
		main.findViewById(R.id.main_sidebarmenu).performClick();
		// 25 drawn frames let the opening animation finish.
		frames(main, 25);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		main.findViewById(R.id.main_sidebarmenu_roomlayout).performClick();
		frames(main, 25);
		// Tapping the rooms entry closes the drawer.
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

		assertEquals("1.0", ((TextView) main.findViewById(R.id.main_sidebarmenu_version)).getText().toString());
		main.findViewById(R.id.main_sidebarmenu_versionlayout).performClick();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.main_sidebarmenu_aboutlayout).performClick();
		assertEquals(AboutActivity.class, next(main).getClass());

		main.findViewById(R.id.main_sidebarmenu_helplayout).performClick();
		Activity help = next(main);
		String pictures = "";
		// Each of the eight help entries opens a details screen with up to three picture views.
		for (int id : new int[] { R.id.help_1, R.id.help_2, R.id.help_3, R.id.help_4, R.id.help_5, R.id.help_6, R.id.help_7, R.id.help_8 }) {
			help.findViewById(id).performClick();
			Activity details = next(help);
			for (int img : new int[] { R.id.helpdetails_img1, R.id.helpdetails_img2, R.id.helpdetails_img3 }) {
				View view = details.findViewById(img);
				if (view.getVisibility() == View.VISIBLE) {
					// Only visible pictures count; for each one, its resource entry name without
					// the first 13 characters is collected.
					pictures += details.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId()).substring(13) + " ";
				}
			}
		}
		// Entries 1, 4 and 8 show one picture each, and the others show two or three.
		assertEquals("1 2_1_android 2_2_android 3_1_android 3_2_android 4 5_1_android 5_2_android 5_3_android"
				+ " 6_1_android 6_2_android 7_1_android 7_2_android 8 ", pictures);
	}

	/** The main screen as the no-connection screen opens it, on the default rooms set up with four lamps each and a room 4 with these lamps ("0000": not set up). */
	private static MainActivity withRoom4(String lamps) throws Exception {
		LampStandIn.freshApp();
		// The rooms are fetched through the application context before any activity exists, and
		// then edited in place on the list RoomManage holds.
		List<RoomInfo.RoomData> rooms = rooms(RuntimeEnvironment.getApplication());
		for (RoomInfo.RoomData room : rooms) {
			// The chained assignment sets all five flags to true on each default room.
			room.isConfiguration = room.lamp1IsExist = room.lamp2IsExist = room.lamp3IsExist = room.lamp4IsExist = true;
		}
		RoomInfo.RoomData room = new RoomInfo().new RoomData();
		room.id = 4;
		room.isConfiguration = !lamps.equals("0000");
		room.lamp1IsExist = lamps.charAt(0) == '1';
		room.lamp2IsExist = lamps.charAt(1) == '1';
		room.lamp3IsExist = lamps.charAt(2) == '1';
		room.lamp4IsExist = lamps.charAt(3) == '1';
		rooms.add(room);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Discards any intent the main screen started at launch, such as the tutorial.
		shadowOf(main).getNextStartedActivity();
		return main;
	}

	/** Taps the add cell: the warning shown, or the screen opened. */
	private static String add(String room4Lamps) throws Exception {
		MainActivity main = withRoom4(room4Lamps);
		// Position 4 is the add cell, after the three defaults and room 4.
		tap(main, 4);
		Intent next = shadowOf(main).getNextStartedActivity();
		// Returns the started screen's short name, or the warning dialog's text when nothing was
		// started.
		return next != null ? next.getComponent().getShortClassName()
				: ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.roomwarning_content)).getText().toString();
	}

	@Test
	public void addIsRefusedWhileARoomIsNotSetUpAndWhenTheAddedRoomsHoldFourLamps() throws Exception {
		// 12 lamps in the defaults plus 3 in room 4 make 15, so adding is allowed; with "1111" the
		// total is 16 and adding is refused.
		assertEquals(".RoomEditActivity", add("1110"));
		assertEquals("超出设备数量，\n最多只能添加16个设备。", add("1111"));
		// With room 4 not set up, adding is refused with the configure-first warning even though
		// only 12 lamps exist.
		assertEquals("请完成房间“灯配置”，\n才能添加新房间。", add("0000"));
	}

	@Test
	public void deleteRefusesTheDefaultRoomsAndKeepsTheRoomWhenCancelled() throws Exception {
		MainActivity main = withRoom4("1000");
		main.findViewById(R.id.main_edit_btn).performClick();
		idle(2);
		// Position 2 is the third default room.
		tap(main, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.choosedialog_del).performClick();
		assertEquals("默认房间不可删除", ShadowToast.getTextOfLatestToast());
		// No confirm dialog appears for a default room.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tap(main, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.choosedialog_del).performClick();
		// Cancelling the confirm dialog keeps all four rooms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(4, rooms(main).size());
	}
}
