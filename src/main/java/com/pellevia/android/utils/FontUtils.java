package com.pellevia.android.utils;

public class FontUtils {

    public static void setFontSize(int textSize) {
        SharedPrefUtils.setInt("textsize", textSize);
    }

    public static int getFont() {
        // Default 1 matches the initial seek bar progress set in FontPopupWindow.
        return SharedPrefUtils.getInt("textsize", 1);
    }
}
