/*
 * Turns a wheel index into its number as text by offsetting from minValue, and takes the item
 * count from both bounds.
 */
package com.draronor.turkeyhunt.wheel;

import android.content.Context;

/**
 * Wheel items minValue to maxValue inclusive; item 0 is minValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return Integer.toString(minValue + index);
	}

	public int getItemsCount() {
		// The range is inclusive, so 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}
}
