package com.pellevia.android.utils;

import com.pellevia.android.env.GlobalEnv;

public class FontUtils {

    public static void setFontSize(int textSize) {
        SharedPrefUtils.setInt("textsize", textSize);
        // Lets the news lists redraw with the new size when they show again.
        GlobalEnv.SETTING_CHANGE = true;
    }

    public static int getFont() {
        // Default 1 matches the initial seek bar progress set in FontPopupWindow.
        return SharedPrefUtils.getInt("textsize", 1);
    }
}
