/*
 * Checks which screen StartActivity opens once its timer has run. Each start idles the main looper
 * 3.1 seconds and reads the activity it started. With a fresh app and LampStandIn.stop() called,
 * the first start goes to GuideActivity and a second start goes to NOConnectionAcitivity.
 */
package com.example.singecolor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private String nextAfterTimer() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		// getNextStartedActivity yields null if nothing was started by then, so the call throws
		// instead of returning a name.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void withNothingAnsweringMovesOnToGuideThenToNoConnection() throws Exception {
		LampStandIn.freshApp();
		LampStandIn.stop();
		assertEquals(GuideActivity.class.getName(), nextAfterTimer());
		assertEquals(NOConnectionAcitivity.class.getName(), nextAfterTimer());
	}
}
