package com.pellevia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellevia.android.activitys.PrivacyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The README's start command: starts the stub server, runs MainActivity under Robolectric and prints
 * the texts it shows: the privacy consent on a first start, then, once agreed, the news tab.
 * Not a test (surefire's name patterns skip it); run it with -Dtest=AppLauncher.
 */
@Config(qualifiers = "w411dp-h1600dp")
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stub server: " + System.getProperty("pellevia.server"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent privacy = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        PrivacyActivity consent = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        print("First start: privacy consent", consent);
        consent.findViewById(R.id.iv_agress).performClick();
        System.out.println("> 同意 (agreed)");
        shadowOf(main.get()).receiveResult(privacy, shadowOf(consent).getResultCode(), null);
        settle();
        print("News tab", main.get());
    }

    /** Runs the looper for a few seconds: the columns, then the first page, arrive meanwhile. */
    private static void settle() throws Exception {
        long until = System.currentTimeMillis() + 5000;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    private static void print(String heading, Activity activity) {
        System.out.println("==== " + heading + " (" + activity.getClass().getSimpleName() + ")");
        System.out.println(texts(activity.getWindow().getDecorView(), new StringBuilder()));
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
