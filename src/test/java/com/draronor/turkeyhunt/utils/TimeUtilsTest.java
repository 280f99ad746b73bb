/*
 * Checks the date texts of TimeUtils and of the forecast and headline models for negative and
 * positive offsets. The device zone is pinned to UTC, so each expected string is the input's UTC
 * time.
 */
package com.draronor.turkeyhunt.utils;

import static org.junit.Assert.assertEquals;

import com.draronor.turkeyhunt.AppHost;
import com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather.Headline;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataForecast24;


import org.junit.Rule;
import org.junit.Test;

/** The date texts of the weather screens, for the API's negative and two-digit offsets. */
public class TimeUtilsTest {
	@Rule
	public AppHost.Pinned pinned = new AppHost.Pinned("UTC");

	@Test
	public void timeUtilsFormatEveryOffsetInDeviceTime() {
		assertEquals("Apr 05 11:45 AM", TimeUtils.getFormattedLocalObservationDateTime("2014-04-05T06:45:00-05:00"));
		// 06:45 at +10:00 is 20:45 UTC the day before, so the date falls back to Apr 04.
		assertEquals("Apr 04 8:45 PM", TimeUtils.getFormattedLocalObservationDateTime("2014-04-05T06:45:00+10:00"));
		assertEquals("Sat, 5 Apr", TimeUtils.getCalendarDisplayDateTime("2014-04-05T07:00:00-05:00"));
		// 22:00 at -06:00 is 04:00 UTC on the 6th, so the weekday moves on to Sunday; text that is
		// not a timestamp comes back unchanged.
		assertEquals("Sun, 6 Apr", TimeUtils.getCalendarDisplayDateTime("2014-04-05T22:00:00-06:00"));
		assertEquals("soon", TimeUtils.getCalendarDisplayDateTime("soon"));
	}

	@Test
	public void forecastHourAndHeadlineFormatNegativeOffsets() {
		WeatherDataForecast24 hour = new WeatherDataForecast24();
		hour.setDateTime("2014-04-05T06:45:00-05:00");
		assertEquals("Apr 05 11:45 AM", hour.getFormattedDateTime());
		Headline headline = new Headline();
		headline.EffectiveDate = "2014-04-05T07:00:00-06:00";
		// 07:00 at -06:00 is 13:00 UTC, shown as 1:00 PM.
		assertEquals("Apr 05 1:00 PM", headline.getFormattedEffectiveDate());
	}
}
