/*
 * Stand-in for the wheel picker shipped with the app's copy of the pull-to-refresh library (not
 * served by any registry): told each time the wheel's current item changes.
 */
package com.handmark.pulltorefresh.library.widget.wheel;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
