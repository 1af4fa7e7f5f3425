package com.pellevia.android.widget;

import android.app.Dialog;
import android.content.Context;

import com.pellevia.android.R;

/**
 * Dialog showing R.layout.dialog_custom (ListView lv_dialog); subclasses bind it in initViews().
 */
public abstract class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.dialog_custom);
		initViews();
	}

	public abstract void initViews();

	public void closeDialog() {
		dismiss();
	}
}
