/*
 * Robolectric tests of how the app syncs its rooms with the controller process that LampStandIn
 * manages. Each test starts from the cleared statics freshApp leaves. It then brings that
 * controller up with a room layout, or stops it, builds a screen and lets real time pass. Finally
 * it checks the next started activity, the rooms RoomManage holds and the controller's log.
 */
package com.example.singecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.example.singecolor.datacenter.RoomManage;
import com.example.singecolor.info.RoomInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControllerLinkTest {

	@Before
	public void setUp() throws Exception {
		// Without this reset, StartActivity's static flags and the RoomManage singleton would
		// carry connection state and rooms over from an earlier test.
		LampStandIn.freshApp();
	}

	private static String next(Activity activity) {
		// Removes the intent it returns, so each call yields the next started activity.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private List<RoomInfo.RoomData> rooms(Activity activity) {
		return RoomManage.getInstance().getRoomInfo(activity).room;
	}

	@Test
	public void startSyncsTheControllersLayoutIntoTheRooms() throws Exception {
		LampStandIn.start("1:1111", "2:1100", "5:1000");
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// 3.1 s of real time lets the start screen finish its exchange with the controller before
		// the checks.
		LampStandIn.runLooper(3100);

		assertTrue(StartActivity.isConnection);
		assertEquals(GuideActivity.class.getName(), next(activity));
		List<RoomInfo.RoomData> rooms = rooms(activity);
		// Three default rooms, plus room 5 from the controller appended after them.
		assertEquals(4, rooms.size());
		assertTrue(rooms.get(0).isConfiguration && rooms.get(0).lamp4IsExist);
		assertTrue(rooms.get(1).lamp2IsExist && !rooms.get(1).lamp3IsExist);
		assertEquals("卧室", rooms.get(2).name);
		// The controller reports no lamps for the third default room, so it keeps its default name
		// and stays unconfigured.
		assertFalse(rooms.get(2).isConfiguration);
		assertEquals(5, rooms.get(3).id);
		assertEquals("未命名房间", rooms.get(3).name);
		assertTrue(rooms.get(3).lamp1IsExist && !rooms.get(3).lamp2IsExist);

		String log = LampStandIn.log();
		assertTrue(log, log.contains("type=0x15 time check"));
		assertTrue(log, log.contains("type=0x16 layout"));
		assertTrue(log, log.contains("2C 96 07 0F 03 00 00 01 00 00 00 00 EA"));
	}

	@Test
	public void retryAfterTheControllerComesUpReachesTheMainScreen() throws Exception {
		// Stopping first makes sure nothing answers, so the no-connection screen shows its dialog.
		LampStandIn.stop();
		NOConnectionAcitivity activity = Robolectric.buildActivity(NOConnectionAcitivity.class).setup().get();
		LampStandIn.runLooper(500);
		assertFalse(StartActivity.isConnection);

		LampStandIn.start("3:0011");
		// Retry is pressed on the dialog the screen showed, after the controller is back up with
		// room 3.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_noconnection_retry).performClick();
		LampStandIn.runLooper(1500);

		assertEquals(MainActivity.class.getName(), next(activity));
		assertTrue(rooms(activity).get(2).lamp3IsExist && !rooms(activity).get(2).lamp2IsExist);
	}

	@Test
	public void mergeDropsAnEmptyAddedRoomAndInsertsNewSlotsInIdOrder() throws Exception {
		// Only built, not set up, so it gives RoomManage a context without the activity's own
		// start-up running.
		List<RoomInfo.RoomData> rooms = rooms(Robolectric.buildActivity(MainActivity.class).get());
		for (int id : new int[] { 4, 6 }) {
			RoomInfo.RoomData room = new RoomInfo().new RoomData();
			room.id = id;
			room.isConfiguration = true;
			room.lamp1IsExist = true;
			rooms.add(room);
		}
		// Rooms 4 and 6 hold a lamp locally, but the controller reports rooms 1, 5 and 7.
		LampStandIn.connect("1:1000", "5:0100", "7:0001");

		int[] ids = new int[rooms.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = rooms.get(i).id;
		}
		// Rooms 4 and 6, which the controller reports empty, are dropped, defaults 2 and 3 are
		// kept, and 5 and 7 are inserted in id order.
		assertEquals("[1, 2, 3, 5, 7]", java.util.Arrays.toString(ids));
		assertEquals("书房", rooms.get(1).name);
		// Index 3 is room 5 with layout 0100 and index 4 is room 7 with 0001.
		assertTrue(rooms.get(3).lamp2IsExist && rooms.get(4).lamp4IsExist);
	}
}
