/*
 * Bottom-anchored dialog for choosing a length in whole inches plus sixteenths of an inch on two
 * cyclic wheels. A `LengthModel` passed in restores the wheel positions. Any wheel change, and the
 * Done button, call `update`, which builds a new `LengthModel` holding both labels, both wheel
 * indexes and the decimal length in inches. Done hands that model to the caller's
 * `LengthPickerListener`.
 */
package com.draronor.turkeyhunt.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.draronor.turkeyhunt.score.LengthModel;
import com.draronor.turkeyhunt.wheel.ArrayWheelAdapter;
import com.draronor.turkeyhunt.wheel.OnWheelChangedListener;
import com.draronor.turkeyhunt.wheel.WheelView;

public class LengthPickerDialog extends Dialog {
	private Context mContext;
	
	/**
	 * The item index equals the whole inches shown, 0..40, so `update` uses the index directly as
	 * the inch count.
	 */
	String[] inchesArr = {
			"0 in.",
			"1 in.",
			"2 in.",
			"3 in.",
			"4 in.",
			"5 in.",
			"6 in.",
			"7 in.",
			"8 in.",
			"9 in.",
			"10 in.",
			"11 in.",
			"12 in.",
			"13 in.",
			"14 in.",
			"15 in.",
			"16 in.",
			"17 in.",
			"18 in.",
			"19 in.",
			"20 in.",
			"21 in.",
			"22 in.",
			"23 in.",
			"24 in.",
			"25 in.",
			"26 in.",
			"27 in.",
			"28 in.",
			"29 in.",
			"30 in.",
			"31 in.",
			"32 in.",
			"33 in.",
			"34 in.",
			"35 in.",
			"36 in.",
			"37 in.",
			"38 in.",
			"39 in.",
			"40 in."
	};
	
	/**
	 * Item n is n sixteenths of an inch, with 16 entries, so `update` multiplies the index by
	 * 0.0625.
	 */
	String[] fractionArr = {
			"0\"",
			"1/16\"",
			"1/8\"",
			"3/16\"",
			"1/4\"",
			"5/16\"",
			"3/8\"",
			"7/16\"",
			"1/2\"",
			"9/16\"",
			"5/8\"",
			"11/16\"",
			"3/4\"",
			"13/16\"",
			"7/8\"",
			"15/16\""
	};
	
	public interface LengthPickerListener {
		void OnDoneButton(Dialog datedialog, LengthModel l);
		void OnCancelButton(Dialog datedialog);		
	}
	
	public LengthPickerDialog(Context context, LengthModel l, final LengthPickerListener lpl) {
		super(context);
		
		mContext = context;
		
		LinearLayout lytmain = new LinearLayout(mContext);
		lytmain.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout lytpanel = new LinearLayout(mContext);
		LinearLayout lytbutton = new LinearLayout(mContext);
			
		Button btnset = new Button(mContext);
		btnset.setText("Done");
		btnset.setTextColor(Color.BLACK);
		btnset.setBackgroundColor(Color.rgb(96, 178, 23));
		
		final WheelView inches = new WheelView(mContext);
		final WheelView fraction = new WheelView(mContext);
		
		inches.setCyclic(true);
		fraction.setCyclic(true);
		
		lytpanel.addView(inches, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1));
		lytpanel.addView(fraction, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1));

		requestWindowFeature(Window.FEATURE_NO_TITLE);						
		
		lytbutton.addView(btnset, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1));
		lytbutton.setBackgroundColor(Color.BLACK);
		
		lytmain.addView(lytbutton);  
		lytmain.addView(lytpanel); 		
		
		setContentView(lytmain);
		
		Window window = getWindow();
	    WindowManager.LayoutParams wlp = window.getAttributes();
	    wlp.width = ViewGroup.LayoutParams.FILL_PARENT;
	    wlp.gravity = Gravity.BOTTOM; 	
	    // Clears the platform's dim-behind flag (bit `0x2`) so the screen behind stays undimmed.
	    wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    window.setAttributes(wlp);
	    
    	OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {		
				update(inches, fraction);
			}
    	};	
    	
    	inches.setViewAdapter(new LengthArrayAdapter(context, inchesArr, 0));
    	// A saved model restores both wheels from its stored indexes. With no model, the wheels
    	// start at 1 in. and 0".
    	if (l != null)
    		inches.setCurrentItem(l.getInchItem());
    	else
    		inches.setCurrentItem(1);
    	inches.addChangingListener(listener);
    	
    	fraction.setViewAdapter(new LengthArrayAdapter(context, fractionArr, 0));
    	if (l != null)
    		fraction.setCurrentItem(l.getFractionItem());
    	else
    		fraction.setCurrentItem(0);
    	fraction.addChangingListener(listener);
    	    	
        // Done rebuilds the model from the wheels at click time and passes it to the listener.
        btnset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LengthModel length = update(inches, fraction);
				lpl.OnDoneButton(LengthPickerDialog.this, length);
			}
		});
	}	
	
	/**
	 * Builds a length from the selected inch and sixteenth wheels
	 */
	private LengthModel update(WheelView inches, WheelView fraction) {
		// The model keeps both display labels and both indexes, so the same positions can be
		// restored later. For example, inch item 10 and sixteenth item 3 give "10 in.", "3/16\""
		// and 10 + 3 × 0.0625 = 10.1875.
		LengthModel l = new LengthModel();
		l.setInches(inchesArr[inches.getCurrentItem()]);
		l.setFraction(fractionArr[fraction.getCurrentItem()]);
		l.setLength(inches.getCurrentItem() + (0.0625 * fraction.getCurrentItem()));
		l.setInchItem(inches.getCurrentItem());
		l.setFractionItem(fraction.getCurrentItem());
		
		return l;		
	}
	
	
	/**
	 * Adapter for string based wheel.
	 */
	private class LengthArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index passed in as the current one
		int currentValue;
		// Constructor
		public LengthArrayAdapter(Context context, String[] items, int current) {
			// Items are drawn at text size 20; `configureTextView` only delegates, so the base
			// wheel adapter's text style is unchanged.
			super(context, items);
			this.currentValue = current;
			setTextSize(20);
		}
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
		}
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
