package com.example.diyiproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.example.diyiproject.util.SharedPrefsHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.Backend;

/**
 * The replacement backend, one for each Robolectric sandbox (each has its own class loader, and so its own
 * ApiUrls), and the app pointed at it: ApiUrls reads diyi.baseUrl when it loads, the other settings are read
 * when used, so each call points them at this sandbox's backend again.
 */
public final class TestSupport {
    private static Backend backend;

    private TestSupport() {
    }

    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("diyi.baseUrl", backend.baseUrl());
        System.setProperty("diyi.rootUrl", backend.rootUrl());
        System.setProperty("diyi.ossProxy", "127.0.0.1:" + backend.port());
        // the picture addresses' hosts are reached through the backend (127.0.0.1 itself stays direct)
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + backend.port());
        return backend;
    }

    /** Runs the main looper until the condition holds (network replies come from Volley's threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the app's request queue is empty, each reply delivered or dropped. */
    public static void settle() {
        RequestQueue queue = ((BaseApplication) RuntimeEnvironment.getApplication()).getRequestQueue();
        waitFor(() -> {
            boolean[] pending = {false};
            queue.cancelAll(request -> {
                pending[0] = true;
                return false;
            });
            return !pending[0];
        });
    }

    /** Stores the user's OpenId as LoginActivity does, so the screens send it. */
    public static void login(String openId) {
        SharedPrefsHelper.saveString(RuntimeEnvironment.getApplication(), "login_userinfo",
                Base64.encodeToString(openId.getBytes(), Base64.DEFAULT).trim());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of the toast that comes next (or is showing), taken so the following one can be read. */
    public static String latestToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return toast;
    }

    /** The view showing the text, under root. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
