/*
 * Shows a dialog pinned to the bottom of the screen with two cyclic wheels, one for pounds from 0
 * to 50 and one for ounces from 0 to 15, starting from an optional WeightModel. One change
 * listener serves both wheels and rebuilds a WeightModel from their positions through update. The
 * Done button builds a fresh model the same way and passes it, together with the dialog, to the
 * caller's listener. The dialog does not dismiss itself on Done, so closing it is left to the
 * listener.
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

import com.draronor.turkeyhunt.score.WeightModel;
import com.draronor.turkeyhunt.wheel.ArrayWheelAdapter;
import com.draronor.turkeyhunt.wheel.OnWheelChangedListener;
import com.draronor.turkeyhunt.wheel.WheelView;

public class WeightPickerDialog extends Dialog
{
	/**
	 * A wheel's item index equals the number of pounds its label shows, and update relies on this
	 * to compute the numeric weight.
	 */
	String[] poundsArr = {"0 lb", "1 lb", "2 lb", "3 lb", "4 lb", "5 lb", "6 lb", "7 lb",
			"8 lb", "9 lb", "10 lb", "11 lb", "12 lb", "13 lb", "14 lb", "15 lb",
			"16 lb", "17 lb", "18 lb", "19 lb", "20 lb", "21 lb", "22 lb", "23 lb",
			"24 lb", "25 lb", "26 lb", "27 lb", "28 lb", "29 lb", "30 lb", "31 lb",
			"32 lb", "33 lb", "34 lb", "35 lb", "36 lb", "37 lb", "38 lb", "39 lb",
			"40 lb", "41 lb", "42 lb", "43 lb", "44 lb", "45 lb", "46 lb", "47 lb",
			"48 lb", "49 lb", "50 lb"};
	/**
	 * There are sixteen entries because a pound has 16 ounces, and index n means n ounces, so each
	 * step adds 1/16 = 0.0625 lb.
	 */
	String[] ouncesArr = {"0 oz.", "1 oz.", "2 oz.", "3 oz.", "4 oz.", "5 oz.", "6 oz.", "7 oz.",
			"8 oz.", "9 oz.", "10 oz.", "11 oz.", "12 oz.", "13 oz.", "14 oz.", "15 oz."};
    
    private Context				mContext;
    
    /**
     * The callbacks receive the dialog so that the caller decides when to dismiss it.
     */
    public interface WeightPickerListener
    {
    	/**
    	 * WeightPickerListener interface
    	 * @param d				Cancel from dialog
    	 */
        public void OnCancelButton(Dialog d);
        
        /**
         * WeightPickerListener interface
         * @param d			Done from dialog
         * @param weight	Selected weight
         */
        public void OnDoneButton(Dialog d, WeightModel weight);
    }
    
    /**
     * If w is null, both wheels start at index 0, meaning 0 lb 0 oz. Otherwise they start at the
     * stored item indices, which must lie within 0–50 and 0–15.
     */
    public WeightPickerDialog(Context context, WeightModel w, final WeightPickerListener lpl) {
    	
        super(context);
        mContext = context;
        
        final LinearLayout lytmain = new LinearLayout(mContext);
        lytmain.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout lytpanel = new LinearLayout(mContext);
        final LinearLayout lytbutton = new LinearLayout(mContext);
        final Button btnset = new Button(mContext);
        final WheelView pounds = new WheelView(mContext);
        final WheelView ounces = new WheelView(mContext);

        btnset.setText("Done");
        btnset.setTextColor(Color.BLACK);
        btnset.setBackgroundColor(Color.rgb(96, 178, 23));
        
        pounds.setCyclic(true);
        ounces.setCyclic(true);
        
        // Giving both wheels a layout weight of 1 splits the panel width evenly between pounds and
        // ounces.
        lytpanel.addView(pounds, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    	lytpanel.addView(ounces, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
      
        // This has to come before setContentView, because Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        lytbutton.addView(btnset, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        lytbutton.setBackgroundColor(Color.BLACK);
        // The button row is added before the wheel panel, so Done sits above the wheels.
        lytmain.addView(lytbutton);
        lytmain.addView(lytpanel);

        setContentView(lytmain);

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // The window spans the full width at the bottom, and the dimming behind it is cleared so
        // the screen underneath stays fully visible.
        wlp.width = WindowManager.LayoutParams.FILL_PARENT;
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
      
        // The same listener instance is attached to both wheels, and it reads both positions
        // whichever wheel moved.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	update(pounds, ounces);
            }
        };
      
        // The adapter is set before setCurrentItem so the index refers to loaded items. The change
        // listener is attached only after the starting position is set.
        pounds.setViewAdapter(new WeightArrayAdapter(context, poundsArr, 0));
        if (w != null)
        	pounds.setCurrentItem(w.getPoundItem());
        else
        	pounds.setCurrentItem(0);
        pounds.addChangingListener(listener);
        
        ounces.setViewAdapter(new WeightArrayAdapter(context, ouncesArr, 0));
        if (w != null)
        	ounces.setCurrentItem(w.getOunceItem());
        else
        	ounces.setCurrentItem(0);
        ounces.addChangingListener(listener);
        
        btnset.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		// The wheels are read at click time, so the weight passed on reflects their final
        		// positions even if no change event fired.
        		WeightModel weight =  update(pounds, ounces);
                lpl.OnDoneButton(WeightPickerDialog.this, weight);
			}
		});
        
        
    }
   
    /**
     * Wraps one wheel's label array and shows it at text size 20.
     */
    private class WeightArrayAdapter extends ArrayWheelAdapter<String> {
    	int 	currentItem;				/* Current item */
        int 	currentValue;				/* Initial value */
     
        public WeightArrayAdapter(Context context, String[] items, int current) {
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
    
    /**
     * Builds a new model holding the label strings, the item indices used to restore the wheels
     * later, and a decimal pound weight. For example, positions 12 and 8 give "12 lb", "8 oz." and
     * 12 + 0.0625 × 8 = 12.5.
     */
    private WeightModel update(final WheelView pounds, final WheelView ounces)   {
        	double weight = 0;
    	    WeightModel w = new WeightModel();
    		w.setPounds(poundsArr[pounds.getCurrentItem()]);
    		w.setOunces(ouncesArr[ounces.getCurrentItem()]);
    		
    		weight = pounds.getCurrentItem() + (0.0625 * ounces.getCurrentItem());
    		w.setWeight(weight);
    		w.setPoundItem(pounds.getCurrentItem());
    		w.setOunceItem(ounces.getCurrentItem());

            return w;
        }
  
}
