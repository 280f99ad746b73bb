/*
 * Exercises the scouting map screen through Robolectric. setUp pins the default locale to US,
 * starts AppHost, seeds Ridge as the home area and Creek as a second one, and turns the help
 * overlays on. Each test builds MapActivity through open, which also drains the main looper. Tests
 * then call menu, map and marker handlers directly and read the results back from the map's
 * markers, circles, polylines and camera. The chooseIcon, describe, filter and pickDate helpers
 * script the dialogs, and titles returns the marker titles as a sorted set, so the order in which
 * markers are drawn doesn't matter.
 */
package com.draronor.turkeyhunt.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draronor.turkeyhunt.AppHost;
import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.SetLocationActivity;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;
import com.draronor.turkeyhunt.maps.sqlite.MarkerDBAdapter;
import com.draronor.turkeyhunt.utils.DatePickerDialog;
import com.draronor.turkeyhunt.wheel.WheelView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The scouting map as a new user with two saved areas (Ridge first, then Creek) uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScoutingMapTest {
	/**
	 * Location keys of the two seeded areas; markers inserted with one of these keys belong to
	 * that area.
	 */
	private static final int RIDGE = 335315, CREEK = 349727;
	/**
	 * The saved default that tearDown restores; US also fixes the decimal point in the distance
	 * text.
	 */
	private Locale locale;
	/**
	 * Cast to HSGlobal for getDefaultLocation and getSetLocationZoom.
	 */
	private HSGlobal app;

	@Before
	public void setUp() throws Exception {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		AppHost.start();
		app = (HSGlobal) RuntimeEnvironment.getApplication();
		LocationDBAdapter db = new LocationDBAdapter(app).open();
		// Ridge gets 1 and Creek 0 in the last column, and the map opens centred on Ridge.
		db.insertEntry(RIDGE, 33.12f, -84.56f, "Ridge", 1);
		db.insertEntry(CREEK, 34.5f, -85.1f, "Creek", 0);
		db.close();
		// As the splash screen leaves it for a new user: help overlays on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("help_status", true).commit();
	}

	@After
	public void tearDown() {
		AppHost.stop();
		Locale.setDefault(locale);
	}

	@Test
	public void iconsAreAddedKeptRenamedAndDeleted() {
		ActivityController<MapActivity> c = open(null);
		MapActivity a = c.get();
		GoogleMap map = map(a);
		assertEquals(14f, map.getCameraPosition().zoom, 0);
		assertEquals(33.12, map.getCameraPosition().target.latitude, 1e-4);
		assertEquals(-84.56, map.getCircles().get(0).getCenter().longitude, 1e-4);
		assertEquals(3218.0, map.getCircles().get(0).getRadius(), 0);
		// At first only the area's own marker is shown.
		assertEquals("[Ridge]", titles(a));

		shadowOf(a).clickMenuItem(R.id.menu_add_icon);
		// An empty description is refused and the dialog stays.
		AlertDialog desc = chooseIcon(a, new LatLng(33.13, -84.55), 3);
		desc.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Description field is empty", ShadowToast.getTextOfLatestToast());
		assertTrue(desc.isShowing());
		describe(desc, "Feathers by oak");
		describe(chooseIcon(a, new LatLng(33.11, -84.57), 19), "Blind north");
		// Destroying and reopening the screen proves that the icons were saved, not just kept in
		// memory.
		c.pause().stop().destroy();

		a = open(null).get();
		assertEquals("[Blind north, Feathers by oak, Ridge]", titles(a));
		// The reloaded marker's drawable matches the type 19 lookup, so the type survives storage.
		assertEquals(MarkerIconLkp.getResourceFromIconType(19), marker(a, "Blind north").getIcon().getResourceId());
		assertEquals(33.13, marker(a, "Feathers by oak").getPosition().latitude, 1e-9);

		a.onMarkerClick(marker(a, "Feathers by oak"));
		// In a marker's menu, item 0 edits the description and item 1, below, deletes the icon.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		describe(ShadowAlertDialog.getLatestAlertDialog(), "Gobbler feathers");
		a.onMarkerClick(marker(a, "Blind north"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("[Gobbler feathers, Ridge]", titles(a));

		a = open(null).get();
		assertEquals("[Gobbler feathers, Ridge]", titles(a));
		// Three opens of the screen so far give a ScreenClick count of 3 in sync_file.
		assertEquals(3, app.getSharedPreferences("sync_file", Context.MODE_MULTI_PROCESS).getInt("ScreenClick", 0));
		a.onBackPressed();
		// Back starts Home.
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void filterByTypeAndByDate() {
		MarkerDBAdapter db = new MarkerDBAdapter(app).open();
		// The last argument matches canFilterByTime for each type: 1 for types 3 and 5, 0 for type
		// 19.
		db.insertEntry(RIDGE, 33.1, -84.5, 3, "Feathers", 1);
		db.insertEntry(RIDGE, 33.2, -84.5, 19, "Blind", 0);
		db.insertEntry(RIDGE, 33.3, -84.5, 5, "Gobble", 1);
		db.close();
		MapActivity a = open(null).get();

		// Feathers and Blind, 2014 to 2050: the gobble is left out by type.
		filter(a, new int[] { 3, 19 }, 0, 36);
		// Ridge's area marker shows under any filter.
		assertEquals("[Blind, Feathers, Ridge]", titles(a));
		// Every type, a window before and one after now: icons filterable by time were made now.
		filter(a, new int[0], 0, 1);
		// Feathers and Gobble were made at insert time, outside both windows; Blind can't be
		// filtered by time, so it stays.
		assertEquals("[Blind, Ridge]", titles(a));
		filter(a, new int[0], 35, 36);
		assertEquals("[Blind, Ridge]", titles(a));
		// Show all clears both the type filter and the date filter.
		shadowOf(a).clickMenuItem(R.id.menu_show_all);
		assertEquals("[Blind, Feathers, Gobble, Ridge]", titles(a));
	}

	@Test
	public void measureShowsYardsAlongThreeTaps() {
		MapActivity a = open(null).get();
		TextView tv = (TextView) a.findViewById(R.id.tvDistance);
		shadowOf(a).clickMenuItem(R.id.menu_measure);
		assertEquals(View.VISIBLE, tv.getVisibility());
		double[][] p = { { 33.12, -84.56 }, { 33.125, -84.552 }, { 33.118, -84.549 } };
		// The expected total adds the two legs, 1 to 2 and 2 to 3, using the platform's
		// distanceBetween.
		double metres = 0;
		float[] d = new float[1];
		for (int i = 0; i < 3; i++) {
			a.onMapClick(new LatLng(p[i][0], p[i][1]));
			if (i > 0) {
				Location.distanceBetween(p[i - 1][0], p[i - 1][1], p[i][0], p[i][1], d);
				metres += d[0];
			}
		}
		// Dividing metres by 0.9144 gives yards, shown with one decimal under the US locale.
		assertEquals(String.format(Locale.US, "Distance: %.1f yards", metres / 0.9144), tv.getText().toString());
		// The line holds all three tapped points.
		assertEquals(3, map(a).getPolylines().get(0).getPoints().size());
		// Switching to hunt zone mode hides the distance text and removes the line.
		shadowOf(a).clickMenuItem(R.id.menu_hunt_zone);
		assertEquals(View.GONE, tv.getVisibility());
		assertEquals(0, map(a).getPolylines().size());
	}

	@Test
	public void switchedAreaZoomAndStartingPageAreKept() {
		MarkerDBAdapter db = new MarkerDBAdapter(app).open();
		db.insertEntry(RIDGE, 33.1, -84.5, 3, "Ridge feathers", 1);
		db.insertEntry(CREEK, 34.49, -85.1, 8, "Creek roost", 1);
		db.close();
		ActivityController<MapActivity> c = open(null);
		MapActivity a = c.get();
		shadowOf(a).clickMenuItem(R.id.menu_hunting_area);
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		shadowOf(lv).populateItems();
		// Item 1 is Creek, the second area seeded.
		shadowOf(lv).performItemClick(1);
		assertEquals("Creek", app.getDefaultLocation().getName());
		// Only Creek's icons and its area marker show; Ridge feathers is gone.
		assertEquals("[Creek, Creek roost]", titles(a));
		assertEquals(34.5, map(a).getCameraPosition().target.latitude, 1e-4);
		assertEquals(1, map(a).getCircles().size());
		assertEquals(-85.1, map(a).getCircles().get(0).getCenter().longitude, 1e-4);
		shadowOf(a).clickMenuItem(R.id.menu_hunting_area);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnEditLocation).performClick();
		// The edit-location button opens the area setup screen.
		assertEquals(SetLocationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The zoom is changed after the switch, and the destroy below stores it as the
		// setLocationZoom value.
		map(a).moveCamera(CameraUpdateFactory.zoomTo(11f));
		c.pause().stop().destroy();
		assertEquals(11f, app.getSetLocationZoom(), 0);

		// The page extra ADDICON opens the screen in add icon mode, so a map tap at once lists all
		// 36 types.
		a = open(new Intent(app, MapActivity.class).putExtra("page", HSGlobal.ADDICON)).get();
		assertEquals(11f, map(a).getCameraPosition().zoom, 0);
		assertEquals("[Creek, Creek roost]", titles(a));
		a.onMapClick(new LatLng(34.5, -85.1));
		assertEquals(36, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

		// The MEASURE page shows the distance text without the menu.
		a = open(new Intent(app, MapActivity.class).putExtra("page", HSGlobal.MEASURE)).get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvDistance).getVisibility());
	}

	private ActivityController<MapActivity> open(Intent intent) {
		ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class, intent).setup();
		// Runs the work posted during setup so that markers and camera moves exist before any
		// check.
		idle();
		return c;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GoogleMap map(MapActivity a) {
		return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static String titles(MapActivity a) {
		// A TreeSet sorts the titles and drops duplicates; toString gives a form such as "[Blind,
		// Ridge]".
		TreeSet<String> t = new TreeSet<String>();
		for (Marker m : map(a).getMarkers())
			t.add(m.getTitle());
		return t.toString();
	}

	private static Marker marker(MapActivity a, String title) {
		for (Marker m : map(a).getMarkers())
			if (title.equals(m.getTitle()))
				return m;
		// Fails the test and names the missing title.
		throw new AssertionError("no marker " + title);
	}

	/** A map tap in add icon mode, then the icon of the type from the list; returns the description dialog. */
	private static AlertDialog chooseIcon(MapActivity a, LatLng point, int type) {
		a.onMapClick(point);
		// List items count from zero, so type 1 is item 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type - 1);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void describe(AlertDialog d, String text) {
		((EditText) shadowOf(d).getView()).setText(text);
		// The positive button saves the description; an empty one keeps the dialog open, as the
		// first test shows.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Menu filter with the types ticked, from 1 Jan to 1 Jan 00:00 of the year items (0 is 2014). */
	private static void filter(MapActivity a, int[] types, int fromYear, int toYear) {
		shadowOf(a).clickMenuItem(R.id.menu_filter);
		AlertDialog f = ShadowAlertDialog.getLatestAlertDialog();
		for (int t : types)
			shadowOf(f).clickOnItem(t - 1);
		// Confirming the types opens the from-date picker; once it is set, the to-date picker
		// follows.
		f.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		pickDate(fromYear);
		pickDate(toYear);
	}

	/** Turns the latest date picker's wheels to 1 Jan of year item year, 12:00 AM, and presses Done. */
	private static void pickDate(int year) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Makes sure the newest dialog is the app's date picker, not a dialog left over from
		// before.
		assertTrue(d instanceof DatePickerDialog);
		List<View> views = new ArrayList<View>();
		collect(d.getWindow().getDecorView(), views);
		List<WheelView> w = new ArrayList<WheelView>();
		Button done = null;
		for (View v : views) {
			if (v instanceof WheelView)
				w.add((WheelView) v);
			else if (v instanceof Button)
				done = (Button) v;
		}
		// day, month, year, hour, minute, AM/PM
		int[] items = { 0, 0, year, 0, 0, 0 };
		// Takes the first six wheels in the order listed above; item 0 of each gives the first
		// value, and year item 0 is 2014.
		for (int i = 0; i < 6; i++)
			w.get(i).setCurrentItem(items[i]);
		done.performClick();
		idle();
	}

	/**
	 * Visits depth first, parent before children, so wheels and buttons come out in layout order.
	 */
	private static void collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
