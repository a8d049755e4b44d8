package com.example.singecolor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.singecolor.datacenter.RoomManage;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Test side of the lamp controller stand-in (stubs/LampController.java in the network namespace
 * of stubs/netns.sh, which the tests' broadcast address 10.77.0.255 reaches), and a fresh start
 * of the app's process-wide state.
 */
public class LampStandIn {

	/** (Re)starts the stand-in with rooms such as "1:1111"; the namespace comes up if missing. */
	public static void start(String... layout) {
		run("lamp", layout);
	}

	/** Connected as the app gets there: StartActivity against the stand-in with these rooms. */
	public static void connect(String... layout) throws Exception {
		start(layout);
		Robolectric.buildActivity(StartActivity.class).setup();
		runLooper(1500);
	}

	/** Stops the stand-in; the namespace stays, so nothing answers the app. */
	public static void stop() throws Exception {
		// Exits non-zero when the namespace does not exist; bring it up first so lamp-stop has a
		// namespace to act in.
		if (new ProcessBuilder("ip", "netns", "pids", "lampnet").start().waitFor() != 0) {
			run("up");
		}
		run("lamp-stop");
	}

	/** What the stand-in has received and sent since it started. */
	public static String log() throws Exception {
		return new String(Files.readAllBytes(Paths.get("/tmp/lampnet/lamp.log")), "UTF-8");
	}

	/** Lets real time pass for the socket threads while the main looper runs its messages. */
	public static void runLooper(long millis) throws InterruptedException {
		// Moves in 50 ms steps of real sleep plus looper time: 1500 gives 30 steps, and 0 gives
		// none.
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** A first launch: no connection known, rooms loaded anew from (empty) preferences. */
	public static void freshApp() throws Exception {
		StartActivity.isConnection = false;
		StartActivity.isRead = false;
		// Reflection on the field named "instance"; a rename of that field breaks every test that
		// calls this.
		Field instance = RoomManage.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Cleared, so the next getInstance loads the rooms again from preferences.
		instance.set(null, null);
	}

	private static void run(String command, String... args) {
		String[] line = new String[args.length + 3];
		line[0] = "bash";
		line[1] = "stubs/netns.sh";
		line[2] = command;
		System.arraycopy(args, 0, line, 3, args.length);
		try {
			// Any non-zero exit of the script fails the test at once.
			assertEquals(0, new ProcessBuilder(line).inheritIO().start().waitFor());
		} catch (Exception e) {
			// Wrapped so callers such as start need no throws clause.
			throw new AssertionError(e);
		}
	}
}
