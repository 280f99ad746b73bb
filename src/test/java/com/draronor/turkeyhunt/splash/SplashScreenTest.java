/*
 * Checks three splash screen behaviours. Continue leads to area setup until the location table has
 * a row, and then to Home. The first launch seeds the help flags in the default preferences, and a
 * later launch does not overwrite them. The partner and social buttons end in web VIEW intents
 * when a browser is the only app that can open links.
 */
package com.draronor.turkeyhunt.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.draronor.turkeyhunt.AppHost;
import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.SetLocationActivity;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void continueGoesToAreaSetupUntilAnAreaIsSaved() {
		// With an empty location table, Continue starts SetLocationActivity.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		splash.findViewById(R.id.btnContinue).performClick();
		assertEquals(SetLocationActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// One stored row is enough for the same button to start HomeActivity.
		new LocationDBAdapter(app).open().insertEntry(1231209544, 33.12f, -84.56f, "Ridge", 0);
		splash.findViewById(R.id.btnContinue).performClick();
		assertEquals(HomeActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstRunSeedsTheHelpFlagsOnce() throws Exception {
		// The first-install time is fixed before the splash is built.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.firstInstallTime = 1400000000000L;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		Robolectric.buildActivity(SplashScreen.class).setup();
		// The first launch sets each of these seven help flags to true.
		for (String key : new String[] {"help_status", "help_status_home", "help_status_map",
				"help_status_filter", "help_status_addicon", "help_status_measure", "help_status_weather"})
			assertTrue(key, prefs.getBoolean(key, false));

		// Help the user turned off stays off on the next launch.
		prefs.edit().putBoolean("help_status", false).commit();
		// A second launch must not reseed, so the false just stored stays false.
		Robolectric.buildActivity(SplashScreen.class).setup();
		assertFalse(prefs.getBoolean("help_status", true));
	}

	@Test
	public void partnerAndSocialButtonsOpenWebPages() {
		// A browser is the only app that opens links, so the twitter: and fb: intents fail over.
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		// Registers one activity that resolves VIEW intents for http and https. With
		// checkActivities(true), starting an intent no activity can resolve throws, so each button
		// must end up with a web address.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		web.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		shadowOf(app).checkActivities(true);

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		for (int id : new int[] {R.id.btnGotoQDMA, R.id.btnGotoBC, R.id.btnTwitter, R.id.btnFB}) {
			splash.findViewById(id).performClick();
			Intent i = shadowOf(splash).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			// Every button, including the two social ones, must produce an http or https address.
			assertTrue(i.getDataString(), i.getDataString().matches("https?://.+"));
		}
		// The progress bar stays hidden after all four clicks.
		assertEquals(View.GONE, splash.findViewById(R.id.progressBar).getVisibility());
	}
}
