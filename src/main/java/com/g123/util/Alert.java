package com.g123.util;

import android.app.Activity;
import android.app.AlertDialog;

public class Alert {

	/**
	 * Shows the message in a dialog with a single OK button that closes it.
	 */
	public static void display(Activity activity, String message) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}
}
