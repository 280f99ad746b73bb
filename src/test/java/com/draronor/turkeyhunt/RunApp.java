/*
 * Launches the activity the manifest marks as launcher, after AppHost.start has set up the weather
 * server, permissions and services, then prints the visible view tree and saves a PNG of the
 * window. It asserts nothing; its results are the printed lines and the file, and tearDown stops
 * the server even when the launch fails.
 */
package com.draronor.turkeyhunt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the manifest's launcher activity on the stand-ins, prints its visible views
 * and writes a screenshot. Not a *Test, so plain `mvn test` skips it: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void launch() throws Exception {
		AppHost.start();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// The first match is taken; with no launcher match, get(0) throws and the run fails.
		String cls = found.get(0).activityInfo.name;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(cls);
		// Passing the launcher intent gives the activity the same intent a home-screen launch
		// would.
		Activity a = Robolectric.buildActivity(activityClass, main).setup().get();
		// Runs work posted to the main looper so the dump and screenshot see the loaded screen.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Started " + cls + " title=" + a.getTitle());
		AppHost.dump(a.getWindow().getDecorView(), "");
		// Written to target/screenshots/RunApp.png, relative to the working directory.
		System.out.println("Screenshot: " + AppHost.screenshot(a, "RunApp").getAbsolutePath());
	}
}
