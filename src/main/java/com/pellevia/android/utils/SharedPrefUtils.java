/*
 * Static get and set helpers over one preferences file. The file is opened again on every call
 * through MyApplication.sContext, so the helpers only work after the application's onCreate has
 * set that context.
 */
package com.pellevia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellevia.android.MyApplication;

/**
 * The app's default SharedPreferences file (the one PreferenceManager.getDefaultSharedPreferences opens).
 */
public class SharedPrefUtils {

    private static SharedPreferences prefs() {
        Context context = MyApplication.sContext;
        // packageName plus "_preferences" is the name the platform's default preferences use, so
        // values here are shared with that API.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void setString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getString right after sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void removeKey(String key) {
        prefs().edit().remove(key).apply();
    }
}
