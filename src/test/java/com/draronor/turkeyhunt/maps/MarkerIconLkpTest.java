/*
 * Checks the marker icon lookup over types 1 to 36: each type maps to its own drawable other than
 * dummy, maps back to its type and has a unique, non-empty name. Only types 1 to 16 and 36 can
 * filter by time, and type 37 falls back to dummy.
 */
package com.draronor.turkeyhunt.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draronor.turkeyhunt.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class MarkerIconLkpTest {

	@Test
	public void everyTypeRoundTripsWithItsOwnIconAndName() {
		Set<Integer> icons = new HashSet<Integer>();
		Set<String> names = new HashSet<String>();
		for (int type = 1; type <= 36; type++) {
			int icon = MarkerIconLkp.getResourceFromIconType(type);
			// icons.add returns false on a repeat, so two types sharing one drawable fail here.
			assertTrue("type " + type, icon != R.drawable.dummy && icons.add(icon));
			assertEquals(type, MarkerIconLkp.getIconIDFromResource(icon));
			String name = MarkerIconLkp.getNameFromResource(icon);
			assertFalse("type " + type, name.isEmpty());
			assertTrue("type " + type, names.add(name));
			assertEquals("type " + type, type <= 16 || type == 36 ? 1 : 0, MarkerIconLkp.canFilterByTime(type));
		}
		assertEquals(R.drawable.dummy, MarkerIconLkp.getResourceFromIconType(37));
	}
}
