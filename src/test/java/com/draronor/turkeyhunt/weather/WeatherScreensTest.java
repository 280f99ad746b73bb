/*
 * Drives the current, hourly and 5-day weather activities and the home screen under Robolectric,
 * reading weather that AppHost.sync puts into the cache, with the device zone pinned to -05:00.
 * Helpers add hunting areas to the location database, backdate lastSync in both preference stores,
 * read cached results through the Jackson persister, and click menu items and dialog rows through
 * Robolectric shadows. AppHost is started before and stopped after each test, and asynchronous
 * screen updates are awaited with AppHost.idleUntil, whose result says whether the condition held
 * before the timeout.
 */
package com.draronor.turkeyhunt.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draronor.turkeyhunt.AppHost;
import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;
import com.draronor.turkeyhunt.utils.TemperatureGraph;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataCurrent;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataForecast24;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.googlehttpclient.json.JacksonObjectPersisterFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Current, hourly and 5-day weather screens on the synced cache; the stand-in's times carry -05:00 and -06:00. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeatherScreensTest {
	/**
	 * Location keys; the cache stores each area's weather under keys such as "current." + EAST.
	 */
	static final int EAST = 1300010480; // 40.00, -75.20: the stand-in answers in -05:00
	static final int WEST = 1286008980; // 38.60, -90.20: -06:00
	/**
	 * One hour in milliseconds, used to backdate lastSync.
	 */
	static final long HOUR = 3600000L;

	@Rule
	public AppHost.Pinned pinned = new AppHost.Pinned("GMT-05:00");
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

	/**
	 * East goes in with last argument 1 and West with 0; the tests expect screens opened
	 * afterwards to show East.
	 */
	private void addAreas(boolean both) {
		LocationDBAdapter db = new LocationDBAdapter(app).open();
		db.insertEntry(EAST, 40.00f, -75.20f, "East", 1);
		if (both)
			db.insertEntry(WEST, 38.60f, -90.20f, "West", 0);
		db.close();
	}

	/**
	 * Writes the same time into both stores so any screen reading either agrees; commit finishes
	 * each write before the next activity is built.
	 */
	private void setLastSync(long millis) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("lastSync", millis).commit();
		app.getSharedPreferences("sync_file", Context.MODE_MULTI_PROCESS).edit().putLong("lastSync", millis).commit();
	}

	/**
	 * ALWAYS_RETURNED returns the entry however old it is, giving the same data the screens load.
	 */
	private <T> T cached(Class<T> type, String key) throws Exception {
		return new JacksonObjectPersisterFactory(app).createObjectPersister(type)
				.loadDataFromCache(key, DurationInMillis.ALWAYS_RETURNED);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static ListView rows(Activity a) {
		return (ListView) a.findViewById(R.id.lv);
	}

	/**
	 * Opens the set-location dialog from the menu and clicks the row at position, passing the
	 * position as both position and id.
	 */
	private static void pickArea(Activity a, int position) {
		shadowOf(a).clickMenuItem(R.id.menu_set_location);
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only the start its
	 * own click caused.
	 */
	private static String startedBy(Activity a, int menuId) {
		shadowOf(a).clickMenuItem(menuId);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Renders the view into a new bitmap of its current size so two states can be compared pixel
	 * by pixel; the view must already be laid out with a nonzero size, or createBitmap throws.
	 */
	private static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	public void currentScreenShowsTheCachedWeatherOfTheCurrentHourAndTheGraphSurvivesALongDrag() throws Exception {
		addAreas(false);
		long synced = AppHost.sync();
		WeatherDataCurrent now = cached(WeatherDataCurrent[].class, "current." + EAST)[0];
		WeatherDataForecast24[] hours = cached(WeatherDataForecast24[].class, "forecast." + EAST);
		// A sync OFFSET hours ago makes forecast hour OFFSET the current one; pick an OFFSET whose
		// chance of rain differs from that OFFSET hours later.
		int offset = 1;
		// The cap of 35 keeps 2 * offset at 70 or less, inside the 72 hourly entries; if every
		// pair matches, offset ends at 35 and is used as is.
		while (offset < 35 && hours[offset].getPrecipitationProbability() == hours[2 * offset].getPrecipitationProbability())
			offset++;
		// Backdating by offset hours and ten more minutes puts now inside forecast hour offset:
		// offset 3 means a sync 3 h 10 min ago.
		setLastSync(synced - offset * HOUR - HOUR / 6);

		final AWCurrentClient a = Robolectric.buildActivity(AWCurrentClient.class).setup().get();
		// The alert phrase is filled by the asynchronous load, so the test waits for it before
		// reading the other views.
		assertTrue(AppHost.idleUntil(() -> text(a, R.id.tvWeatherAlertPhrase).length() > 0, 20000));
		assertEquals("Hunting Area: East", text(a, R.id.tvPlaceName));
		// The imperial value is rounded to a whole degree and followed by the degree sign and F.
		assertEquals(Math.round(now.getTemperature().getImperial().getValue()) + "\u00B0F", text(a, R.id.tvTemperature));
		assertEquals(now.getWeatherText(), text(a, R.id.tvWeatherPhrase));
		assertEquals(now.getRelativeHumidity() + "%", text(a, R.id.tvHumidity));
		// Only the tail is compared, leaving the speed's format open.
		assertTrue(text(a, R.id.tvWind).endsWith(" mi/h " + now.getWind().getDirection().getEnglish()));
		assertEquals("the current hour's chance of rain", hours[offset].getPrecipitationProbability() + "%",
				text(a, R.id.tvPrecipitation));
		// The headline's date (-05:00) is shown formatted: "Dec 18 7:00 AM: text".
		assertTrue(text(a, R.id.tvWeatherAlertPhrase),
				text(a, R.id.tvWeatherAlertPhrase).matches("[A-Z][a-z]{2} \\d{2} \\d{1,2}:00 [AP]M: .+"));

		// Dragging right scrolls the 72-hour graph an hour a step up to its last full day (hour 48);
		// drawing it must not read past the end.
		TemperatureGraph graph = (TemperatureGraph) a.findViewById(R.id.temperatureGraph);
		Bitmap hour40 = null;
		// Down at x 0, then 100 moves 11 px apart ending at x 1100; the drawing at step 40 must
		// differ from the final one, so scrolling went on past that point and drawing the last
		// hours completed.
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
		for (int i = 1; i <= 100; i++) {
			graph.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, i * 11, 10, 0));
			if (i == 40)
				hour40 = draw(graph);
		}
		assertFalse("the graph scrolled on past hour 40", hour40.sameAs(draw(graph)));

		assertEquals(AWHourlyForecastClient.class.getName(), startedBy(a, R.id.menu_get_hourly_forecast_72hr));
		// Starting the hourly screen also finishes the current one.
		assertTrue(a.isFinishing());
	}

	@Test
	public void offlineTheHomeTileShowsTheForecastHourSinceTheSync() throws Exception {
		addAreas(false);
		long synced = AppHost.sync();
		WeatherDataForecast24[] hours = cached(WeatherDataForecast24[].class, "forecast." + EAST);
		int offset = 1;
		// Finds the first hour whose temperature differs from hour 0, so a tile showing hour 0
		// instead of the hour since the sync fails the check.
		while (hours[offset].getTemperature().getValue() == hours[0].getTemperature().getValue())
			offset++;
		setLastSync(synced - offset * HOUR - HOUR / 6);
		// No network and no current conditions from the last hour: the live request fails.
		new JacksonObjectPersisterFactory(app).createObjectPersister(WeatherDataCurrent[].class)
				.removeDataFromCache("current." + EAST);
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The tile text is the value, a space, the degree sign and the unit.
		String shown = hours[offset].getTemperature().getValue() + " \u00B0" + hours[offset].getTemperature().getUnit();

		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		final TextView tv = (TextView) c.get().findViewById(R.id.tvTemperature);
		assertTrue(AppHost.idleUntil(() -> tv.length() > 0, 20000));
		assertEquals(shown, tv.getText().toString());
		// and again after the screen resumes
		tv.setText("");
		c.pause().resume();
		assertTrue(AppHost.idleUntil(() -> tv.length() > 0, 20000));
		assertEquals(shown, tv.getText().toString());
	}

	@Test
	public void hourlyScreenHasADayATabWithFormattedTimesForEachArea() throws Exception {
		addAreas(true);
		AppHost.sync();
		final AWHourlyForecastClient a = Robolectric.buildActivity(AWHourlyForecastClient.class).setup().get();
		ActionBar bar = a.getActionBar();
		Calendar day = Calendar.getInstance();
		// From 23:31 the screen starts at tomorrow.
		boolean late = day.get(Calendar.HOUR_OF_DAY) == 23 && day.get(Calendar.MINUTE) > 30;
		if (late)
			day.add(Calendar.DATE, 1);
		assertEquals(late ? 3 : 4, bar.getTabCount());
		SimpleDateFormat weekday = new SimpleDateFormat("EEE");
		for (int i = 0; i < bar.getTabCount(); i++) {
			assertEquals(weekday.format(day.getTime()), bar.getTabAt(i).getText());
			day.add(Calendar.DATE, 1);
		}

		// The second tab's day lies wholly in the forecast: 24 rows from 12:00 AM to 11:00 PM.
		bar.selectTab(bar.getTabAt(1));
		// After the loop day is one past the last tab; stepping back tab count minus one lands on
		// the second tab's date, e.g. 4 tabs from Mon end on Fri, and Fri minus 3 is Tue.
		day.add(Calendar.DATE, 1 - bar.getTabCount());
		String date = new SimpleDateFormat("MMM dd").format(day.getTime());
		// The list or its adapter can be missing while the tab loads, hence the checks before
		// counting rows.
		assertTrue(AppHost.idleUntil(() -> rows(a) != null && rows(a).getAdapter() != null
				&& rows(a).getAdapter().getCount() == 24, 20000));
		ListView lv = rows(a);
		assertEquals("Hunting Area: East", text(a, R.id.tvLocation));
		assertEquals(date + " 12:00 AM", text(lv.getAdapter().getView(0, null, lv), R.id.tvForecastTeaserUpdateTime));
		assertEquals(date + " 11:00 PM", text(lv.getAdapter().getView(23, null, lv), R.id.tvForecastTeaserUpdateTime));

		// West's data carries -06:00, yet its tab still starts at 12:00 AM of the same date, in
		// device time.
		pickArea(a, 1);
		assertTrue(AppHost.idleUntil(() -> text(a, R.id.tvLocation).equals("Hunting Area: West"), 20000));
		// lv is the list found before the switch; the same view now holds West's 24 rows.
		assertEquals(24, lv.getAdapter().getCount());
		assertEquals(date + " 12:00 AM", text(lv.getAdapter().getView(0, null, lv), R.id.tvForecastTeaserUpdateTime));

		assertEquals(AWDailyForecastClient.class.getName(), startedBy(a, R.id.menu_get_daily_forecast_5_day));
	}

	@Test
	public void fiveDayScreenShowsFiveFormattedDaysAndTheHeadline() throws Exception {
		addAreas(false);
		AppHost.sync();
		AWDailyForecastClient a = Robolectric.buildActivity(AWDailyForecastClient.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv);
		assertTrue(AppHost.idleUntil(() -> lv.getAdapter() != null, 20000));
		assertEquals(5, lv.getAdapter().getCount());
		Calendar day = Calendar.getInstance();
		// Each day row reads like Sat, 5 Apr, counting from today.
		SimpleDateFormat format = new SimpleDateFormat("E, d MMM");
		for (int i = 0; i < 5; i++) {
			assertEquals(format.format(day.getTime()),
					text(lv.getAdapter().getView(i, null, lv), R.id.tvForecastTeaserUpdateTime));
			day.add(Calendar.DATE, 1);
		}
		// Kept for the screen though no view shows it.
		assertTrue(a.dwHeaderText, a.dwHeaderText.matches("[A-Z][a-z]{2} \\d{2} \\d{1,2}:00 [AP]M: .+"));

		assertEquals(AWCurrentClient.class.getName(), startedBy(a, R.id.menu_get_current_forecast));
		assertEquals(AWHourlyForecastClient.class.getName(), startedBy(a, R.id.menu_get_hourly_forecast_72hr));
	}

	@Test
	public void withNothingSyncedTheScreensShowNoWeatherAndRefuseTheArea() throws Exception {
		// No area: the current and 5-day screens close at once.
		assertTrue(Robolectric.buildActivity(AWCurrentClient.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(AWDailyForecastClient.class).setup().get().isFinishing());

		addAreas(false);
		// Sets East as the application's default area; with nothing cached the hourly screen then
		// shows no tabs.
		LocationDBAdapter db = new LocationDBAdapter(app).open();
		((HSGlobal) app).setDefaultLocation(db.getDefaultLocation());
		db.close();
		assertEquals(0, Robolectric.buildActivity(AWHourlyForecastClient.class).setup().get().getActionBar().getTabCount());

		AWCurrentClient a = Robolectric.buildActivity(AWCurrentClient.class).setup().get();
		// A condition that never holds makes this wait the full second, letting pending work run;
		// the false result is ignored.
		AppHost.idleUntil(() -> false, 1000);
		assertFalse(a.isFinishing());
		assertEquals("", text(a, R.id.tvTemperature));
		pickArea(a, 0);
		assertEquals("No data for this area. Please refresh.", ShadowToast.getTextOfLatestToast());
		// Picking an area with nothing cached shows a toast and sends no request to the server.
		assertEquals("no request leaves the cache", 0, AppHost.server.requestCount());

		// A sync a week ago, on today's weekday, leaves no forecast day either.
		setLastSync(System.currentTimeMillis() - 7 * 24 * HOUR);
		assertEquals(0, Robolectric.buildActivity(AWHourlyForecastClient.class).setup().get().getActionBar().getTabCount());
	}
}
