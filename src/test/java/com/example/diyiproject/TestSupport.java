package com.example.diyiproject;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
}
