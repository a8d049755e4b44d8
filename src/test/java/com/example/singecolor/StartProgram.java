package com.example.singecolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts one program the way a launcher does, under Robolectric: not part of the test suite (its
 * name does not end in Test). Run it with
 * mvn test -Dtest=StartProgram -Dprogram=LAUNCHER_ACTIVITY_CLASS [-Dseconds=N]
 * It starts the manifest's launcher activity of that name, idles the main looper for N seconds
 * (default 8), following the screens the program opens by itself, and prints what the last
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		// Sends the app's android.util.Log output to the console among the printed lines.
		ShadowLog.stream = System.out;
		String program = System.getProperty("program", StartActivity.class.getName());
		Intent launcher = null;
		// Only launcher activities of the manifest qualify; the intent carries MAIN and LAUNCHER
		// as a launcher's would.
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
			if (info.activityInfo.name.equals(program)) {
				launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
						.setClassName(info.activityInfo.packageName, program);
			}
		}
		if (launcher == null) {
			throw new IllegalArgumentException("not a launcher activity in the manifest: " + program);
		}
		Activity activity = Robolectric.buildActivity(Class.forName(program).asSubclass(Activity.class), launcher)
				.setup().get();
		// Wall-clock time, not looper time: each pass sleeps at least 20 ms and advances the
		// looper 50 ms, so the default 8 s gives at most 400 passes, up to 20 s of looper time.
		long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 8);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Gives work on other threads real time to run and post back to the main looper.
			Thread.sleep(20);
			// Only the newest screen's started activities are followed; earlier screens stay
			// created.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				System.out.println("== opens " + next.getComponent().getClassName());
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			}
		}
		System.out.println("== screen " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
		// Printed only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// Hidden or gone views are skipped with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and other TextView subclasses print too; empty text does not.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
