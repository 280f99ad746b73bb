/*
 * Exercises the marker store from one open adapter through a whole life cycle: four inserts across
 * two areas, listing per area, filtering by type and time window, renaming, deleting, and
 * inserting again. Each step reads the same table the previous steps changed, so the expected
 * lists and ids depend on the order of the calls.
 */
package com.draronor.turkeyhunt.maps.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarkerDBAdapterTest {

	@Test
	public void markersAreKeptPerAreaFilteredByTypeRenamedAndDeleted() {
		MarkerDBAdapter db = new MarkerDBAdapter(RuntimeEnvironment.getApplication()).open();
		// An empty table gives a max id of 0 and the first insert gets 1, so ids start at 1 and
		// rise by one per insert whatever the area.
		assertEquals(0, (int) db.getMaxId());
		db.insertEntry(1, 33.5, -84.25, 3, "Feathers", 1);
		assertEquals(1, (int) db.getMaxId());
		db.insertEntry(1, 33.6, -84.35, 19, "Blind", 0);
		db.insertEntry(2, 34.0, -85.0, 3, "Other area", 1);
		db.insertEntry(1, 33.7, -84.45, 5, "Gobble", 1);
		assertEquals(4, (int) db.getMaxId());

		List<MapMarker> all = db.getAllMarkers(1);
		assertEquals("[Feathers, Blind, Gobble]", names(all));
		MapMarker f = all.get(0);
		assertEquals(1, f.getId());
		assertEquals(33.5, f.getLatitude(), 0);
		assertEquals(-84.25, f.getLongitude(), 0);
		assertEquals(3, f.getType());
		// insertEntry stamps the creation time from the clock, so it must fall within a minute of
		// the test's own clock.
		assertTrue(Math.abs(System.currentTimeMillis() - f.getTimeCreated()) < 60000);
		assertEquals("[Other area]", names(db.getAllMarkers(2)));
		assertEquals("[]", names(db.getAllMarkers(3)));

		long now = System.currentTimeMillis();
		assertEquals("[Feathers, Gobble]", names(db.getFilteredMarkers(new int[] { 3, 5 }, 1, 0, now)));
		assertEquals("[Blind]", names(db.getFilteredMarkers(new int[] { 19 }, 1, 0, now)));
		// An empty type array applies no type filter, so all three area-1 markers come back in
		// insertion order.
		assertEquals("[Feathers, Blind, Gobble]", names(db.getFilteredMarkers(new int[0], 1, 0, now)));
		// A window before the markers were made keeps only those not filtered by time.
		assertEquals("[]", names(db.getFilteredMarkers(new int[] { 3, 5 }, 1, 0, 1)));
		// Blind, the only area-1 marker inserted with last argument 0, is the one that survives a
		// 0 to 1 ms window.
		assertEquals("[Blind]", names(db.getFilteredMarkers(new int[0], 1, 0, 1)));

		db.update("2", "Blind east", "19");
		assertEquals("[Feathers, Blind east, Gobble]", names(db.getAllMarkers(1)));
		// deleteEntry returns the count of removed rows: 1 the first time, 0 once id 4 is gone.
		assertEquals(1, db.deleteEntry("4"));
		assertEquals(0, db.deleteEntry("4"));
		assertEquals("[Feathers, Blind east]", names(db.getAllMarkers(1)));
		// A new icon's id is read with getMaxId: the deleted id is not given again.
		db.insertEntry(1, 33.8, -84.55, 8, "Roost", 1);
		assertEquals(5, (int) db.getMaxId());
		// Roost lands third in area 1, after Feathers and Blind east, and carries id 5.
		assertEquals(5, db.getAllMarkers(1).get(2).getId());
		db.close();
	}

	/**
	 * Joins the names into one string such as "[Feathers, Blind]", so content and order are
	 * checked with a single compare.
	 */
	private static String names(List<MapMarker> markers) {
		List<String> n = new ArrayList<String>();
		for (MapMarker m : markers)
			n.add(m.getName());
		return n.toString();
	}
}
