/*
 * How much of the moon's disc is lit on a date, from the mean orbits of the moon and the sun with
 * the main periodic terms of the moon's longitude.
 */
package com.draronor.turkeyhunt.solunar;

import com.draronor.turkeyhunt.utils.JulianDay;

public class Moon {
	/**
	 * Julian centuries from 2000-01-01 12:00 UT (J2000.0).
	 */
	private double t;

	/**
	 * The moon is taken at noon UT of the day the Julian day falls in, the middle of that date.
	 */
	public Moon(JulianDay day) {
		double noon = Math.floor(day.getJulianDay() - 0.5) + 1.0;
		t = (noon - 2451545.0) / 36525.0;
	}

	/**
	 * Percentage of the disc lit, 0 at new moon and 100 at full moon.
	 */
	public int illuminatedPercentage() {
		// Mean elongation of the moon from the sun, mean anomaly of the sun and mean anomaly of
		// the moon, in degrees.
		double d = 297.8501921 + 445267.1114034 * t;
		double m = 357.5291092 + 35999.0502909 * t;
		double mm = 134.9633964 + 477198.8675055 * t;
		// Phase angle (sun - moon - earth): 180 degrees less the elongation, with the largest
		// periodic terms of the moon's and the sun's motion.
		double i = 180.0 - d
				- 6.289 * sin(mm)
				+ 2.100 * sin(m)
				- 1.274 * sin(2 * d - mm)
				- 0.658 * sin(2 * d)
				- 0.214 * sin(2 * mm)
				- 0.110 * sin(d);
		// Lit fraction of the disc seen from the earth.
		double k = (1.0 + Math.cos(Math.toRadians(i))) / 2.0;
		return (int) Math.round(k * 100.0);
	}

	private static double sin(double degrees) {
		return Math.sin(Math.toRadians(degrees % 360.0));
	}
}
