/*
 * Bottom-anchored, full-width picker dialog that shows one of two option sets, chosen by mType:
 * four text-size choices or three wifi choices. A tap on an option stores that option's index
 * through SharedPrefUtils under "textsize" (0 for small up to 3 for bigbig) or "wifi" (0 for big,
 * 1 middle, 2 small) and then closes the dialog. Text-size choices also raise
 * GlobalEnv.SETTING_CHANGE. setType must be called before the dialog is first shown, because
 * onCreate reads mType only once.
 */
package com.pellevia.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pellevia.android.R;
import com.pellevia.android.env.GlobalEnv;
import com.pellevia.android.utils.SharedPrefUtils;

public class FontDialog extends Dialog implements
		android.view.View.OnClickListener {
	public FontDialog(Context context) {
		super(context, R.style.custom_dialog);
	}

	/**
	 * 0 selects the text-size layout; any other value selects the wifi layout.
	 */
	private int mType;
	public void setType(int type) {
		mType = type;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mType == 0) {
			setContentView(R.layout.font_layout);
			findViewById(R.id.textsize_small).setOnClickListener(this);
			findViewById(R.id.textsize_middle).setOnClickListener(this);
			findViewById(R.id.textsize_big).setOnClickListener(this);
			findViewById(R.id.textsize_bigbig).setOnClickListener(this);
		} else {
			setContentView(R.layout.wifi_layout);
			findViewById(R.id.wifi_big).setOnClickListener(this);
			findViewById(R.id.wifi_middle).setOnClickListener(this);
			findViewById(R.id.wifi_small).setOnClickListener(this);
		}
		
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp;
		lp = dialogWindow.getAttributes();
		lp.y = 0;// 新位置Y坐标
		lp.x = 0;// 新位置X坐标
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_big:
			SharedPrefUtils.setInt("wifi", 0);
			dismiss();
			break;
		case R.id.wifi_middle:
			SharedPrefUtils.setInt("wifi", 1);
			dismiss();
			break;
		case R.id.wifi_small:
			SharedPrefUtils.setInt("wifi", 2);
			dismiss();
			break;
		case R.id.textsize_bigbig:
			// The flag is raised for every text-size choice, even when the chosen size equals the
			// stored one, and never for a wifi choice.
			GlobalEnv.SETTING_CHANGE = true;
			SharedPrefUtils.setInt("textsize", 3);
			dismiss();
			break;
		case R.id.textsize_big:
			GlobalEnv.SETTING_CHANGE = true;
			SharedPrefUtils.setInt("textsize", 2);
			dismiss();
			break;
		case R.id.textsize_small:
			SharedPrefUtils.setInt("textsize", 0);
			GlobalEnv.SETTING_CHANGE = true;
			dismiss();
			break;
		case R.id.textsize_middle:
			SharedPrefUtils.setInt("textsize", 1);
			GlobalEnv.SETTING_CHANGE = true;
			dismiss();
			break;

		// A click from any other view that uses this listener just closes the dialog without
		// saving anything.
		default:
			dismiss();
			break;
		}

	}

}
