package com.draronor.turkeyhunt.wheel;

/**
 * Told each time a wheel's current item changes, by a drag or by setCurrentItem.
 */
public interface OnWheelChangedListener {
	/**
	 * @param wheel		the wheel that moved
	 * @param oldValue	the item it was on
	 * @param newValue	the item it is on now
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
