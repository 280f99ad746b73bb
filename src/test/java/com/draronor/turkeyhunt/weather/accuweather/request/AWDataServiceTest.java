/*
 * Starts AWDataService under Robolectric and checks which requests reach the server that AppHost
 * records, what lands in the Spice cache under the current., daily. and forecast. keys of each
 * location key, and when lastSync is written to the sync_file preferences. Helpers add areas to
 * the location database, count recorded requests containing a fragment, and read cached results
 * back through a SpiceManager listener. Services are started with startCommand, and the tests wait
 * with AppHost.idleUntil.
 */
package com.draronor.turkeyhunt.weather.accuweather.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.draronor.turkeyhunt.AppHost;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;
import com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather.DailyWeather;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataCurrent;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataForecast24;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The background sync: every saved area's weather into the Spice cache, then lastSync. */
@RunWith(RobolectricTestRunner.class)
public class AWDataServiceTest {
	private Context app;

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
	 * 0 until the service stores a sync time, so the tests read 0 as no completed sync.
	 */
	private long lastSync() {
		return app.getSharedPreferences("sync_file", Context.MODE_MULTI_PROCESS).getLong("lastSync", 0);
	}

	/**
	 * Every area goes in with last argument 0.
	 */
	private void addArea(int key, float lat, float lon, String name) {
		LocationDBAdapter db = new LocationDBAdapter(app).open();
		db.insertEntry(key, lat, lon, name, 0);
		db.close();
	}

	private long requests(String part) {
		// Counts recorded request strings containing part, e.g. /currentconditions/v1/ followed by
		// a key.
		return AppHost.server.requests().stream().filter(r -> r.contains(part)).count();
	}

	/** Reads a result back from the cache as the weather screens do. */
	private static <T> T cached(SpiceManager spice, Class<T> type, String key) throws InterruptedException {
		// Slot 0 holds the result and slot 1 a completion mark, the exception on failure or "done"
		// on success, so the wait ends either way; after a failure type.cast(null) returns null.
		final Object[] result = new Object[2];
		// The three-day limit accepts entries from the sync just run.
		spice.getFromCache(type, key, DurationInMillis.ONE_DAY * 3, new RequestListener<T>() {
			public void onRequestFailure(SpiceException e) {
				result[1] = e;
			}

			public void onRequestSuccess(T r) {
				result[0] = r;
				result[1] = "done";
			}
		});
		assertTrue(AppHost.idleUntil(() -> result[1] != null, 20000));
		return type.cast(result[0]);
	}

	@Test
	public void syncFetchesEveryAreaIntoTheCacheAndStoresLastSync() throws Exception {
		int[] keys = { 1231209544, 1225009700 };
		addArea(keys[0], 33.12f, -84.56f, "Ridge");
		addArea(keys[1], 32.50f, -83.00f, "Creek");
		long before = System.currentTimeMillis();
		Robolectric.buildService(AWDataService.class).create().startCommand(0, 1);
		assertTrue(AppHost.idleUntil(() -> lastSync() > 0, 20000));
		// lastSync must be no earlier than the time read before the start, so a value left from
		// before fails.
		assertTrue(lastSync() >= before);
		// The first area's coordinates appear in the query with two decimals, and the lookup was
		// made once.
		assertEquals(1, requests("/locations/v1/cities/geoposition/search.json?q=33.12,-84.56"));

		SpiceManager spice = new SpiceManager(MySpiceService.class);
		spice.start(app);
		for (int key : keys) {
			WeatherDataCurrent[] current = cached(spice, WeatherDataCurrent[].class, "current." + key);
			assertNotNull(current);
			// Each area's cached current result links to a path ending in its own key, so data is
			// not stored under the wrong area.
			assertTrue(current[0].getLink().endsWith("/" + key)); // the area's own weather
			DailyWeather daily = cached(spice, DailyWeather.class, "daily." + key);
			assertEquals(5, daily.DailyForecasts.length);
			WeatherDataForecast24[] hourly = cached(spice, WeatherDataForecast24[].class, "forecast." + key);
			assertEquals(72, hourly.length);
			// One current-conditions request per key: reading the cache sent nothing more to the
			// server.
			assertEquals(1, requests("/currentconditions/v1/" + key));
		}
		// Stops the manager started above.
		spice.shouldStop();
	}

	@Test
	public void serverErrorForOneAreaLeavesLastSyncUnwritten() throws Exception {
		addArea(1231209544, 33.12f, -84.56f, "Ridge");
		addArea(1999999999, 33.00f, -84.00f, "Bad key"); // the stand-in answers 400 for it
		Robolectric.buildService(AWDataService.class).create().startCommand(0, 1);
		// the first try and Spice's retries (3 in all), then the chain stops
		assertTrue(AppHost.idleUntil(() -> requests("/currentconditions/v1/1999999999") >= 3, 20000));
		// A further second lets any later requests arrive before the counts are checked.
		AppHost.idleUntil(() -> false, 1000);
		// The good area's hourly forecast was fetched once, the bad area never got as far as its
		// daily forecast, and lastSync stayed 0.
		assertEquals(1, requests("/forecasts/v1/hourly/72hour/1231209544"));
		assertEquals(0, requests("/forecasts/v1/daily/5day/1999999999"));
		assertEquals(0, lastSync());
	}

	@Test
	public void eachStartSyncsTheAreasSavedThenFromTheFirst() throws Exception {
		addArea(1231209544, 33.12f, -84.56f, "Ridge");
		addArea(1999999999, 33.00f, -84.00f, "Bad key"); // the stand-in answers 400 for it
		// The controller is kept so the same service instance can be started a second time.
		ServiceController<AWDataService> service = Robolectric.buildService(AWDataService.class).create().startCommand(0, 1);
		assertTrue(AppHost.idleUntil(() -> requests("/currentconditions/v1/1999999999") >= 3, 20000));
		AppHost.idleUntil(() -> false, 1000);

		LocationDBAdapter db = new LocationDBAdapter(app).open();
		// Removed by name; Creek is added next, so the second start sees Ridge and Creek.
		db.deleteEntry("Bad key");
		db.close();
		addArea(1225009700, 32.50f, -83.00f, "Creek");
		SpiceManager spice = new SpiceManager(MySpiceService.class);
		spice.start(app);
		// The service clears the cache on another thread than its requests read it: empty it first,
		// so that every area the second start syncs reaches the server.
		Future<?> cleared = spice.removeAllDataFromCache();
		assertTrue(AppHost.idleUntil(cleared::isDone, 20000));
		// Start id 2 marks a second start of the same service.
		service.startCommand(0, 2);
		assertTrue(AppHost.idleUntil(() -> lastSync() > 0, 20000));
		// Ridge's current conditions were requested once per start, so the second start began
		// again from the first area.
		assertEquals("the first area again after the failed tick", 2, requests("/currentconditions/v1/1231209544"));
		// Creek, added after the first start, was synced by the second.
		assertEquals(72, cached(spice, WeatherDataForecast24[].class, "forecast.1225009700").length);
		spice.shouldStop();
	}
}
