/*
 * Drives the hunting-area screen through Robolectric, using a real database adapter and the
 * AppHost request server, and checks stored rows, map markers and circles, weather requests,
 * dialogs and toasts after each user step. setUp starts AppHost and opens the adapter before any
 * activity exists. Each test seeds rows first and only then calls open, so the screen draws those
 * rows when it is built. The add, requests and afterAddText helpers wrap the repeated dialog steps
 * and count server requests by path fragment.
 */
package com.draronor.turkeyhunt.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.draronor.turkeyhunt.AppHost;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;
import com.draronor.turkeyhunt.location.sqlite.LocationModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Hunting areas as the user sets them up: add, first weather sync, rename, delete, limit. */
@RunWith(RobolectricTestRunner.class)
public class SetLocationActivityTest {
	/**
	 * Application context, shared by the adapter and by the default preferences that the tests
	 * read.
	 */
	private Context app;
	/**
	 * Tests seed rows through this adapter before open and read rows back through it to see what
	 * the screen saved.
	 */
	private LocationDBAdapter db;
	/**
	 * Set by open; a test that never calls open leaves these three fields null.
	 */
	private ActivityController<SetLocationActivity> controller;
	private SetLocationActivity activity;
	private GoogleMap map;

	@Before
	public void setUp() throws Exception {
		// Runs before the adapter opens and before any activity is built; tearDown stops it.
		AppHost.start();
		app = RuntimeEnvironment.getApplication();
		db = new LocationDBAdapter(app).open();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	private void open() {
		// setup drives the activity through create, start and resume, so rows inserted before this
		// call are already drawn.
		controller = Robolectric.buildActivity(SetLocationActivity.class).setup();
		activity = controller.get();
		// The map is taken from the setlocation_map fragment, so marker, circle and camera checks
		// read the very map the activity draws on.
		map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.setlocation_map)).getMap();
	}

	/** Taps the map, types the name in the add dialog and confirms; waits for the key lookup. */
	private void add(double lat, double lon, String name) throws Exception {
		// Calls the click handler directly instead of tapping the view; below the limit this opens
		// the add dialog, which getLatestDialog then returns.
		activity.onMapClick(new LatLng(lat, lon));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		final EditText input = (EditText) d.findViewById(R.id.editTextDialogUserInput);
		input.setText(name);
		d.findViewById(R.id.btnAdd).performClick();
		// The helper treats an emptied name field as the end of the add and waits up to 20000 ms
		// for it, so no row or marker is checked before the key lookup returns.
		assertTrue(AppHost.idleUntil(() -> input.getText().length() == 0, 20000));
	}

	/**
	 * Matches by substring over every logged request, so a prefix counts across keys: two
	 * current-conditions calls for different keys both count toward "/currentconditions/".
	 */
	private int requests(String part) {
		int n = 0;
		for (String r : AppHost.server.requests())
			if (r.contains(part))
				n++;
		return n;
	}

	/**
	 * Reads the message of the newest dialog, which carries either the "(n of 5)" count or the
	 * limit notice.
	 */
	private static String afterAddText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAfterAddMsg)).getText().toString();
	}

	@Test
	public void addingTheFirstAreaStoresItsKeyDrawsItAndSyncsWeather() throws Exception {
		open();
		add(33.12, -84.56, "Ridge");

		List<LocationModel> rows = db.getAllLocations();
		assertEquals(1, rows.size());
		assertEquals("Ridge", rows.get(0).getName());
		assertEquals(1231209544, rows.get(0).getLocationKey()); // the stand-in's key for 33.12,-84.56
		assertEquals(33.12, rows.get(0).getLatitude(), 1e-4);
		assertEquals(1, map.getMarkers().size()); // the pending marker gave way to the saved one
		assertEquals("Ridge", map.getMarkers().get(0).getTitle());
		assertEquals(1, map.getCircles().size());
		// The camera moved onto the new area.
		assertEquals(-84.56, map.getCameraPosition().target.longitude, 1e-6);

		// The first area fetches current, daily and hourly weather, then stamps lastSync.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Weather runs asynchronously, so the test polls until lastSync is stamped above its
		// default of 0 before it counts requests.
		assertTrue(AppHost.idleUntil(() -> prefs.getLong("lastSync", 0) > 0, 20000));
		assertEquals(1, requests("/currentconditions/v1/1231209544"));
		assertEquals(1, requests("/forecasts/v1/daily/5day/1231209544"));
		assertEquals(1, requests("/forecasts/v1/hourly/72hour/1231209544"));
		// The text is also the assertion message, so a failure shows what was actually written.
		assertTrue(afterAddText(), afterAddText().contains("(1 of 5)"));

		// A second area does not sync again.
		add(33.50, -84.00, "Creek");
		assertEquals(2, db.getAllLocations().size());
		assertEquals(2, map.getCircles().size());
		// The bare prefix counts current-conditions requests for any key, proving that the second
		// add made none.
		assertEquals(1, requests("/currentconditions/"));
		assertTrue(afterAddText().contains("(2 of 5)"));
	}

	@Test
	public void emptyAndDuplicateNamesAreRefusedAndFiveIsTheLimit() throws Exception {
		// Four areas with key 1 at latitudes 33.0, 33.1, 33.2 and 33.3 (i / 10f), named Area0 to
		// Area3, leave room for exactly one more.
		for (int i = 0; i < 4; i++)
			db.insertEntry(1, 33f + i / 10f, -84f, "Area" + i, 0);
		open();

		activity.onMapClick(new LatLng(34.0, -84.0));
		Dialog addDialog = ShadowDialog.getLatestDialog();
		((EditText) addDialog.findViewById(R.id.editTextDialogUserInput)).setText("   ");
		// A whitespace-only name is refused before any lookup, so the server logs no request.
		addDialog.findViewById(R.id.btnAdd).performClick();
		assertEquals("Name field is empty", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppHost.server.requestCount());

		// Area1 already exists; afterwards rows and markers both stay at four, so no marker is
		// left behind for the refused name.
		add(34.0, -84.0, "Area1");
		assertEquals("Duplicate name", ShadowToast.getTextOfLatestToast());
		assertEquals(4, db.getAllLocations().size());
		assertEquals(4, map.getMarkers().size());

		// This fifth area reaches the limit, and the notice gives the limit text instead of a
		// count.
		add(34.0, -84.0, "Area4");
		assertEquals(5, db.getAllLocations().size());
		assertTrue(afterAddText().contains("maximum number of hunt areas"));

		// A sixth tap shows the limit notice, not the add dialog, and places nothing.
		ShadowDialog.getLatestDialog().dismiss();
		// With five rows a tap shows only the notice; the counts below show that it places no
		// marker or circle.
		activity.onMapClick(new LatLng(35.0, -84.0));
		assertTrue(afterAddText().contains("maximum number of hunt areas"));
		assertEquals(5, map.getMarkers().size());
		assertEquals(5, map.getCircles().size());
	}

	// A resume drew every area again and counted it again.
	@Test
	public void pauseAndResumeKeepOneMarkerAndCirclePerAreaAndTheCount() throws Exception {
		// The same four areas as the limit test, so a wrongly doubled count would hit the limit.
		for (int i = 0; i < 4; i++)
			db.insertEntry(1, 33f + i / 10f, -84f, "Area" + i, 0);
		open();
		// Runs the pause and resume path once more after setup; the checks below show that it
		// neither redrew the areas nor recounted them.
		controller.pause().resume();

		assertEquals(4, map.getMarkers().size());
		assertEquals(4, map.getCircles().size());
		// With four areas a tap still opens the add dialog.
		activity.onMapClick(new LatLng(35.0, -84.0));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Only the add dialog has btnAdd, which tells it apart from the limit notice.
		assertNotNull(d.findViewById(R.id.btnAdd));
	}

	// The renamed area's circle stayed under the old name, so deleting it threw.
	@Test
	public void renamedAreaCanBeDeletedWithItsCircle() throws Exception {
		db.insertEntry(1231209544, 33.12f, -84.56f, "Ridge", 0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// lastSync is set above zero so that its reset to 0 after the last area is deleted can be
		// seen.
		prefs.edit().putLong("lastSync", 123L).commit();
		open();
		Marker ridge = map.getMarkers().get(0);

		// Selecting the marker shows the activity's own edit and delete buttons; each opens a
		// dialog whose button of the same id confirms.
		activity.onMarkerClick(ridge);
		activity.findViewById(R.id.btnEdit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.editTextDialogUserInput)).setText("Creek");
		edit.findViewById(R.id.btnEdit).performClick();
		// A closed dialog marks an accepted rename; the location key stays the same.
		assertFalse(edit.isShowing());
		assertEquals("Creek", db.getAllLocations().get(0).getName());
		assertEquals(1231209544, db.getAllLocations().get(0).getLocationKey());
		// The same Marker object is retitled, not replaced.
		assertEquals("Creek", ridge.getTitle());

		activity.findViewById(R.id.btnDelete).performClick();
		Dialog delete = ShadowDialog.getLatestDialog();
		delete.findViewById(R.id.btnDelete).performClick();
		assertEquals(0, db.getAllLocations().size());
		assertEquals(0, map.getMarkers().size());
		assertEquals(0, map.getCircles().size());
		// The last area gone, the next first area syncs weather again.
		assertEquals(0, prefs.getLong("lastSync", -1));
	}

	@Test
	public void renamingToAnotherAreasNameIsRefused() throws Exception {
		db.insertEntry(1, 33.1f, -84f, "Ridge", 0);
		db.insertEntry(2, 33.2f, -84f, "Creek", 0);
		open();
		activity.onMarkerClick(map.getMarkers().get(0));
		activity.findViewById(R.id.btnEdit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.editTextDialogUserInput)).setText("Creek");
		edit.findViewById(R.id.btnEdit).performClick();

		assertEquals("Duplicate name", ShadowToast.getTextOfLatestToast());
		// After the refusal the dialog stays open so that another name can be typed.
		assertTrue(edit.isShowing());
		// The row can still be found by its old name and keeps its key.
		assertEquals(1, db.getSinlgeEntry("Ridge").getLocationKey());
		assertEquals("Ridge", map.getMarkers().get(0).getTitle());
	}

	/** A geocoder that finds nothing and answers null, as the platform allows. */
	@Implements(Geocoder.class)
	public static class NullGeocoder {
		/**
		 * Robolectric uses this in place of Geocoder.getFromLocationName; it answers null, not an
		 * empty list, which drives the no-match path.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			return null;
		}
	}

	@Test
	@Config(shadows = NullGeocoder.class)
	public void addressSearchWithNoMatchShowsTheErrorToast() {
		// One area gives one marker, which must remain the only marker after the failed search.
		db.insertEntry(1, 33.1f, -84f, "Ridge", 0);
		open();
		// AsyncTask work now runs on the calling thread, so the search finishes inline and idle
		// then delivers its result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A real framework Menu, into which onCreateOptionsMenu inflates the search item and its
		// action view.
		Menu menu = new com.android.internal.view.menu.MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		EditText search = (EditText) menu.findItem(R.id.menu_search).getActionView();
		search.setText("nowhere");
		// Sends the keyboard's search action, which the activity handles as a query.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();

		// The search's progress dialog closes and its error toast (blank text) shows; nothing is placed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(" ", ShadowToast.getTextOfLatestToast());
		assertEquals(1, map.getMarkers().size());
	}
}
