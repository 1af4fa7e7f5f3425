// Stand-in for com.lzy.imagepicker.ImagePicker (lzy ImagePicker 0.6.x, not served by any registry):
// holds the selection limit read by ImageGridActivity.
package com.lzy.imagepicker;

import android.app.Activity;

public class ImagePicker {

    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final int RESULT_CODE_ITEMS = Activity.RESULT_FIRST_USER;

    private static final ImagePicker INSTANCE = new ImagePicker();

    private int selectLimit = 9;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int limit) {
        selectLimit = limit;
    }
}
