/*
 * Checks ISO8601's parsing of offset timestamps into instants, its display text and its half-day
 * letter, with the rule pinning the device zone to UTC so every expected local time is fixed.
 * millis reduces a parsed Calendar to epoch milliseconds, so results compare as instants whatever
 * zone the Calendar carries.
 */
package com.draronor.turkeyhunt.utils;

import static org.junit.Assert.assertEquals;

import com.draronor.turkeyhunt.AppHost;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;

/** The API's ISO 8601 times, read into device time. */
public class ISO8601Test {
	@Rule
	public AppHost.Pinned pinned = new AppHost.Pinned("UTC");

	private static long millis(String iso) throws Exception {
		return ISO8601.toCalendar(iso).getTimeInMillis();
	}

	@Test
	public void everyOffsetAndZGiveTheRightInstant() throws Exception {
		// Each string below names 11:45 UTC: 06:45 at -05:00 plus five hours, or 17:15 at +05:30
		// less five and a half hours.
		long instant = Instant.parse("2014-04-05T11:45:00Z").toEpochMilli();
		assertEquals(instant, millis("2014-04-05T06:45:00-05:00"));
		assertEquals(instant, millis("2014-04-05T21:45:00+10:00"));
		assertEquals(instant, millis("2014-04-05T17:15:00+05:30"));
		assertEquals(instant, millis("2014-04-05T11:45:00Z"));
	}

	@Test
	public void formattedTextParsesBackAndHalfDaySuffixIsInDeviceTime() throws Exception {
		// 18:05 at -05:00 is 23:05 UTC, so in the pinned UTC zone the text reads 11:05 PM on Apr
		// 05.
		String shown = ISO8601.toFormatted("2014-04-05T18:05:00-05:00");
		assertEquals("Apr 05, 11:05 PM", shown);
		// The solunar pages parse the text back with this pattern (the year is lost).
		Calendar back = Calendar.getInstance();
		back.setTime(new SimpleDateFormat("MMM dd, h:mm a").parse(shown));
		assertEquals(Calendar.APRIL, back.get(Calendar.MONTH));
		assertEquals(5, back.get(Calendar.DATE));
		assertEquals(23, back.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, back.get(Calendar.MINUTE));

		assertEquals("a", ISO8601.getAM_PM("2014-04-05T06:45:00-05:00"));
		// 08:00 at -05:00 is 13:00 UTC, hence p; 09:00 at +10:00 on the 6th is 23:00 UTC on the
		// 5th, also p.
		assertEquals("p", ISO8601.getAM_PM("2014-04-05T08:00:00-05:00"));
		assertEquals("p", ISO8601.getAM_PM("2014-04-06T09:00:00+10:00"));
	}
}
