/*
 * Starts the main activity with the system property location.city set. It then pumps the main
 * looper until something is logged under the tag MainActivity, and checks that the first such line
 * reports a result of true.
 */
package com.soldanix.weatherandlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The weather demo, with the weather stand-in up (stubs/WeatherServer.java, as .ci/run starts it). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void logsTheResultForTheLocatedCity() throws Exception {
		System.setProperty("location.city", "上海市");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(activity.findViewById(R.id.main_room));
		// Up to 80 rounds, each of 50 ms looper time plus 25 ms real sleep, so both posted
		// main-thread work and background work can progress.
		for (int i = 0; i < 80 && ShadowLog.getLogsForTag("MainActivity").isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(25);
		}
		// The property is cleared before the assertion, so a failure does not leave it set for
		// later tests.
		System.clearProperty("location.city");
		assertEquals("---------------------------------On Weather result:true", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
	}
}
