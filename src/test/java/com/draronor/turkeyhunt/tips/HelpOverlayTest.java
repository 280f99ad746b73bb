/*
 * Follows the help dialog across several Home launches that share the default preferences. The
 * splash seeds the flags first; OK without the tick keeps the help, and OK with the tick stores
 * help_status false. Settings then turns the flag back on, and its back press starts Home again,
 * which shows the help once more. Each step relies on the flag left by the one before it.
 */
package com.draronor.turkeyhunt.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.draronor.turkeyhunt.AppHost;
import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;
import com.draronor.turkeyhunt.settings.AppSettings;
import com.draronor.turkeyhunt.splash.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home's help overlay: shown on first run, kept until ticked off, turned back on in Settings. */
@RunWith(RobolectricTestRunner.class)
public class HelpOverlayTest {
	private Context app;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		app = RuntimeEnvironment.getApplication();
		LocationDBAdapter db = new LocationDBAdapter(app).open();
		// One stored area is in place before any Home is built.
		db.insertEntry(1231209544, 33.12f, -84.56f, "Ridge", 1);
		db.close();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	private static HomeActivity home(Intent intent) {
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	/**
	 * Sets the "don't show again" box as asked, then presses OK; the dialog must close either way.
	 */
	private static void done(Dialog help, boolean dontShowAgain) {
		((CheckBox) help.findViewById(R.id.checkbox)).setChecked(dontShowAgain);
		help.findViewById(R.id.btnOK).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void shownOnFirstRunTurnedOffAndBackOnInSettings() throws Exception {
		Robolectric.buildActivity(SplashScreen.class).setup(); // the first run seeds the flags
		home(null);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		done(help, false); // OK alone keeps it
		home(null);
		Dialog again = ShadowDialog.getLatestDialog();
		// A fresh Home shows a new dialog rather than reusing the old one.
		assertNotSame(help, again);
		assertTrue(again.isShowing());
		done(again, true);
		// Ticking the box stores help_status false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("help_status", true));

		HomeActivity a = home(null);
		// An unchanged latest dialog means this launch opened no help.
		assertSame(again, ShadowDialog.getLatestDialog()); // not shown any more

		shadowOf(a).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(AppSettings.class.getName(), intent.getComponent().getClassName());
		AppSettings settings = Robolectric.buildActivity(AppSettings.class, intent).setup().get();
		ListView list = settings.getListView();
		// Tapping the first settings row turns help_status back on.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("help_status", false));

		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		// Back finishes Settings and starts Home; the Home built from that intent shows a new help
		// dialog.
		Intent back = shadowOf(settings).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		home(back);
		assertNotSame(again, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
