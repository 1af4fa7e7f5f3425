/*
 * Turns a long press on an image in the page into a callback with the image's URL.
 */
package com.pellevia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * WebView that reports a long press on an image to its LongClickCallBack.
 */
public class CustomWebView extends WebView {

    private LongClickCallBack mCallBack;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public interface LongClickCallBack {
        void onLongClickCallBack(String imgUrl);
    }

    public void setLongClickCallBack(LongClickCallBack callBack) {
        mCallBack = callBack;
    }

    private void init() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HitTestResult result = getHitTestResult();
                // Plain images and images inside links both count; getExtra then holds the image
                // source URL.
                if (result != null && (result.getType() == HitTestResult.IMAGE_TYPE
                        || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    if (mCallBack != null) {
                        mCallBack.onLongClickCallBack(result.getExtra());
                    }
                    // Consumes the press even without a callback, so the WebView's own long-press
                    // handling does not run on images.
                    return true;
                }
                // Other targets, such as text, fall through to the default behaviour.
                return false;
            }
        });
    }
}
