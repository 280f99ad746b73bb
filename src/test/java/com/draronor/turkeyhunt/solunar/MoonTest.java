/*
 * Checks JulianDay against fixed dates, then checks Moon's lit percentage and MoonAge's phase text
 * and picture on dates around the 2024 January lunar cycle. Each expectation is computed from a
 * date alone, so the results do not depend on when the test runs.
 */
package com.draronor.turkeyhunt.solunar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draronor.turkeyhunt.AppHost;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.utils.JulianDay;

import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;

/** Julian days, the lit part of the moon and its phase on known dates (2024 UT phases). */
public class MoonTest {
	/**
	 * Built with "UTC", matching the UT times quoted beside the phase dates below.
	 */
	@Rule
	public AppHost.Pinned pinned = new AppHost.Pinned("UTC");

	private static int lit(int year, int month, int day) {
		return new Moon(new JulianDay(year, month, day)).illuminatedPercentage();
	}

	@Test
	public void julianDaysOfKnownDates() {
		// A fractional day of 1.5 means noon on 1 January 2000, which is Julian day 2451545.0.
		assertEquals(2451545.0, new JulianDay(2000, 1, 1.5f).getJulianDay(), 1e-6);
		assertEquals(2447187.5, new JulianDay(1988, 1, 27f).getJulianDay(), 1e-6);
		assertEquals(2451603.5, new JulianDay(2000, 2, 29f).getJulianDay(), 1e-6);
		// The fraction 0.81 of a day carries into the result's fraction; the wider 1e-4 tolerance
		// allows for the float day argument.
		assertEquals(2436116.31, new JulianDay(1957, 10, 4.81f).getJulianDay(), 1e-4);
	}

	@Test
	public void illuminationAndPhaseOfKnownMoons() {
		assertTrue(lit(2024, 1, 11) <= 2); // new moon 11 Jan 11:57
		assertTrue(lit(2024, 1, 25) >= 98); // full moon 25 Jan 17:54
		// Quarter moons are checked to within 8 points of half lit, since the stated times fall
		// partway through each day.
		assertTrue(Math.abs(lit(2024, 1, 18) - 50) <= 8); // first quarter 18 Jan 03:53
		assertTrue(Math.abs(lit(2024, 2, 2) - 50) <= 8); // last quarter 2 Feb 23:18

		String[] expected = {"New Moon", "Waxing Crescent", "First Quarter", "Full Moon", "Waning Gibbous", "Last Quarter"};
		// Each pair is {day, month}, the same order as MoonAge's first two arguments.
		int[][] dates = {{11, 1}, {14, 1}, {18, 1}, {25, 1}, {29, 1}, {2, 2}};
		Set<Integer> images = new HashSet<Integer>();
		for (int i = 0; i < dates.length; i++) {
			MoonAge age = new MoonAge(dates[i][0], dates[i][1], 2024);
			assertEquals(expected[i], age.getPhaseText());
			images.add(age.getImageResource());
		}
		// Six dates give six phases, and each must map to its own drawable.
		assertEquals("a picture a phase", dates.length, images.size());
		assertEquals(R.drawable.moon_new, new MoonAge(11, 1, 2024).getImageResource());
		assertEquals(R.drawable.moon_full, new MoonAge(25, 1, 2024).getImageResource());
	}
}
