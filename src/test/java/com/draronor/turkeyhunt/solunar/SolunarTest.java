/*
 * Runs the solunar screen end to end. It stores two areas, runs AppHost.sync to fill the JSON
 * cache, then rewrites tomorrow's moon times in that cache before building SolunarActivity1, so
 * the page reads the edited data. Cache entries are keyed "daily." plus the area id, and these
 * keys are what link the location table to the page. A third area is added only after the sync, so
 * it has no entry; the test uses it to check that switching to an area without data is refused.
 */
package com.draronor.turkeyhunt.solunar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draronor.turkeyhunt.AppHost;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;
import com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather.DailyWeather;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.googlehttpclient.json.JacksonObjectPersisterFactory;

import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The solunar screen: a tab a day, the moon and the synced sun/moon times, area switch. */
@RunWith(RobolectricTestRunner.class)
public class SolunarTest {
	/**
	 * Also the cache key suffix and the location id for the East area.
	 */
	static final int EAST = 1300010480; // 40.00, -75.20: the stand-in answers in -05:00
	static final int WEST = 1286008980; // 38.60, -90.20: -06:00
	/**
	 * Matches a period such as "6:05 AM   -   7:35 AM", with three spaces either side of the dash.
	 */
	static final String PERIOD = "\\d{1,2}:\\d{2} [AP]M   -   \\d{1,2}:\\d{2} [AP]M";

	/**
	 * shown() and the page both format with the default zone, so each compare uses the same zone.
	 */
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

	private ObjectPersister<DailyWeather> cache() throws Exception {
		return new JacksonObjectPersisterFactory(app).createObjectPersister(DailyWeather.class);
	}

	/**
	 * ALWAYS_RETURNED makes the load ignore the entry's age.
	 */
	private DailyWeather daily(int key) throws Exception {
		return cache().loadDataFromCache("daily." + key, DurationInMillis.ALWAYS_RETURNED);
	}

	/** An API time as the page shows it, in the device's zone. */
	private static String shown(String iso) {
		// Parses an offset ISO time to an instant and formats it like "Jan 05, 6:42 AM" in the
		// default zone.
		return new SimpleDateFormat("MMM dd, h:mm a").format(new Date(OffsetDateTime.parse(iso).toInstant().toEpochMilli()));
	}

	private static String text(SolunarActivity1 a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void solunarShowsADayATabWithTheMoonAndTheSyncedTimesAndFollowsTheArea() throws Exception {
		LocationDBAdapter db = new LocationDBAdapter(app).open();
		db.insertEntry(EAST, 40.00f, -75.20f, "East", 1);
		db.insertEntry(WEST, 38.60f, -90.20f, "West", 0);
		final long synced = AppHost.sync();
		// An area made after the sync has no data yet.
		AppHost.idleUntil(() -> System.currentTimeMillis() > synced, 1000);
		// Inserted only once the clock has passed the sync's returned time, so the sync cannot
		// have cached data for it.
		db.insertEntry(WEST + 1, 38.60f, -90.19f, "Late", 0);
		db.close();
		// Tomorrow East has no moonset, West has both moon times.
		DailyWeather east = daily(EAST), west = daily(WEST);
		// Tomorrow's East entry loses its moonset; West's moon times are copied from its sun times
		// so the expected values come from known fields.
		east.DailyForecasts[1].Moon.Set = null;
		west.DailyForecasts[1].Moon.Rise = west.DailyForecasts[1].Sun.Rise;
		west.DailyForecasts[1].Moon.Set = west.DailyForecasts[1].Sun.Set;
		// Saved back under the same keys before the activity is built, so the page reads the
		// edited forecasts.
		cache().saveDataToCacheAndReturnData(east, "daily." + EAST);
		cache().saveDataToCacheAndReturnData(west, "daily." + WEST);

		final SolunarActivity1 a = Robolectric.buildActivity(SolunarActivity1.class).setup().get();
		ActionBar bar = a.getActionBar();
		// Five tabs, one per day starting today, each labelled with the short weekday name, e.g.
		// "Mon".
		assertEquals(5, bar.getTabCount());
		Calendar day = Calendar.getInstance();
		for (int i = 0; i < 5; i++) {
			assertEquals(new SimpleDateFormat("EEE").format(day.getTime()), bar.getTabAt(i).getText());
			day.add(Calendar.DATE, 1);
		}

		// The page fills asynchronously, so the test waits for today's sunrise to appear before
		// reading the other fields.
		assertTrue(AppHost.idleUntil(() -> text(a, R.id.tvSunrise).equals(shown(east.DailyForecasts[0].Sun.Rise)), 20000));
		assertEquals("Hunting Area: East", text(a, R.id.tvLocation));
		assertEquals(shown(east.DailyForecasts[0].Sun.Set), text(a, R.id.tvSunset));
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1 for MoonAge's 1-based month.
		MoonAge moon = new MoonAge(today.get(Calendar.DATE), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
		assertEquals(moon.getPhaseText(), text(a, R.id.tvDisplayDate));
		assertEquals(moon.getImageResource(),
				shadowOf(((ImageView) a.findViewById(R.id.ivLunar)).getDrawable()).getCreatedFromResId());
		assertTrue(text(a, R.id.tvMoonphase).matches("\\d{1,3}%"));
		String rise = east.DailyForecasts[0].Moon.Rise;
		// A missing moonrise is shown as "--/--".
		assertEquals(rise == null ? "--/--" : shown(rise), text(a, R.id.tvMoonrise));
		String periods = text(a, R.id.tvAMMajor) + "|" + text(a, R.id.tvPMMajor);
		// Only one of the two major-period fields has to hold a period, and the message shows both
		// if neither matches.
		assertTrue(periods, text(a, R.id.tvAMMajor).matches(PERIOD) || text(a, R.id.tvPMMajor).matches(PERIOD));

		// The next tab's page shows the next day.
		bar.selectTab(bar.getTabAt(1));
		assertTrue(AppHost.idleUntil(() -> text(a, R.id.tvSunrise).equals(shown(east.DailyForecasts[1].Sun.Rise)), 20000));

		// The menu's popup switches the page to another synced area ...
		shadowOf(a).clickMenuItem(R.id.menu_set_location);
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		// Popup rows follow the insertion order: 0 East, 1 West, 2 Late.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		// Tab 1 is still selected, so the page switches to West's tomorrow.
		assertTrue(AppHost.idleUntil(() -> text(a, R.id.tvSunrise).equals(shown(west.DailyForecasts[1].Sun.Rise)), 20000));
		assertEquals("Hunting Area: West", text(a, R.id.tvLocation));
		// Overhead is the midpoint of West's own moonrise and moonset, not East's missing-moonset way.
		SimpleDateFormat f = new SimpleDateFormat("MMM dd, h:mm a");
		Date up = f.parse(shown(west.DailyForecasts[1].Sun.Rise)), down = f.parse(shown(west.DailyForecasts[1].Sun.Set));
		assertEquals(f.format(down), text(a, R.id.tvMoonset));
		// Adding a minute before halving rounds the midpoint up: rise 6:00 and set 18:01 give
		// 12:00:30 plus 30 s, shown as 12:01.
		assertEquals(f.format(new Date((up.getTime() + down.getTime() + 60000) / 2)), text(a, R.id.tvOverhead));

		// ... but refuses one made after the sync.
		shadowOf(a).clickMenuItem(R.id.menu_set_location);
		lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		// Late has no cached entry, so choosing it only raises this toast.
		assertEquals("No data for this area. Please refresh.", ShadowToast.getTextOfLatestToast());
		// The condition is never true, so this just idles 500 ms, giving a late switch time to
		// show up before the check.
		AppHost.idleUntil(() -> false, 500);
		assertEquals("Hunting Area: West", text(a, R.id.tvLocation));
	}
}
