/*
 * A full-width bottom popup with share rows for Weibo, WeChat chat and WeChat moments, plus a
 * cancel row. Every row's click goes to the one listener supplied by the caller, which has to
 * switch on the view id. The rows are looked up only to attach that listener, so no view fields
 * are kept.
 */
package com.pellevia.android.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pellevia.android.R;

public class SharePopupWindow {

    public PopupWindow popupWindow = null;

    private Activity activity;

    public SharePopupWindow(Activity activity, View.OnClickListener parent){
        this.activity = activity;
        init(parent);
    }

    private void init(View.OnClickListener parent) {
        popupWindow = new PopupWindow(activity);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        View layout = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
        popupWindow.setContentView(layout);
        layout.findViewById(R.id.share_weibo).setOnClickListener(parent);
        layout.findViewById(R.id.share_weixin_sms).setOnClickListener(parent);
        layout.findViewById(R.id.share_weixin_quan).setOnClickListener(parent);
        // The cancel row uses the id login_cancle, the same constant the login popup uses. A
        // listener serving both popups therefore sees one id for both cancel rows.
        layout.findViewById(R.id.login_cancle).setOnClickListener(parent);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
    }

    public void show(View parent){
        // Shown at the bottom of the window that contains parent, with no offset.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM,0,0);
    }

    public boolean isShow() {
        return popupWindow.isShowing();
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }
}
