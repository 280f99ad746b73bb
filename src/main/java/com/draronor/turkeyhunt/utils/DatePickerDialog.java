/*
 * Bottom-anchored dialog for picking a date and time on six wheels: day, month, year, hour, minute
 * and AM/PM, with a Done button above them. Every wheel shares one change listener that calls
 * `updateDays`. That method rebuilds the day wheel to fit the selected month and year, then
 * assembles a `Calendar` from all six wheels. Done runs `updateDays` once more and passes the
 * result to the caller's `DatePickerListner`.
 */
package com.draronor.turkeyhunt.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.draronor.turkeyhunt.wheel.ArrayWheelAdapter;
import com.draronor.turkeyhunt.wheel.NumericWheelAdapter;
import com.draronor.turkeyhunt.wheel.OnWheelChangedListener;
import com.draronor.turkeyhunt.wheel.WheelView;

import java.util.Calendar;

public class DatePickerDialog extends Dialog {
	private Context Mcontex;	
	private int NoOfYear=0;
	
	public interface DatePickerListner 
	{
		void OnDoneButton(Dialog datedialog,Calendar c);
		void OnCancelButton(Dialog datedialog);
	}
	
	@SuppressWarnings("deprecation")
	public DatePickerDialog(Context context, Calendar startDate, final DatePickerListner dtp) {
		
		
		super(context);
		
		Mcontex=context;
		
		LinearLayout lytmain=new LinearLayout(Mcontex);
		lytmain.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout lytdate=new LinearLayout(Mcontex);
		LinearLayout lytbutton=new LinearLayout(Mcontex);
			
		Button btnset=new Button(Mcontex);
		btnset.setText("Done");
		btnset.setTextColor(Color.BLACK);
		btnset.setBackgroundColor(Color.rgb(96, 178, 23));
		
		final WheelView month = new WheelView(Mcontex);
		final WheelView year = new WheelView(Mcontex);
		final WheelView day = new WheelView(Mcontex);
		final WheelView hour = new WheelView(Mcontex);
		final WheelView minute = new WheelView(Mcontex);
		final WheelView am_pm = new WheelView(Mcontex);
		
		// AM/PM is left non-cyclic because it has only two entries.
		month.setCyclic(true);
		year.setCyclic(true);
		day.setCyclic(true);
		hour.setCyclic(true);
		minute.setCyclic(true);
		
		
		// Wheels are laid out left to right in the order day, month, year, hour, minute, AM/PM,
		// with layout weights setting their relative widths.
		lytdate.addView(day,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1));
		lytdate.addView(month,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 0.9f));
		lytdate.addView(year,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 0.9f));
		lytdate.addView(hour,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1f));
		lytdate.addView(minute,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1f));
		lytdate.addView(am_pm,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 0.95f));

		// Must run before `setContentView`; the platform rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);						
		
		lytbutton.addView(btnset,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1));
		lytbutton.setBackgroundColor(Color.BLACK);
		
		// The button row goes first, so Done sits above the wheels.
		lytmain.addView(lytbutton);  
		lytmain.addView(lytdate); 		
		
		setContentView(lytmain);
		
		Window window = getWindow();
	    WindowManager.LayoutParams wlp = window.getAttributes();
	    wlp.width=ViewGroup.LayoutParams.FILL_PARENT;
	    wlp.gravity=Gravity.BOTTOM; 	
	    // Clears bit `0x2` of the window flags, the platform's dim-behind flag, so the screen
	    // behind the dialog is not dimmed.
	    wlp.flags&=~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    window.setAttributes(wlp);		
		
		// One listener serves all six wheels, so changing any of them resizes the day wheel and
		// clamps the selected day.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {		
				updateDays(year, month, day, hour, minute, am_pm);
			}
		};

		minute.setViewAdapter(new DateNumericAdapter(context, 0, 59, startDate.get(Calendar.MINUTE)));
		minute.setCurrentItem(startDate.get(Calendar.MINUTE), true);
		minute.addChangingListener(listener);
		
		// `Calendar.HOUR` runs 0..11, so the wheel item equals the field value; noon and midnight
		// show as 0, told apart by the AM/PM wheel.
		hour.setViewAdapter(new DateNumericAdapter(context, 0, 11, startDate.get(Calendar.HOUR)));
		hour.setCurrentItem(startDate.get(Calendar.HOUR), true);
		hour.addChangingListener(listener);
		
		int curMonth = startDate.get(Calendar.MONTH);
		String months[] = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
				"Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
		
		// Month items 0..11 line up with `Calendar.MONTH`, so the index is used directly both
		// ways.
		month.setViewAdapter(new DateArrayAdapter(context, months, curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);
		
		String am_pms[] = new String[] {"AM", "PM"};
		am_pm.setViewAdapter(new DateArrayAdapter(context, am_pms, 1));
		am_pm.addChangingListener(listener);
		
		// year		
		int curYear = startDate.get(Calendar.YEAR);
		// The year wheel spans 2014..2050 (37 items), and item = year − 2014. For example, 2016 is
		// item 2, and `updateDays` adds 2014 back.
		year.setViewAdapter(new DateNumericAdapter(context, 2014, 2050, curYear - 2014));
		year.setCurrentItem(curYear - 2014);
		year.addChangingListener(listener);
		
		// Runs before the day is chosen so the day wheel already has an adapter sized for the
		// start month. The day item is day-of-month minus 1 because item 0 is day 1.
		updateDays(year, month, day, hour, minute, am_pm);
		day.setCurrentItem(startDate.get(Calendar.DAY_OF_MONTH) - 1);
				
		hour.setCurrentItem(startDate.get(Calendar.HOUR));
		minute.setCurrentItem(startDate.get(Calendar.MINUTE));
		
		int am_pmnow = startDate.get(Calendar.AM_PM);
		
		if (am_pmnow == 0)
			am_pm.setCurrentItem(0);
		else
			am_pm.setCurrentItem(1);
		
		
        btnset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Done rebuilds the `Calendar` from the wheels' current items, so what is reported
				// matches exactly what is on screen.
				Calendar curTimeStamp = updateDays(year, month, day, hour, minute, am_pm);

				dtp.OnDoneButton(DatePickerDialog.this,curTimeStamp);				
			}
		});
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	Calendar updateDays(WheelView year, WheelView month, WheelView day, WheelView hour, WheelView minute, WheelView am_pm) {
		// Starts from the current time, so the seconds and milliseconds of the returned `Calendar`
		// are those of the moment of the call.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year.getCurrentItem() + 2014);
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		
		// Gives the length of the selected month. For example, year item 2 and month item 1
		// (February 2016) give 29.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(Mcontex, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));
		// Keeps the selected day within the new month. If day item 30 (the 31st) was selected and
		// the month has 29 days, `curDay` becomes 29 and the wheel moves to item 28.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
			
		day.setCurrentItem(curDay - 1, true);
		calendar.set(Calendar.DAY_OF_MONTH, curDay);
		
		// `HOUR` (0..11) and `AM_PM` together set the time of day. For example, hour item 3 with
		// PM gives 15:00.
		calendar.set(Calendar.HOUR, hour.getCurrentItem());
		calendar.set(Calendar.MINUTE, minute.getCurrentItem());
		
		if (am_pm.getCurrentItem() == 0)
			calendar.set(Calendar.AM_PM, 0);
		else
			calendar.set(Calendar.AM_PM, 1);
		
		return calendar;		
	}
	
	/**
	 * Adapter for numeric wheels. Shows items in bold.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index passed in as the current one
		int currentValue;
		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			// The wheel shows `minValue`..`maxValue` inclusive at text size 15;
			// `configureTextView` makes every item bold.
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(15);
		}
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(null, Typeface.BOLD);
		}
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the last index the wheel asked to render; the value is not read back
			// anywhere here.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
	
	
	/**
	 * Adapter for string based wheel. Shows items in bold.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index passed in as the current one
		int currentValue;
		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(15);
		}
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(null, Typeface.BOLD);
		}
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
