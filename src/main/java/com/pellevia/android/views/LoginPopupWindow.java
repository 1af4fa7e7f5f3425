/*
 * A full-width bottom popup with WeChat, QQ and cancel rows. All three rows share the one click
 * listener passed in by the caller, which tells them apart by view id (login_weixin, login_qq,
 * login_cancle). This class does not close itself on a click; the caller closes it with dissmiss.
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
import android.widget.RelativeLayout;

import com.pellevia.android.R;

public class LoginPopupWindow {

    public PopupWindow popupWindow = null;

    private RelativeLayout mWeixinView;
    private RelativeLayout mQQView;
    private RelativeLayout mCancleView;

    private Activity activity;

    /**
     * parent is a click listener, not a view, and it receives the clicks of every row.
     */
    public LoginPopupWindow(Activity activity, View.OnClickListener parent){
        this.activity = activity;
        init(parent);
    }

    private void init(View.OnClickListener parent) {
        popupWindow = new PopupWindow(activity);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        View layout = LayoutInflater.from(activity).inflate(R.layout.popup_login, null);
        popupWindow.setContentView(layout);
        mWeixinView = layout.findViewById(R.id.login_weixin);
        mQQView = layout.findViewById(R.id.login_qq);
        mCancleView = layout.findViewById(R.id.login_cancle);
        // The same listener is attached to each row, so its onClick must switch on the clicked
        // view's id.
        mWeixinView.setOnClickListener(parent);
        mQQView.setOnClickListener(parent);
        mCancleView.setOnClickListener(parent);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
    }

    /**
     * Shown at the bottom of the window that contains parent, with no offset.
     */
    public void show(View parent){
        popupWindow.showAtLocation(parent, Gravity.BOTTOM,0,0);
    }

    public boolean isShow() {
        return popupWindow.isShowing();
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }
}
