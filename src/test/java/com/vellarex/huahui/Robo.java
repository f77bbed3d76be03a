package com.vellarex.huahui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.vellarex.huahui.activity.LoginActivity;
import com.vellarex.huahui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Helpers of the tests: waiting for the app's requests, and what it started or toasted. */
final class Robo {
    private Robo() {
    }

    /** Runs the main looper until done holds (requests finish on other threads), 20 s at most. */
    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    static void untilToast(String text) throws InterruptedException {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The next activity that a started, which must be of the given class. */
    static Intent started(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Asserts that a started a WebViewActivity-like screen with this title and URL. */
    static void startedPage(Activity a, Class<?> cls, String title, String url) {
        Intent i = started(a, cls);
        assertEquals(title, i.getStringExtra("title"));
        assertEquals(url, i.getStringExtra("url"));
    }

    /** Opens the main screen as the launcher does. */
    static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Signs in through LoginActivity as a user would, against the stand-in. */
    static LoginActivity logIn(String phone, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_tel)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        until(login::isFinishing);
        return login;
    }
}
