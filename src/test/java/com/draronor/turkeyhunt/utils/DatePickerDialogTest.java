package com.draronor.turkeyhunt.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.draronor.turkeyhunt.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {
	private final List<WheelView> wheels = new ArrayList<WheelView>();
	private Button done;
	private Calendar picked;

	/*
	 * Turned from the 31st to February, the picker must give February. Before the
	 * mend the day wheel was sized from today's date, so this failed only when run on a 29th-31st.
	 */
	@Test
	public void shortMonthKeepsItsMonthAndItsOwnDays() {
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(2025, Calendar.JANUARY, 31);
		open(start);
		assertEquals("2025-01-31", done("yyyy-MM-dd"));
		// Wheels: day, month, year (item 0 is 2014), hour (0-11), minute, AM/PM. Feb, 03:07 PM:
		turn(1, 1, 3, 3, 4, 7, 5, 1);
		assertEquals("2025-02-28 15:07", done("yyyy-MM-dd HH:mm"));
		// The 29th: on February 2025's 28-item wheel it wraps to the 1st; in 2024 it stays.
		turn(0, 28);
		assertEquals("2025-02-01", done("yyyy-MM-dd"));
		turn(2, 10, 0, 28);
		assertEquals("2024-02-29", done("yyyy-MM-dd"));
	}

	/** The time wheels start at the start date's time, not at the time now. */
	@Test
	public void startTimeIsShownAndGivenBack() {
		Calendar start = Calendar.getInstance();
		// Half a day and half an hour from now, so it never shares the hour, minute or AM/PM of now.
		start.add(Calendar.MINUTE, 12 * 60 + 30);
		open(start);
		String format = "yyyy-MM-dd hh:mm a";
		assertEquals(new SimpleDateFormat(format, Locale.US).format(start.getTime()), done(format));
	}

	private void open(Calendar start) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog d = new DatePickerDialog(a, start, new DatePickerDialog.DatePickerListner() {
			public void OnDoneButton(Dialog datedialog, Calendar c) {
				picked = c;
			}

			public void OnCancelButton(Dialog datedialog) {
			}
		});
		find(d.getWindow().getDecorView());
	}

	/** Pairs of wheel index and item. */
	private void turn(int... wheelItem) {
		for (int i = 0; i < wheelItem.length; i += 2)
			wheels.get(wheelItem[i]).setCurrentItem(wheelItem[i + 1]);
	}

	private String done(String format) {
		done.performClick();
		return new SimpleDateFormat(format, Locale.US).format(picked.getTime());
	}

	private void find(View v) {
		if (v instanceof WheelView)
			wheels.add((WheelView) v);
		else if (v instanceof Button)
			done = (Button) v;
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i));
	}
}
