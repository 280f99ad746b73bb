package com.draronor.turkeyhunt.location.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the area screens rest on: names are unique keys for rename and delete. */
@RunWith(RobolectricTestRunner.class)
public class LocationDBAdapterTest {

	@Test
	public void namesAreUniqueAndKeyRenameAndDelete() {
		LocationDBAdapter db = new LocationDBAdapter(RuntimeEnvironment.getApplication()).open();
		// With no area the splash sends the user to set one up.
		assertNull(db.getDefaultLocation());

		db.insertEntry(111, 33.1f, -84.5f, "Ridge", 0);
		db.insertEntry(222, 34.2f, -85.6f, "Creek", 0);
		// SetLocationActivity reports -1 as "Duplicate name".
		assertEquals(-1, db.insertEntry(333, 35f, -86f, "Ridge", 0));
		assertEquals(2, db.getAllLocations().size());
		assertEquals("Ridge", db.getDefaultLocation().getName());

		// Rename by name keeps the key and position; the other row is untouched.
		db.update("Ridge", "Hollow");
		assertNull(db.getSinlgeEntry("Ridge"));
		LocationModel hollow = db.getSinlgeEntry("Hollow");
		assertEquals(111, hollow.getLocationKey());
		assertEquals(33.1, hollow.getLatitude(), 1e-4);
		assertEquals(222, db.getSinlgeEntry("Creek").getLocationKey());

		// Delete by name removes only that row.
		assertEquals(0, db.deleteEntry("Ridge"));
		assertEquals(1, db.deleteEntry("Hollow"));
		List<LocationModel> rows = db.getAllLocations();
		assertEquals(1, rows.size());
		assertEquals("Creek", rows.get(0).getName());
		db.close();
	}

	@Test
	public void theAreaMarkedAsHomeIsTheDefault() {
		LocationDBAdapter db = new LocationDBAdapter(RuntimeEnvironment.getApplication()).open();
		db.insertEntry(111, 33.1f, -84.5f, "Ridge", 0);
		db.insertEntry(222, 34.2f, -85.6f, "Creek", 0);
		db.setAsDefault("Creek");
		assertEquals("Creek", db.getDefaultLocation().getName());
		assertEquals(222, db.getDefaultLocation().getLocationKey());
		db.close();
	}
}
