/*
 * Drives the room timer screens end to end under Robolectric. Each test starts from
 * LampStandIn.freshApp(), puts timers straight into RoomManage's saved rooms with store, opens
 * TimingActivity for a room, and steps through the editor and its pickers by clicks and touch
 * events. Child screens are followed by peeking the intent a screen started (open) and later
 * consuming that intent to hand the child's result back (close). Effects are checked in the list
 * rows, in LampStandIn's log of sent frames, and by reloading the saved rooms with saved. The last
 * two tests check TimingInfo's byte layout directly.
 */
package com.example.singecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.info.RoomInfo;
import com.example.singecolor.view.MyNumberPicker;
import com.soldanix.singlecolor.bean.TimingInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimingTest {

	@Before
	public void setUp() throws Exception {
		LampStandIn.freshApp();
	}

	/** The clock button of a room's scenes opens this, with the room's list position. */
	private static TimingActivity timers(int room) {
		// The room extra is the index into RoomManage's room list, the same index that store and
		// saved use.
		return Robolectric.buildActivity(TimingActivity.class, new Intent().putExtra("room", room)).setup().get();
	}

	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// It peeks rather than takes the started intent, so the intent stays queued for close to
		// pass to receiveResult. The assert fails if the caller started a different screen.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the screen's button that finishes it and hands its result back to the caller. */
	private static void close(Activity from, Activity screen, int button) {
		screen.findViewById(button).performClick();
		assertTrue(screen.isFinishing());
		// Consumes the intent that open peeked and delivers the finished screen's result code and
		// data to the caller, so the caller's onActivityResult sees the choice made on that
		// screen.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	private static View row(Activity list, int position, int id) {
		ListView view = list.findViewById(R.id.timing_list);
		// Without populateItems the ListView has no child views under Robolectric, and getChildAt
		// would return null. The position is therefore a child index among the laid-out rows.
		shadowOf(view).populateItems();
		return view.getChildAt(position).findViewById(id);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static RoomInfo.TimeData store(int room, int type, int scenarioId, boolean state) {
		// TimeData is an inner class, so it needs a RoomInfo instance to be created. Every stored
		// timer is 7:30 on Tuesday and Friday, which the editor's hour picker and the list's
		// detail text later show.
		RoomInfo.TimeData timer = new RoomInfo().new TimeData();
		timer.type = type;
		timer.scenarioId = scenarioId;
		timer.state = state;
		timer.hour = 7;
		timer.min = 30;
		timer.tue = true;
		timer.fri = true;
		// The timer is added to the room's list and the rooms are saved. The returned object is
		// the one added, so later field changes made by a test affect that list entry.
		RoomManage.getInstance().getRoomInfo(RuntimeEnvironment.getApplication()).room.get(room).timeDatas.add(timer);
		RoomManage.getInstance().saveRoom(RuntimeEnvironment.getApplication());
		return timer;
	}

	/** The timers of a room as saved, read back as a new start of the app does. */
	private static List<RoomInfo.TimeData> saved(int room) throws Exception {
		// It calls freshApp again before reading, so each test uses it only as its last check,
		// after which the screens it opened are no longer inspected.
		LampStandIn.freshApp();
		return RoomManage.getInstance().getRoomInfo(RuntimeEnvironment.getApplication()).room.get(room).timeDatas;
	}

	@Test
	public void aLampTimerMadeInTheEditorReachesTheControllerWhenSwitchedOn() throws Exception {
		LampStandIn.connect("1:1111");
		TimingActivity list = timers(0);
		list.findViewById(R.id.timing_more).performClick();
		EditTimingActivity editor = open(list, EditTimingActivity.class);
		MyNumberPicker hour = editor.findViewById(R.id.edittiming_hour);
		// The drag below is expected to move the hour two rows forward, wrapping past 23, so a
		// start of 23 expects 1. The minute picker is not touched and keeps its value.
		int h = (hour.getValue() + 2) % 24, m = ((MyNumberPicker) editor.findViewById(R.id.edittiming_min)).getValue();
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t. The move and lift go from y 100 to y 20, an
		// 80-pixel upward drag spread over one and two seconds.
		hour.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		hour.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 20, 0));
		hour.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 20, 0));

		editor.findViewById(R.id.edittiming_lamp).performClick();
		editor.findViewById(R.id.edittiming_typelayout).performClick();
		LampActivity lamps = open(editor, LampActivity.class);
		lamps.findViewById(R.id.lamp_layout2).performClick();
		close(editor, lamps, R.id.back);
		// Picking a lamp in LampActivity and going back shows the lamps as a count in the name
		// field.
		assertEquals("3盏灯", text(editor.findViewById(R.id.edittiming_name)));

		editor.findViewById(R.id.edittiming_repeatlayout).performClick();
		RepeatActivity repeat = open(editor, RepeatActivity.class);
		repeat.findViewById(R.id.repeart_layoutevery).performClick();
		close(editor, repeat, R.id.back);
		assertEquals("每天", text(editor.findViewById(R.id.edittiming_repeat)));
		// Completing hands the new timer back to the list. The list's first row then titles the
		// timer by its lamps and shows it off ("关闭") until the toggle is tapped.
		close(list, editor, R.id.edittiming_complete);

		assertEquals("\"3盏灯\"关闭", text(row(list, 0, R.id.timing_item_title)));
		row(list, 0, R.id.timing_item_toggle).performClick();
		LampStandIn.runLooper(1000);

		// Hour and minute go into the expected frame as two hex digits each, so h = 9 and m = 5
		// give "09 05". The other bytes are fixed by the choices made above.
		String sent = String.format("14 0F 01 01 %02X %02X FF 01 2D 00 00 00 FF 00 00 FF 00", h, m);
		assertTrue(LampStandIn.log(), LampStandIn.log().contains(sent));
		assertTrue(saved(0).get(0).state);
	}

	private static void touch(View view, long down, long at, int action, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	/** A frame of the screen: its views' scrolling steps on. */
	private static void draw(Activity screen) {
		screen.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aTouchDuringAFlingDragsTheHourFromWhereTheFingerIs() throws Exception {
		TimingActivity list = timers(0);
		list.findViewById(R.id.timing_more).performClick();
		EditTimingActivity editor = open(list, EditTimingActivity.class);
		MyNumberPicker hour = editor.findViewById(R.id.edittiming_hour);
		long t = SystemClock.uptimeMillis();
		// A 50-pixel upward flick in 50 ms. The draws around a 50 ms idle let the picker's
		// scrolling step forward, so the fling is still moving when the next touch arrives.
		touch(hour, t, t, MotionEvent.ACTION_DOWN, 10, 150);
		touch(hour, t, t + 50, MotionEvent.ACTION_MOVE, 10, 100);
		touch(hour, t, t + 50, MotionEvent.ACTION_UP, 10, 100);
		draw(editor);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		draw(editor);

		// caught mid-fling and held two and a half rows down
		t = SystemClock.uptimeMillis();
		touch(hour, t, t, MotionEvent.ACTION_DOWN, 10, 50);
		// The finger moves by half the picker's height and holds there. The value read at that
		// point must stay the same after another frame is drawn and the same spot is reported
		// again, so a finger that is down stops the fling from moving the picker.
		touch(hour, t, t + 500, MotionEvent.ACTION_MOVE, 10, 50 + hour.getHeight() / 2);
		int held = hour.getValue();
		draw(editor);
		touch(hour, t, t + 1000, MotionEvent.ACTION_MOVE, 10, 50 + hour.getHeight() / 2);
		assertEquals(held, hour.getValue());
	}

	@Test
	public void switchingASceneTimerOffSendsTheSceneAndSavesTheState() throws Exception {
		LampStandIn.connect("2:1111");
		// This timer is at room position 1, type 0, scenario 2, and switched on. The title names
		// scene "放松" and reads as a scene turning on.
		store(1, 0, 2, true);
		TimingActivity list = timers(1);
		assertEquals("\"放松\"情景开启", text(row(list, 0, R.id.timing_item_title)));
		row(list, 0, R.id.timing_item_toggle).performClick();
		LampStandIn.runLooper(1000);

		String log = LampStandIn.log();
		// Switching the timer off is expected to send this fixed frame, in which the stored 7:30
		// appears as 07 1E.
		assertTrue(log, log.contains("14 0F 02 02 07 1E 12 02 0F 46 46 46 B9 46 46 B9 46"));
		assertFalse(saved(1).get(0).state);
	}

	@Test
	public void editOpensTheTimerAndTheListShowsTheChosenScene() throws Exception {
		store(0, 0, 0, false);
		TimingActivity list = timers(0);
		row(list, 0, R.id.timing_item_edit).performClick();
		EditTimingActivity editor = open(list, EditTimingActivity.class);
		// The editor opens on the stored timer, showing hour 7 from store and the name of scenario
		// 0.
		assertEquals(7, ((MyNumberPicker) editor.findViewById(R.id.edittiming_hour)).getValue());
		assertEquals("回家", text(editor.findViewById(R.id.edittiming_name)));

		editor.findViewById(R.id.edittiming_typelayout).performClick();
		SceneActivity scenes = open(editor, SceneActivity.class);
		ListView options = scenes.findViewById(R.id.timingscene_list);
		shadowOf(options).populateItems();
		// Child 3 is the fourth listed scene. The final checks expect it to be titled "看电视" and
		// saved as scenarioId 3.
		options.getChildAt(3).findViewById(R.id.timingscene_item_layout).performClick();
		close(editor, scenes, R.id.back);
		close(list, editor, R.id.edittiming_complete);

		assertEquals("\"看电视\"情景开启", text(row(list, 0, R.id.timing_item_title)));
		// The detail lists only the stored Tuesday and Friday ("二" and "五"), each followed by
		// three spaces.
		assertEquals("二   五   ", text(row(list, 0, R.id.timing_item_detail)));
		assertEquals(3, saved(0).get(0).scenarioId);
	}

	@Test
	public void deleteRemovesTheTimerAndSavesTheList() throws Exception {
		store(0, 1, 0, false);
		TimingActivity list = timers(0);
		row(list, 0, R.id.timing_item_del).performClick();

		// The row's delete empties the adapter at once, and the reload shows that the shortened
		// list was saved.
		assertEquals(0, ((ListView) list.findViewById(R.id.timing_list)).getAdapter().getCount());
		assertEquals(0, saved(0).size());
	}

	@Test
	public void theEditorRefusesATimeTheRoomAlreadyHas() throws Exception {
		// Both timers start at the stored 7:30 on Tuesday and Friday. The next lines change them
		// in memory, putting stored on the editor's starting time and other one hour later, so a
		// new timer at the starting time clashes with stored.
		RoomInfo.TimeData stored = store(0, 1, 0, false), other = store(0, 1, 0, false);
		TimingActivity list = timers(0);
		list.findViewById(R.id.timing_more).performClick();
		EditTimingActivity editor = open(list, EditTimingActivity.class);
		stored.hour = ((MyNumberPicker) editor.findViewById(R.id.edittiming_hour)).getValue();
		stored.min = ((MyNumberPicker) editor.findViewById(R.id.edittiming_min)).getValue();
		other.hour = (stored.hour + 1) % 24;
		editor.findViewById(R.id.edittiming_complete).performClick();

		assertEquals("该时间段已存在，请重新选择", ShadowToast.getTextOfLatestToast());
		// The refusal shows as a toast, and the editor stays open.
		assertFalse(editor.isFinishing());

		// Editing the other timer onto that time is refused too, and leaves it as it was.
		row(list, 1, R.id.timing_item_edit).performClick();
		editor = open(list, EditTimingActivity.class);
		((MyNumberPicker) editor.findViewById(R.id.edittiming_hour)).setValue(stored.hour);
		((MyNumberPicker) editor.findViewById(R.id.edittiming_min)).setValue(stored.min);
		editor.findViewById(R.id.edittiming_complete).performClick();
		assertFalse(editor.isFinishing());
		// other keeps the hour set above, so the refused edit did not write the picker's values
		// into it, and both timers are still saved.
		assertEquals((stored.hour + 1) % 24, other.hour);
		assertEquals(2, saved(0).size());
	}

	@Test
	public void rowsBoundAnewAfterADeleteReportNoSwitch() throws Exception {
		LampStandIn.connect("1:1111");
		store(0, 1, 0, true);
		// The first timer is on and the second is off at 8:30, so the two rows differ.
		store(0, 1, 0, false).hour = 8;
		TimingActivity list = timers(0);
		row(list, 0, R.id.timing_item_del).performClick();
		// After the delete, row 0 is bound to the off timer and must show unchecked.
		assertFalse(((ToggleButton) row(list, 0, R.id.timing_item_toggle)).isChecked());
		LampStandIn.runLooper(500);
		// No frame starting "14 0F" may be sent, as the timer frames expected in this class do, so
		// rebinding a row's toggle is not taken as the user switching it.
		assertFalse(LampStandIn.log(), LampStandIn.log().contains("14 0F"));
	}

	@Test
	public void liftingTwiceWhileTheButtonsSlideBackLeavesNothingTicking() throws Exception {
		store(0, 1, 0, false);
		TimingActivity list = timers(0);
		View item = row(list, 0, R.id.timing_item_layout), view = list.findViewById(R.id.timing_list);
		long t = SystemClock.uptimeMillis();
		touch(item, t, t, MotionEvent.ACTION_DOWN, 10, 30);
		// Every event carries time t, so only the 110-pixel leftward distance, from x 10 to x
		// -100, makes this a swipe.
		touch(item, t, t, MotionEvent.ACTION_MOVE, -100, 30);
		touch(item, t, t, MotionEvent.ACTION_UP, -100, 30);
		LampStandIn.runLooper(500);
		// the edit and delete buttons are out: two taps while they slide back
		for (int tap = 0; tap < 2; tap++) {
			touch(view, t, t, MotionEvent.ACTION_DOWN, 10, 30);
			touch(view, t, t, MotionEvent.ACTION_UP, 10, 30);
		}
		LampStandIn.runLooper(500);
		Thread.sleep(50);
		// The main looper must have no pending messages left, so the two lifts did not leave a
		// repeating animation step or delayed message behind.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static int days(String days) {
		TimingInfo info = new TimingInfo();
		info.room = 1;
		info.mon = days.contains("mon");
		info.tue = days.contains("tue");
		info.wed = days.contains("wed");
		info.thu = days.contains("thu");
		info.fri = days.contains("fri");
		info.sat = days.contains("sat");
		info.sun = days.contains("sun");
		// Byte 4 of the encoded timer holds the days. The & 0xFF reads it unsigned, so the
		// all-days value compares as 255 rather than -1.
		return info.toByteArray()[4] & 0xFF;
	}

	@Test
	public void daysAreBitsMondayUpAndAllSevenAddTheEveryDayBit() {
		assertEquals(0x00, days(""));
		assertEquals(0x01, days("mon"));
		assertEquals(0x44, days("wed sun"));
		assertEquals(0x7E, days("tue wed thu fri sat sun"));
		// Monday is 0x01 and each later day doubles, so Wednesday 0x04 plus Sunday 0x40 gives
		// 0x44. All seven days give 0x7F plus 0x80, which is why six days give 0x7E but seven give
		// 0xFF.
		assertEquals(0xFF, days("mon tue wed thu fri sat sun"));
	}

	@Test
	public void commandTypeSetsTheOnOrOffBitBesideTheLamps() {
		TimingInfo info = new TimingInfo();
		info.room = 3;
		info.lamp1 = true;
		info.lamp4 = true;
		// Lamps 1 and 4 give 0x01 + 0x08 = 0x09 in byte 6. Types 1 and 2 add 0x10 and 0x20, and
		// type 3 adds nothing, like type 0.
		int[] expected = { 0x09, 0x19, 0x29, 0x09 };
		for (int type = 0; type < 4; type++) {
			info.commandType = type;
			assertEquals(expected[type], info.toByteArray()[6]);
		}
		// Room 3 is expected as 0x04 in both byte 0 and byte 5.
		assertEquals(0x04, info.toByteArray()[0]);
		assertEquals(0x04, info.toByteArray()[5]);
	}
}
