/*
 * A full-width popup with camera-capture and album rows. Both rows go to one click listener
 * supplied by the caller, which tells them apart by the ids photo_capture and photo_album. Unlike
 * the other popups in this package, it opens as a dropdown under an anchor view instead of at the
 * bottom of the window.
 */
package com.pellevia.android.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pellevia.android.R;

public class PhotoPopupWindow {

    public PopupWindow popupWindow = null;

    private RelativeLayout photoCapture;
    private RelativeLayout photoAlbum;

    private Activity activity;

    /**
     * parent is the shared click listener for both rows, not a view.
     */
    public PhotoPopupWindow(Activity activity, View.OnClickListener parent){
        this.activity = activity;
        init(parent);
    }

    private void init(View.OnClickListener parent) {
        popupWindow = new PopupWindow(activity);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        View layout = LayoutInflater.from(activity).inflate(R.layout.popup_photo, null);
        popupWindow.setContentView(layout);
        photoCapture = layout.findViewById(R.id.photo_capture);
        photoAlbum = layout.findViewById(R.id.photo_album);
        photoCapture.setOnClickListener(parent);
        photoAlbum.setOnClickListener(parent);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
    }

    public void show(View parent){
        // Placed directly below the bottom-left corner of parent.
        popupWindow.showAsDropDown(parent);
    }

    public boolean isShow() {
        return popupWindow.isShowing();
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }
}
