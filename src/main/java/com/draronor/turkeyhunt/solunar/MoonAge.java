/*
 * The moon's age on a date (days since the last new moon, from the mean synodic month) with the
 * name and picture of its phase.
 */
package com.draronor.turkeyhunt.solunar;

import com.draronor.turkeyhunt.R;

import java.util.Calendar;
import java.util.TimeZone;

public class MoonAge {
	/**
	 * Mean length of a lunation in days.
	 */
	private static final double SYNODIC_MONTH = 29.530588853;
	/**
	 * Days either side of new, first quarter, full and last quarter that are named after that
	 * phase: the mean month is up to about 0.6 day off the true moon, and the phase instant can
	 * be half a day from noon, so the date it falls on is always named after it.
	 */
	private static final double PRINCIPAL_WINDOW = 1.2;

	private static final String[] PHASE_TEXT = {"New Moon", "Waxing Crescent", "First Quarter",
			"Waxing Gibbous", "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};
	private static final int[] PHASE_IMAGE = {R.drawable.moon_new, R.drawable.moon_waxing_crescent,
			R.drawable.moon_first_quarter, R.drawable.moon_waxing_gibbous, R.drawable.moon_full,
			R.drawable.moon_waning_gibbous, R.drawable.moon_last_quarter, R.drawable.moon_waning_crescent};

	/**
	 * Days since the last new moon, 0 to 29.53, and the index of its phase in the tables above.
	 */
	private double age;
	private int phase;

	/**
	 * @param day	day of the month
	 * @param month	1 to 12
	 * @param year	e.g. 2014
	 */
	public MoonAge(int day, int month, int year) {
		// The age is taken at noon of that date on the device's clock.
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(year, month - 1, day, 12, 0, 0);
		// A known new moon: 2000-01-06 18:14 UT.
		Calendar newMoon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		newMoon.clear();
		newMoon.set(2000, Calendar.JANUARY, 6, 18, 14, 0);

		double days = (date.getTimeInMillis() - newMoon.getTimeInMillis()) / 86400000.0;
		age = days % SYNODIC_MONTH;
		if (age < 0)
			age += SYNODIC_MONTH;

		// Each principal phase sits at a quarter of the month; the days between are the crescent
		// and gibbous phases.
		double quarter = SYNODIC_MONTH / 4.0;
		int nearest = (int) Math.round(age / quarter);
		if (Math.abs(age - nearest * quarter) <= PRINCIPAL_WINDOW)
			phase = (nearest % 4) * 2;
		else
			phase = (int) Math.floor(age / quarter) * 2 + 1;
	}

	public String getPhaseText() {
		return PHASE_TEXT[phase];
	}

	public int getImageResource() {
		return PHASE_IMAGE[phase];
	}
}
