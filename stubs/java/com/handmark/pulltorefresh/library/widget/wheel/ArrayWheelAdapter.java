/*
 * Stand-in for the wheel picker shipped with the app's copy of the pull-to-refresh library (not
 * served by any registry): the items of a WheelView, from an array, with the text size to draw
 * them in.
 */
package com.handmark.pulltorefresh.library.widget.wheel;

import android.content.Context;
import android.util.TypedValue;

public class ArrayWheelAdapter {
	private static final int TEXT_SIZE_SP = 18;

	private final Object[] items;
	private final float textSize;

	public ArrayWheelAdapter(Context context, Object[] items) {
		this.items = items == null ? new Object[0] : items;
		this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		return index >= 0 && index < items.length && items[index] != null ? items[index].toString() : "";
	}

	float getTextSize() {
		return textSize;
	}
}
