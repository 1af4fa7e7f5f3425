/*
 * Builds a dialog that shows a given waiting text.
 */
package com.pellevia.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.pellevia.android.R;

public class WaitDialog extends Dialog {

	/**
	 * Private, so instances only come from showDialog.
	 */
	private WaitDialog(Context context) {
		super(context, R.style.custom_dialog);
	}

	/**
	 * Builds the dialog with the given text; the caller shows it.
	 */
	public static WaitDialog showDialog(Context context, String text) {
		WaitDialog dialog = new WaitDialog(context);
		// The content view must be set before findViewById, or the text view is not found.
		dialog.setContentView(R.layout.dialog_wait);
		((TextView) dialog.findViewById(R.id.wait_dialog_text)).setText(text);
		return dialog;
	}
}
