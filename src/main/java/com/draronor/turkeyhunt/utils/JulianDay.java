/*
 * The Julian day number of a Gregorian calendar date, for the moon calculations.
 */
package com.draronor.turkeyhunt.utils;

public class JulianDay {
	/**
	 * Days since noon UT of 1 January 4713 BC (Julian calendar).
	 */
	private double jd;

	/**
	 * @param year		Gregorian year, e.g. 2014
	 * @param month		1 to 12
	 * @param day		day of the month; the fraction is the UT time of day, so a whole day is 0h UT
	 */
	public JulianDay(int year, int month, float day) {
		// January and February count as months 13 and 14 of the year before, so the leap day
		// falls at the end of the counted year.
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		// Gregorian correction: the century leap days the Julian calendar keeps and this one drops.
		int century = year / 100;
		int gregorian = 2 - century + century / 4;
		jd = Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1))
				+ day + gregorian - 1524.5;
	}

	public double getJulianDay() {
		return jd;
	}
}
