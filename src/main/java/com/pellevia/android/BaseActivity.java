package com.pellevia.android;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

    // Pass to Api calls with the name of a public void method(Message) of the subclass.
    protected Handler mApiHandler = new ApiHandler(this);
}
