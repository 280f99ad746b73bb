package com.draronor.turkeyhunt.wheel;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel adapters whose items are one line of text each. Subclasses give the text;
 * this class makes and styles the TextView.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	/** Text size in sp used when none is set. */
	private static final int DEFAULT_TEXT_SIZE = 24;

	private Context context;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * @param textSize	item text size in sp
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * The text of an item, index 0 to getItemsCount() - 1.
	 */
	protected abstract CharSequence getItemText(int index);

	/**
	 * Styles an item view: dark text of the set size, one line, centred. Subclasses may add to it.
	 * (Not setSingleLine: that centres the text only in a view attached to a window, and the
	 * wheel draws its items unattached.)
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(Color.rgb(17, 17, 17));
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setLines(1);
	}

	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		TextView view;
		if (convertView instanceof TextView)
			view = (TextView) convertView;
		else
			view = new TextView(context);
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}
}
