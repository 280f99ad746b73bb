package com.draronor.turkeyhunt.wheel;

import android.view.View;
import android.view.ViewGroup;

/**
 * What a WheelView shows: a number of items and a view for each.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/**
	 * @param index			item index, 0 to getItemsCount() - 1
	 * @param convertView	a view this adapter returned before, to reuse, or null
	 * @param parent		the parent the view is for, may be null
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
