package com.draronor.turkeyhunt.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	
	/**
	 * On a parse failure, the input string is returned unchanged.
	 */
	public static String getFormattedLocalObservationDateTime(String updateTime) {
		SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		
		// Turn a ±hh:mm zone offset into ±hhmm so the Z pattern can parse it
		String date = updateTime.replaceAll("([+-][0-9]{2}):([0-9]{2})$", "$1$2");
		Date d;
		DateFormat df;

		try {
			d = ISO8601DATEFORMAT.parse(date);
			// This output uses the default locale, while parsing is pinned to US.
			df = new SimpleDateFormat("MMM dd h:mm a");
			updateTime = df.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		
		return updateTime;
	}
	
	/**
	 * Returns the input unchanged if it does not parse. The result looks like "Tue, 3 Mar".
	 */
	public static String getCalendarDisplayDateTime(String updateTime) {
		SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);	
		// Turn a ±hh:mm zone offset into ±hhmm so the Z pattern can parse it
		String date = updateTime.replaceAll("([+-][0-9]{2}):([0-9]{2})$", "$1$2");
		Date d;
		DateFormat df;

		try {
			d = ISO8601DATEFORMAT.parse(date);
			df = new SimpleDateFormat("E, d MMM");
			updateTime = df.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return updateTime;
	}

	
}
