/*
 * Builds a title-less dialog in the Dialog style whose content is the mydistributors layout.
 */
package com.g123.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.g123.R;

public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context ctx) {
		super(ctx , R.style.Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mydistributors);

	}
}
