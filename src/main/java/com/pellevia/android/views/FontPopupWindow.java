/*
 * A full-width bottom popup holding a four-step font-size seek bar. Touching the bar saves the
 * chosen step through FontUtils.setFontSize and then calls the optional OnFontSizeChangedListener.
 * show first moves the bar to the stored step, so the bar always opens at the saved size.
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
import com.pellevia.android.utils.FontUtils;

import java.util.ArrayList;

public class FontPopupWindow {

    public PopupWindow popupWindow = null;

    private CustomSeekBar customSeekBar;

    private Activity activity;

    /**
     * Optional: it stays null until setOnFontSizeChangedListener is called, and it is null-checked
     * before each use.
     */
    private OnFontSizeChangedListener onFontSizeChangedListener = null;

    public FontPopupWindow(Activity activity){
        this.activity = activity;
        init();
    }

    private void init() {
        popupWindow = new PopupWindow(activity);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        View layout = LayoutInflater.from(activity).inflate(R.layout.popup_font, null);
        customSeekBar = layout.findViewById(R.id.font_seek_bar);
        customSeekBar.setResponseOnTouch(responseOnTouch);
        // Steps are indexed 0 to 3 in this order. Index 1 is 标准, which matches FontUtils.getFont's
        // default of 1.
        ArrayList<String> titles = new ArrayList<>();
        titles.add("小");
        titles.add("标准");
        titles.add("大");
        titles.add("特大");
        customSeekBar.initData(titles);
        // Starting position only; show replaces it with the stored value.
        customSeekBar.setProgress(1);
        popupWindow.setContentView(layout);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        // Focusable, so the popup takes key and touch input while it is open.
        popupWindow.setFocusable(true);
    }

    private CustomSeekBar.ResponseOnTouch responseOnTouch = new CustomSeekBar.ResponseOnTouch() {
        @Override
        public void onTouchResponse(int rate) {
            // rate is the step index from CustomSeekBar. It is saved before the listener runs, so
            // a listener that calls FontUtils.getFont sees the new value.
            FontUtils.setFontSize(rate);
            if(onFontSizeChangedListener != null){
                onFontSizeChangedListener.OnFontSizeUpdate();
            }
        }
    };

    public void show(View parent){
        // Syncs the bar with the saved size; for example, a stored 3 selects the fourth label, 特大.
        customSeekBar.setProgress(FontUtils.getFont());
        // Anchored to the bottom of the window that holds parent, with no offset.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM,0,0);
    }

    public boolean isShow() {
        return popupWindow.isShowing();
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }

    public interface OnFontSizeChangedListener{
        void OnFontSizeUpdate();
    }

    public void setOnFontSizeChangedListener(OnFontSizeChangedListener onFontSizeChangedListener){
        this.onFontSizeChangedListener = onFontSizeChangedListener;
    }

}
