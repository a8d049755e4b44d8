/*
 * Robolectric tests of the launch screen and the two protocol test screens it opens. The helpers
 * open a screen through the intent the launch screen actually starts, pick spinner entries and
 * press send. After each send they let real time pass, so socket threads can get replies from the
 * controller process LampStandIn starts. The SkyDance test instead starts its controller through
 * stubs/netns.sh and checks the screen text and that controller's log file.
 */
package com.brabetra.socketservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.brabetra.socketservice.R;
import com.example.singecolor.LampStandIn;
import com.soldanix.skydance.bean.ControllerListMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class LaunchMainActivityTest {

	@Test
	public void launchesAndItsButtonsOpenTheTwoTestScreens() {
		// setup takes the activity through create, start and resume, so its click listeners are
		// attached before the clicks.
		LaunchMainActivity activity = Robolectric.buildActivity(LaunchMainActivity.class).setup().get();
		activity.findViewById(R.id.btn_single_color).performClick();
		// getNextStartedActivity removes the intent it returns, so after the second click it
		// returns that click's intent.
		assertEquals(SingleColorTestActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btn_SkyDance).performClick();
		assertEquals(SkyDanceTestActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the screen the launch screen's button starts. */
	private static <T extends Activity> T open(int button, Class<T> screen) {
		LaunchMainActivity launch = Robolectric.buildActivity(LaunchMainActivity.class).setup().get();
		launch.findViewById(button).performClick();
		Intent intent = shadowOf(launch).getNextStartedActivity();
		// Building the screen with the captured intent gives it exactly the extras the launch
		// screen put in.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Picks each spinner entry in turn and presses send, letting the reply come back. */
	private static void send(Activity screen, int... entries) throws InterruptedException {
		for (int entry : entries) {
			((Spinner) screen.findViewById(R.id.spinner)).setSelection(entry);
			// Idling the main looper delivers the spinner's selection callback before send is
			// pressed.
			shadowOf(Looper.getMainLooper()).idle();
			screen.findViewById(R.id.btn_send).performClick();
			// 300 ms of real time, with looper idling, lets the reply arrive on the socket thread
			// and be posted to the text view.
			LampStandIn.runLooper(300);
		}
	}

	private static String text(Activity screen) {
		return ((TextView) screen.findViewById(R.id.textView)).getText().toString();
	}

	@Test
	public void singleColourScreenShowsTheScanTimeCheckAndLayoutRepliesAsHex() throws Exception {
		// Rooms are written as id:lamps; here room 1 has all four lamps and room 2 has the first
		// two.
		LampStandIn.start("1:1111", "2:1100");
		SingleColorTestActivity screen = open(R.id.btn_single_color, SingleColorTestActivity.class);
		// Spinner entries 0, 5 and 6; the three hex lines asserted below are matched against the
		// text the screen shows after these sends.
		send(screen, 0, 5, 6);

		String text = text(screen);
		// Each reply is checked as a whole line, from the leading space to the newline, so a
		// longer frame with the same prefix does not match.
		assertTrue(text, text.contains(" 0A 1B 2C 91 00 00 00 EA\n"));
		assertTrue(text, text.contains(" 0A 1B 2C 95 00 00 00 EA\n"));
		assertTrue(text, text.contains(" 0A 1B 2C 96 07 0F 03 00 00 00 00 00 00 00 EA\n"));
		assertTrue(LampStandIn.log().contains("type=0x15 time check"));
	}

	@Test
	public void skyDanceScreenFindsTheStandInAndSendsEachEntry() throws Exception {
		// a fresh stand-in (state, log) in the namespace, and the discovery's process-wide manager anew
		assertEquals(0, new ProcessBuilder("bash", "stubs/netns.sh", "skydance").inheritIO().start().waitFor());
		ControllerListMgr.netDao = null;
		SkyDanceTestActivity screen = open(R.id.btn_SkyDance, SkyDanceTestActivity.class);
		// 1.5 s for discovery to find the controller and print its address and MAC as the only
		// line.
		LampStandIn.runLooper(1500);
		assertEquals("10.77.0.2: ACCF23A0B1C2\n", text(screen));

		// send works 3 s after the find; every entry (7 off then 8 query), then 6 on and 8 query again
		LampStandIn.runLooper(3000);
		send(screen, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 6, 8);
		LampStandIn.runLooper(1000);

		String text = text(screen);
		// One of the entries is answered with a toast instead of a frame; only the latest toast is
		// checked.
		assertEquals("操作未实现", ShadowToast.getTextOfLatestToast());
		assertTrue(text, text.contains("Receive: 55 AA 5A A5 7E 01 01 05 00 01 00 00 01 00 01 81 00 01 01 00 7E\n"));
		assertTrue(text, text.contains("Controller info changed for event: 0x0C\n"));
		assertTrue(text, text.contains(" 01 D0 00 03 01 05 01 00 7E\n"));
		int off = text.indexOf("Switch state:false\n");
		// Checks order as well as presence: the first off line must come before the first on line.
		assertTrue(text, off >= 0 && off < text.indexOf("Switch state:true\n"));
		assertEquals("StandIn-AP", screen.controller.getDeviceInfo().ssid);
		// found again by its mac: the same controller, not a second one
		ControllerListMgr.netDao.reconnectWiFi();
		LampStandIn.runLooper(1000);
		assertEquals(1, screen.netManager.getControllerList().size());
		// The controller's own log records both the discovery broadcast the app sent and one of
		// its frames.
		String log = new String(Files.readAllBytes(Paths.get("/tmp/lampnet/skydance.log")), "UTF-8");
		assertTrue(log, log.contains("<- 10.77.0.1:48899 \"HF-A11ASSISTHREAD\""));
		assertTrue(log, log.contains(" 7E 01 01 05 00 01 00 00 01 00 01 01 00 07 10 F0 80 80 00 FF 00 00 7E "));
	}
}
