/*
 * Shows an array of location labels as list rows: each getView call inflates the row layout, sets
 * its height to the listview_height dimension and puts the element at that position into the
 * tvLocation text view. The base ArrayAdapter gets the same array and supplies the row count.
 */
package com.draronor.turkeyhunt.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draronor.turkeyhunt.R;

public class HuntingAreaAdapter extends ArrayAdapter<Object> {
	private final Context context;
	private final Object[] values;

	private TextView tvLocation;

	public HuntingAreaAdapter(Context context, Object[] values) {
		super(context, R.layout.row, values);

		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Layout Inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Creating Layout View
		View rowView = inflater.inflate(R.layout.row, parent, false);

		// Setting Layout Param
		ViewGroup.LayoutParams params = rowView.getLayoutParams();

		// Height is set in both branches, so every row uses listview_height in pixels, truncated
		// to an int.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					(int) context.getResources().getDimension(
							R.dimen.listview_height));
		} else {
			params.height = (int) context.getResources().getDimension(
					R.dimen.listview_height);
		}

		// Setting Layout with params
		rowView.setLayoutParams(params);

		// TextViews
		tvLocation = (TextView) rowView.findViewById(R.id.tvLocation);
		// Throws ClassCastException unless the element at this position is a String.
		tvLocation.setText((String) values[position]);

		return rowView;
	}
}
