package com.brabetra.socketservice.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.brabetra.socketservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchMainActivityTest {

	@Test
	public void launchesAndItsButtonsOpenTheTwoTestScreens() {
		LaunchMainActivity activity = Robolectric.buildActivity(LaunchMainActivity.class).setup().get();
		activity.findViewById(R.id.btn_single_color).performClick();
		assertEquals(SingleColorTestActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btn_SkyDance).performClick();
		assertEquals(SkyDanceTestActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
