/*
 * Drives HomeActivity under Robolectric against the local weather server that AppHost starts
 * before each test and stops after, and checks what the home screen shows and does. Each test
 * writes hunting areas straight into LocationDBAdapter, builds the activity, then reads back the
 * "sync_file" preferences, the default preferences, the server's request log, started intents,
 * dialogs, toasts and scheduled alarms. Background work is awaited with AppHost.idleUntil, which
 * pumps the paused main looper until a condition holds or 20 s pass. The screen's interstitial
 * logic is driven by writing its counters into "sync_file" and calling displayInterstitial
 * directly.
 */
package com.draronor.turkeyhunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.draronor.turkeyhunt.calls.TurkeyCallsActivity;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;
import com.draronor.turkeyhunt.maps.MapActivity;
import com.draronor.turkeyhunt.score.BirdScoreActivity;
import com.draronor.turkeyhunt.solunar.SolunarActivity1;
import com.draronor.turkeyhunt.species.SpeciesActivity;
import com.draronor.turkeyhunt.weather.accuweather.request.AWDataService;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: area, last sync, tiles, online toggle, area popup, manual sync, buttons, ads. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	static final int RIDGE = 1231209544; // 33.12, -84.56 in the stand-in's key scheme
	static final int CREEK = 1225009700; // 32.50, -83.00

	/**
	 * Pins the US locale and the Chicago zone for each test, so format() builds the same last-sync
	 * text on any host machine.
	 */
	@Rule
	public AppHost.Pinned pinned = new AppHost.Pinned("America/Chicago");
	private Context app;

	@Before
	public void setUp() throws Exception {
		// Must run before any activity is built: it sets the proxy properties, grants the
		// manifest's permissions and makes the Spice services bindable.
		AppHost.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	/**
	 * The store that holds lastSync, isonline and the ad counters in these tests, opened in
	 * multi-process mode as AppHost.sync opens it.
	 */
	private SharedPreferences sync() {
		return app.getSharedPreferences("sync_file", Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Ridge is inserted with 1 as the last argument and Creek with 0, and the tests expect Ridge
	 * to be the area the screen shows at start.
	 */
	private void addAreas(boolean both) {
		LocationDBAdapter db = new LocationDBAdapter(app).open();
		db.insertEntry(RIDGE, 33.12f, -84.56f, "Ridge", 1);
		if (both)
			db.insertEntry(CREEK, 32.50f, -83.00f, "Creek", 0);
		db.close();
	}

	private static String text(HomeActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Uses the pinned default zone and locale; hh with a gives a 12-hour clock with an AM or PM
	 * marker.
	 */
	private static String format(long millis) {
		return new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a").format(new Date(millis));
	}

	/**
	 * Tells the offline button's current icon by the drawable resource it was created from, so the
	 * checks compare resource ids rather than pixels.
	 */
	private static int icon(HomeActivity a) {
		return shadowOf(((ImageButton) a.findViewById(R.id.offline_btn)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsSyncedAreaWeatherFromCacheAndMoonTileOpensSolunar() throws Exception {
		addAreas(false);
		// The sync runs before the activity exists, so the cache already holds Ridge's weather
		// when the tile loads.
		long lastSync = AppHost.sync();

		final HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The tile fills in asynchronously; the temperature ending in °F marks that it has loaded.
		assertTrue(AppHost.idleUntil(() -> text(a, R.id.tvTemperature).endsWith("\u00B0F"), 20000));
		assertEquals("Ridge", text(a, R.id.tvLocation));
		assertEquals(format(lastSync), text(a, R.id.tvLastSync));
		// Expects one decimal place of zero, as in "72.0 °F" or "-3.0 °F"; the first argument puts
		// the actual text into the failure message.
		assertTrue(text(a, R.id.tvTemperature), text(a, R.id.tvTemperature).matches("-?\\d+\\.0 \u00B0F"));
		assertTrue(text(a, R.id.tvHumidity).matches("Humidity: \\d+%"));
		assertTrue(text(a, R.id.tvPrecipitation).startsWith("Precipitation: "));
		assertEquals(View.GONE, a.findViewById(R.id.progressBar1).getVisibility());
		// the tile read the synced cache: the sync's request is the only one for this area
		assertEquals(1, AppHost.server.requests().stream()
				.filter(r -> r.contains("/currentconditions/v1/" + RIDGE)).count());

		// The click goes to the root view of the lunar fragment, which acts as the tile.
		a.getSupportFragmentManager().findFragmentById(R.id.LunarFragment).getView().performClick();
		assertEquals(SolunarActivity1.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlineToggleWritesBothStoresAndAlarmNeedsAreaAndOnline() throws Exception {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm list grows over the whole test, so the single alarm expected at the end also
		// proves the first two screens set none.
		ShadowAlarmManager alarms = shadowOf(am);
		// no area: the prompt, no alarm, and the buttons ask for an area instead of opening
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(0, alarms.getScheduledAlarms().size());
		// With no area the map button starts nothing and the no-areas alert appears instead.
		a.findViewById(R.id.btnMap).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("You have no hunting areas"));

		// offline in the sync store only: offline wins, both stores say offline, no alarm
		addAreas(false);
		// Only the sync store is set offline; the default preferences are untouched, yet the next
		// screen is expected to write false there too.
		sync().edit().putBoolean("isonline", false).commit();
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		a = c.get();
		assertEquals(R.drawable.ic_menu_offline, icon(a));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isonline", true));
		assertEquals(0, alarms.getScheduledAlarms().size());

		a.findViewById(R.id.offline_btn).performClick();
		assertEquals(R.drawable.ic_menu_online, icon(a));
		assertEquals("Online mode enabled.", ShadowToast.getTextOfLatestToast());
		assertTrue(sync().getBoolean("isonline", false));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isonline", false));
		a.findViewById(R.id.offline_btn).performClick();
		assertEquals(R.drawable.ic_menu_offline, icon(a));
		assertFalse(sync().getBoolean("isonline", true));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isonline", true));
		// The third click leaves the app online, which the last screen of this test needs in order
		// to schedule the alarm.
		a.findViewById(R.id.offline_btn).performClick();
		c.pause().stop().destroy();

		// area and online: the background sync every 30 minutes
		Robolectric.buildActivity(HomeActivity.class).setup();
		List<ShadowAlarmManager.ScheduledAlarm> list = alarms.getScheduledAlarms();
		assertEquals(1, list.size());
		// 30 × 60 × 1000 = 1,800,000 ms.
		assertEquals(30 * 60 * 1000L, list.get(0).getIntervalMs());
		assertEquals(AlarmManager.RTC_WAKEUP, list.get(0).getType());
		// The alarm's PendingIntent targets AWDataService, the same service AppHost.sync starts by
		// hand.
		assertEquals(AWDataService.class.getName(),
				shadowOf(list.get(0).operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void areaPopupSwitchesTheDefaultArea() throws Exception {
		addAreas(true);
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("Ridge", text(a, R.id.tvLocation));
		// Opens the area popup through the options menu item.
		shadowOf(a).clickMenuItem(R.id.menu_set_location);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Select Hunting Area", ((Button) d.findViewById(R.id.lblEditLocation)).getText().toString());
		ListView lv = (ListView) d.findViewById(R.id.lv);
		assertEquals(2, lv.getAdapter().getCount());
		// Builds row 1 straight from the adapter; the position and id passed to performItemClick
		// are both 1, the Creek row.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("Creek", ((TextView) row.findViewById(R.id.tvLocation)).getText().toString());
		lv.performItemClick(row, 1, 1);

		assertFalse(d.isShowing());
		assertEquals("Creek", text(a, R.id.tvLocation));
		// The choice is checked on the application object as well as on the label.
		assertEquals(CREEK, ((HSGlobal) a.getApplication()).getDefaultLocation().getLocationKey());
		// the weather tile asks for the new area's weather
		assertTrue(AppHost.idleUntil(() -> AppHost.server.requests().toString()
				.contains("/currentconditions/v1/" + CREEK), 20000));
	}

	@Test
	public void manualSyncFetchesEveryAreaAndStoresLastSync() throws Exception {
		addAreas(true);
		final HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("Not synced yet", text(a, R.id.tvLastSync));
		shadowOf(a).clickMenuItem(R.id.menu_sync);
		// A nonzero lastSync in the sync store marks that the whole manual sync has ended.
		assertTrue(AppHost.idleUntil(() -> sync().getLong("lastSync", 0) > 0, 20000));

		String requests = AppHost.server.requests().toString();
		// The geoposition lookup is checked for Ridge's coordinates only.
		assertTrue(requests.contains("/locations/v1/cities/geoposition/search.json?q=33.12,-84.56"));
		// Each saved area must get its current conditions, 5-day daily and 72-hour hourly
		// requests.
		for (int key : new int[] { RIDGE, CREEK }) {
			assertTrue(requests.contains("/currentconditions/v1/" + key + ".json"));
			assertTrue(requests.contains("/forecasts/v1/daily/5day/" + key));
			assertTrue(requests.contains("/forecasts/v1/hourly/72hour/" + key));
		}
		long lastSync = sync().getLong("lastSync", 0);
		// The manual sync copies lastSync into the default preferences, as AppHost.sync does by
		// hand.
		assertEquals(lastSync, PreferenceManager.getDefaultSharedPreferences(app).getLong("lastSync", 0));
		assertEquals(format(lastSync), text(a, R.id.tvLastSync));
	}

	@Test
	public void manualSyncLeftMidwayRunsAgainOnReturnAndClosesItsDialog() throws Exception {
		addAreas(true);
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		final HomeActivity a = c.get();
		shadowOf(a).clickMenuItem(R.id.menu_sync);
		// The progress dialog being the latest dialog shows the sync chain has begun.
		assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 20000));
		final Dialog progress = ShadowDialog.getLatestDialog();
		// the user leaves while the chain runs (its listeners are dropped) and comes back
		c.pause().stop();
		// Returning has to run the sync again and close the very dialog object held in progress,
		// so both conditions are awaited together.
		c.restart().resume();
		assertTrue(AppHost.idleUntil(() -> sync().getLong("lastSync", 0) > 0 && !progress.isShowing(), 20000));
		assertEquals(format(sync().getLong("lastSync", 0)), text(a, R.id.tvLastSync));
	}

	@Test
	public void manualSyncStopsOnAServerErrorWithoutStoringLastSync() throws Exception {
		// One area whose key the server refuses, so the first request of the chain fails.
		LocationDBAdapter db = new LocationDBAdapter(app).open();
		db.insertEntry(1999999999, 33.12f, -84.56f, "Bad key", 1); // the stand-in answers 400
		db.close();
		final HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.menu_sync);
		// String.valueOf turns a missing toast's null into "null", so startsWith never throws
		// while no toast exists yet.
		assertTrue(AppHost.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error"),
				20000));
		// The default 0 coming back means no lastSync was stored.
		assertEquals(0, sync().getLong("lastSync", 0));
		assertEquals("Not synced yet", text(a, R.id.tvLastSync));
		// the tile finds nothing either (and no retry is left running for the next test)
		assertTrue(AppHost.idleUntil(() -> text(a, R.id.tvTemperature).equals("No weather data"), 20000));
		// The error leaves the screen open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void buttonsOpenTheirScreensAndBackAsksBeforeQuitting() throws Exception {
		addAreas(false);
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Parallel arrays: button i must start screen i.
		int[] buttons = { R.id.btnMap, R.id.btnScore, R.id.btnAddIcons, R.id.btnHints };
		Class<?>[] screens = { MapActivity.class, BirdScoreActivity.class, TurkeyCallsActivity.class,
				SpeciesActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}

		// Nonzero ad counters, so the quit can be seen resetting them.
		sync().edit().putBoolean("FirstAd", true).putBoolean("SecondAd", true).putInt("ScreenClick", 4).commit();
		a.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(exit).getMessage().toString());
		// The negative button stays; idling lets the dismissal run before isShowing is read.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		// The positive button quits.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// Quitting also starts an intent in the home category.
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		// quitting starts the ad tiers over
		assertFalse(sync().getBoolean("FirstAd", true));
		assertFalse(sync().getBoolean("SecondAd", true));
		assertEquals(0, sync().getInt("ScreenClick", -1));
	}

	/** Sets the counters, asks the screen for an ad and tells whether one was shown. */
	private boolean adShown(HomeActivity a, boolean first, boolean second, int clicks, long agoMs) {
		// ScreenTime is placed agoMs in the past; agoMs 59000 puts the last ad 59 s back.
		long time = System.currentTimeMillis() - agoMs;
		sync().edit().putBoolean("FirstAd", first).putBoolean("SecondAd", second).putInt("ScreenClick", clicks)
				.putLong("ScreenTime", time).commit();
		a.displayInterstitial();
		// An ad counts as shown when displayInterstitial rewrote ScreenTime; an unchanged value
		// means none was shown.
		return sync().getLong("ScreenTime", 0) != time;
	}

	@Test
	public void interstitialTiers() throws Exception {
		addAreas(false);
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity a = c.get();
		// first start: no ad yet, so the first tier shows at once
		assertTrue(sync().getBoolean("FirstAd", false));
		assertFalse(sync().getBoolean("SecondAd", false));
		assertEquals(0, sync().getInt("ScreenClick", -1));

		// first tier: 3 views or 60 s
		assertFalse(adShown(a, false, false, 2, 59000));
		// Three views reach the first tier's limit although only 1 s has passed.
		assertTrue(adShown(a, false, false, 3, 1000));
		// Zero views but exactly 60000 ms also fires, so either limit suffices and both include
		// their bound; 2 views and 59 s fire neither.
		assertTrue(adShown(a, false, false, 0, 60000));
		// Showing a first-tier ad sets FirstAd.
		assertTrue(sync().getBoolean("FirstAd", false));
		// second tier: 4 views or 90 s
		assertFalse(adShown(a, true, false, 3, 89000));
		// Four views reach the second tier's limit.
		assertTrue(adShown(a, true, false, 4, 1000));
		// Showing a second-tier ad sets SecondAd.
		assertTrue(sync().getBoolean("SecondAd", false));
		assertTrue(adShown(a, true, false, 0, 90000));
		// third tier: 5 views or 120 s, again and again
		assertFalse(adShown(a, true, true, 4, 119000));
		assertTrue(adShown(a, true, true, 5, 1000));
		// A shown ad sets ScreenClick back to 0.
		assertEquals(0, sync().getInt("ScreenClick", -1));
		assertTrue(adShown(a, true, true, 0, 120000));
		// The third tier keeps firing at 5 views; no further flag such as OtherAd is set.
		assertTrue(adShown(a, true, true, 5, 1000));
		assertFalse(sync().getBoolean("OtherAd", false));

		// not while the screen is going away, but when it comes back
		c.pause().stop();
		// With the screen stopped, even 9 views and 200 s show nothing.
		assertFalse(adShown(a, true, true, 9, 200000));
		c.restart();
		// Restarting sets ScreenClick to 0 before the screen resumes.
		assertEquals(0, sync().getInt("ScreenClick", -1));
		c.resume();
		a.findViewById(R.id.btnMap).performClick();
		// After resuming and opening the map, the next call with 9 views and 200 s still shows no
		// ad.
		assertFalse(adShown(a, true, true, 9, 200000));
		c.pause().stop().restart().resume();

		// not when no ad has loaded: the counters stay
		a.mPublisherInterstitialAd = new PublisherInterstitialAd(a);
		assertFalse(adShown(a, true, true, 9, 200000));
		// With no ad shown, the click count written by adShown is left as it was.
		assertEquals(9, sync().getInt("ScreenClick", -1));
	}
}
