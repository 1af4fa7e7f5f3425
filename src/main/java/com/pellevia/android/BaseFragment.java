package com.pellevia.android;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    // Pass to Api calls with the name of a public void method(Message) of the subclass.
    protected Handler mApiHandler = new ApiHandler(this);

    protected Handler mUiHandler = new Handler(Looper.getMainLooper());

    public void updateData() {
    }
}
