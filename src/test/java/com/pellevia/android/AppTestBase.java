package com.pellevia.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pellevia.android.activitys.LoginActivity;
import com.pellevia.android.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stub server once and points Api at it; answers arrive on OkHttp's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void pointApiAtStubServer() {
        System.setProperty("pellevia.server", StubServer.start(0));
    }

    /**
     * Lets answers still on their way land in this test, then takes every window down, so that the
     * threads the app leaves running (such as the SMS code countdown) touch no shown view later.
     */
    @After
    public void closeWindows() throws Exception {
        answersLanded();
        WindowManagerGlobal.getInstance().closeAll(null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its delayed messages) until cond holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until no call is on its way and every answer has been handled. */
    public static void answersLanded() throws Exception {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
    }

    /** A field of owner or of one of its superclasses. */
    public static Object field(Object owner, String name) throws Exception {
        Class<?> cls = owner.getClass();
        while (true) {
            try {
                Field f = cls.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                cls = cls.getSuperclass();
            }
        }
    }

    /** A pull on the refresh layout, as the finger's release reports it. */
    public static void pullToRefresh(View layout) throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) field(layout, "mListener")).onRefresh();
    }

    /** Logs in as a user does: LoginActivity's login tab, then waits for it to finish. */
    public static LoginActivity login(String username, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.login_login_btn) != null);
        ((EditText) activity.findViewById(R.id.login_username_edittext)).setText(username);
        ((EditText) activity.findViewById(R.id.login_password_edittext)).setText(password);
        activity.findViewById(R.id.login_login_btn).performClick();
        waitFor(() -> activity.isFinishing() || lastToast() != null);
        return activity;
    }

    /** MainActivity on an install whose privacy consent was agreed before. */
    public static ActivityController<MainActivity> agreedStart() {
        SharedPrefUtils.setString("privacy_agreed", "1");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The next activity that from started, checked to be cls. */
    public static Intent next(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The next activity that from started, checked to be cls, built and shown. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
    }

    /** A static field of the stub server, as the server keeps it. */
    @SuppressWarnings("unchecked")
    public static <T> T serverState(String field) throws Exception {
        Field f = StubServer.class.getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(null);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
