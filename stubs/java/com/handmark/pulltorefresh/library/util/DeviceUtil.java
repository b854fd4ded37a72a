/*
 * Stand-in for the device helper shipped with the app's copy of the pull-to-refresh library (not
 * served by any registry): hides the soft keyboard.
 */
package com.handmark.pulltorefresh.library.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DeviceUtil {
	private DeviceUtil() {
	}

	/** Hides the soft keyboard shown for view's window. */
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
