/*
 * Robolectric tests of the side-menu weather on the main screen, run against a weather server.
 * Each test sets the local hour through the default time zone and the city through a system
 * property. It opens the main screen, waits up to about 2 s of real time for the city text, then
 * opens the side menu and reads the city, temperature, range and icon. The @After method restores
 * the zone and the weather URL and clears the city.
 */
package com.example.singecolor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The side menu's weather, with the weather stand-in up (stubs/WeatherServer.java, as .ci/run starts it). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityWeatherTest {

	/**
	 * Captured when each test instance is created, before the test changes them.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final String url = System.getProperty("weather.url");

	@After
	public void restore() {
		TimeZone.setDefault(zone);
		// System.setProperty throws on a null value, so this relies on weather.url being set for
		// the run.
		System.setProperty("weather.url", url);
		System.clearProperty("location.city");
	}

	/** Opens the main screen at half past the given local hour, located in the city, and its side menu once the weather has come or 2 s passed. */
	private MainActivity open(String city, int hour) throws Exception {
		// The offset is the target time of day minus the current UTC time of day, so local time
		// reads hour:30. At 05:00 UTC with hour 12 it is 12:30 - 05:00 = 7 h 30 min.
		TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + 30) * 60000L - System.currentTimeMillis() % 86400000), "test"));
		System.setProperty("location.city", city);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// At most 80 rounds of 50 ms looper time and a 25 ms sleep, stopping as soon as the city
		// text is filled.
		for (int i = 0; i < 80 && text(activity, R.id.main_sidebarmenu_city).isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(25);
		}
		activity.findViewById(R.id.main_sidebarmenu).performClick();
		// 30 frames of 16 ms give the drawer animation time to run.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		return activity;
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int icon(MainActivity activity) {
		// The resource id the drawable was created from identifies which icon is shown.
		return shadowOf(((ImageView) activity.findViewById(R.id.main_sidebarmenu_type)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void sideMenuShowsTheWeatherOfTheLocatedCity() throws Exception {
		MainActivity activity = open("深圳市", 12);
		assertEquals("深圳", text(activity, R.id.main_sidebarmenu_city));
		assertEquals("29℃", text(activity, R.id.main_sidebarmenu_temperature));
		assertEquals("26-32℃", text(activity, R.id.main_sidebarmenu_range));
		assertEquals(R.drawable.weather_cloudy_dya, icon(activity));
	}

	@Test
	public void dayTypesTakeTheNightIconFrom18To7OthersTheirOwnOrUnknown() throws Exception {
		// Hours 7 and 18 both give the night icon, the two boundaries of the night range.
		assertEquals(R.drawable.weather_cloudy_night, icon(open("深圳市", 7)));
		assertEquals(R.drawable.weather_cloudy_night, icon(open("深圳市", 18)));
		assertEquals(R.drawable.weather_light_rain, icon(open("上海市", 12)));
		assertEquals(R.drawable.weather_unknow, icon(open("广州市", 12)));
	}

	@Test
	public void rangeKeepsTheMinusOfNegativeTemperaturesAndTakesValuesWithoutTheDegreeSign() throws Exception {
		MainActivity activity = open("北京市", 12);
		assertEquals("-3℃", text(activity, R.id.main_sidebarmenu_temperature));
		// A negative low temperature keeps its minus sign, so -8 to 2 reads "-8-2℃".
		assertEquals("-8-2℃", text(activity, R.id.main_sidebarmenu_range));
		assertEquals("22-27℃", text(open("广州市", 12), R.id.main_sidebarmenu_range));
	}

	@Test
	public void unknownCityOrNoServerLeavesTheDefaults() throws Exception {
		MainActivity activity = open("火星市", 12);
		assertEquals("", text(activity, R.id.main_sidebarmenu_temperature));
		assertEquals(R.drawable.weather_unknow, icon(activity));
		// Points the weather URL at a local port where no weather server is expected, so the
		// request fails and the range stays empty.
		System.setProperty("weather.url", "http://127.0.0.1:9/weather_mini");
		assertEquals("", text(open("深圳市", 12), R.id.main_sidebarmenu_range));
	}
}
