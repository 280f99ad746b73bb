/*
 * Headline text, severity and effective date of a daily forecast, with a helper that reformats
 * that date for display.
 */
package com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather;

import com.google.api.client.util.Key;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Headline {
	@Key
	public String EffectiveDate;
	
	@Key
	public long EffectiveEpochDate;
	
	@Key
	public int Severity;
	
	@Key
	public String Text;
	
	/**
	 * Returns EffectiveDate as month abbreviation, day, 12-hour time and AM/PM. If parsing fails,
	 * it prints the stack trace and returns the raw string unchanged. A null EffectiveDate throws
	 * at replaceAll.
	 */
	public String getFormattedEffectiveDate() {
		String updateTime = this.EffectiveDate;
		SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		
		// turn a "±hh:mm" offset into "±hhmm" so the Z pattern can parse it
		String date = updateTime.replaceAll("([+-][0-9]{2}):([0-9]{2})$", "$1$2");
		
		try {
			Date d = ISO8601DATEFORMAT.parse(date);
			
			// No locale or zone is given, so the device defaults apply and the time is shown in
			// local time.
			DateFormat df = new SimpleDateFormat("MMM dd h:mm a");
			updateTime = df.format(d);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return updateTime;		

	}
}
