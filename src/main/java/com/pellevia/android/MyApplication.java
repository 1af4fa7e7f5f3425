package com.pellevia.android;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    // Read by code that has no Context of its own (Api, DataCache, Utils, TopMenu).
    public static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }
}
