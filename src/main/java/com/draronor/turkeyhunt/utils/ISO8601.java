/*
 * Reads the AccuWeather API's ISO 8601 local times, such as "2014-04-05T06:45:00-05:00" or
 * "2014-04-05T11:45:00Z", and gives them back in the device's time zone.
 */
package com.draronor.turkeyhunt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ISO8601 {

	/**
	 * The instant of the API time, in a Calendar of the device's default time zone, so that HOUR,
	 * AM_PM and DAY_OF_WEEK are read in device time.
	 */
	public static Calendar toCalendar(String iso) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(toDate(iso));
		return calendar;
	}

	/**
	 * The API time as "MMM dd, h:mm a" in the default locale and zone, e.g. "Apr 05, 6:45 AM".
	 * The solunar fragments parse this text back with the same pattern.
	 */
	public static String toFormatted(String iso) throws ParseException {
		return new SimpleDateFormat("MMM dd, h:mm a").format(toDate(iso));
	}

	/**
	 * The short half-day suffix of the hourly graph labels: "a" before noon and "p" after, in
	 * device time. The label "1" + "p" reads 1p.
	 */
	public static String getAM_PM(String iso) throws ParseException {
		if (toCalendar(iso).get(Calendar.AM_PM) == Calendar.AM)
			return "a";
		else
			return "p";
	}

	private static Date toDate(String iso) throws ParseException {
		if (iso == null)
			throw new ParseException("No date", 0);
		// "Z" is UTC; "+hh:mm" and "-hh:mm" lose their colon so the Z pattern reads them.
		String s = iso.trim();
		if (s.endsWith("Z") || s.endsWith("z"))
			s = s.substring(0, s.length() - 1) + "+0000";
		else
			s = s.replaceAll("([+-][0-9]{2}):([0-9]{2})$", "$1$2");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setLenient(false);
		return format.parse(s);
	}
}
