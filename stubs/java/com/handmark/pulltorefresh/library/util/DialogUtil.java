/*
 * Stand-in for the dialog helper shipped with the app's copy of the pull-to-refresh library (not
 * served by any registry): builds (does not show) an AlertDialog with a title, a message and one
 * or two buttons. A button given no listener just closes the dialog.
 */
package com.handmark.pulltorefresh.library.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
	private DialogUtil() {
	}

	/** One button only: the dialog cannot be cancelled, so that button is the way on. */
	public static AlertDialog getAlertDialog(Context context, String title, String message, String positive,
			DialogInterface.OnClickListener onPositive) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positive, onPositive).create();
		dialog.setCancelable(false);
		return dialog;
	}

	/** Two buttons; the negative one just closes the dialog. */
	public static AlertDialog getAlertDialog(Context context, String title, String message, String positive,
			String negative, DialogInterface.OnClickListener onPositive) {
		return getAlertDialog(context, title, message, positive, negative, onPositive, null);
	}

	public static AlertDialog getAlertDialog(Context context, String title, String message, String positive,
			String negative, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positive, onPositive).setNegativeButton(negative, onNegative).create();
	}
}
