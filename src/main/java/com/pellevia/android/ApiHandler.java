package com.pellevia.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-Looper Handler that hands each Api result to the owner's public void <callback>(Message),
 * the callback being the tag the Api call put under "callback".
 */
class ApiHandler extends Handler {

    private final Object owner;

    ApiHandler(Object owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            owner.getClass().getMethod(msg.getData().getString("callback"), Message.class).invoke(owner, msg);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
