/*
 * Builds a centered, full-width dialog with a message, a cancel button and an OK button. Chained
 * setters only store the texts and click listeners, and onCreate applies them to the views. The
 * setters must therefore run before the dialog is first shown; later calls change the fields but
 * not the displayed views. setHideCancle removes the cancel button together with its divider view.
 */
package com.pellevia.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pellevia.android.R;

public class CommonDialog extends Dialog {

	private TextView mContent;
	private String contentText;

	private String cancleText;

	private View.OnClickListener cancleListener;
	private TextView mCancle;

	private String okText;

	private View.OnClickListener okListener;
	private TextView mOk;

	private boolean isCreate = false;
	private boolean hidenCancle = false;
	private View line;

	public CommonDialog(Context context) {
		super(context, R.style.custom_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		mContent = (TextView) findViewById(R.id.dialog_content);

		mCancle = (TextView) findViewById(R.id.cancle);
		mOk = (TextView) findViewById(R.id.ok);
		line = findViewById(R.id.cancle_and_ok);

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp;
		lp = dialogWindow.getAttributes();
		lp.y = 0;// 新位置Y坐标
		lp.x = 0;// 新位置X坐标
		// MATCH_PARENT width with WRAP_CONTENT height spans the window horizontally, and x and y
		// of 0 leave it where the centering gravity puts it.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);

		// GONE drops both the cancel button and the divider from layout rather than leaving an
		// empty gap.
		if (hidenCancle) {
			mCancle.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}

		mContent.setText(contentText);
		mCancle.setText(cancleText);
		mOk.setText(okText);
		mCancle.setOnClickListener(cancleListener);
		mOk.setOnClickListener(okListener);
	}

	/**
	 * This sets the body text shown in dialog_content, not a window title; it takes a String, so
	 * it overloads Dialog.setTitle(CharSequence) rather than overriding it.
	 */
	public CommonDialog setTitle(String content) {
		contentText = content;
		return this;
	}

	public CommonDialog setCancleBtn(String content,
			View.OnClickListener onClickListener) {
		cancleText = content;
		cancleListener = onClickListener;
		return this;
	}

	public CommonDialog setOkBtn(String content,
			View.OnClickListener onClickListener) {
		okText = content;
		okListener = onClickListener;
		return this;
	}

	public CommonDialog setHideCancle() {
		hidenCancle = true;
		return this;
	}

}
