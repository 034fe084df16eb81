package com.example.diyiproject;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.Backend;

/** The replacement backend started once in this JVM, and the app pointed at it before ApiUrls loads. */
public final class TestSupport {
    private static final String KEY = "diyi.backend";

    private TestSupport() {
    }

    public static Backend backend() {
        synchronized (System.getProperties()) {
            Object running = System.getProperties().get(KEY);
            if (running instanceof Backend) return (Backend) running;
            if (running != null) throw new IllegalStateException("backend started in another class loader");
            try {
                Backend backend = Backend.start(0);
                System.setProperty("diyi.baseUrl", backend.baseUrl());
                System.setProperty("diyi.rootUrl", backend.rootUrl());
                System.setProperty("diyi.ossProxy", "127.0.0.1:" + backend.port());
                System.getProperties().put(KEY, backend);
                return backend;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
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
