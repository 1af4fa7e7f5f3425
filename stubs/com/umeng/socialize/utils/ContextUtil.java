// Stand-in for com.umeng.socialize.utils.ContextUtil (Umeng share SDK, not served by any registry):
// gives the application context.
package com.umeng.socialize.utils;

import android.content.Context;

import com.pellevia.android.MyApplication;

public class ContextUtil {

    public static Context getContext() {
        return MyApplication.sContext;
    }
}
