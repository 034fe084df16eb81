/*
 * Stands in for the handheld's scan engine and the native library behind the six native methods of
 * SerialPortManager (open, close, send) and ScanEngineTrigger (open, close, trigger), as two
 * Robolectric shadows. It records what is sent over the port and each trigger state, and answers a
 * raised trigger with the barcode put in front of it, handed back through the port the way the
 * native reader does (SerialPortManager.onReceive). Register both shadows with @Config(shadows=...).
 */
package com.ixnevik.stub;

import com.ixnevik.scanner.scan.ScanEngineTrigger;
import com.ixnevik.scanner.scan.SerialPortManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ScanEngineStub {
    /** Every block of bytes sent to the engine, in order. */
    public static final List<byte[]> sent = new CopyOnWriteArrayList<>();
    /** Every trigger state set, in order (1 raised, 0 released). */
    public static final List<Integer> triggers = new CopyOnWriteArrayList<>();
    private static volatile String inFront;
    private static int lastHandle = 2;
    static volatile int portHandle;
    static volatile int triggerHandle;

    private ScanEngineStub() {
    }

    /** Puts a barcode in front of the engine (null takes it away); each raised trigger reads it. */
    public static void put(String barcode) {
        inFront = barcode;
    }

    public static boolean isPortOpen() {
        return portHandle > 0;
    }

    public static boolean isTriggerOpen() {
        return triggerHandle > 0;
    }

    public static void reset() {
        sent.clear();
        triggers.clear();
        inFront = null;
    }

    private static synchronized int nextHandle() {
        return ++lastHandle;
    }

    @Implements(value = SerialPortManager.class, isInAndroidSdk = false)
    public static class ShadowSerialPortManager {
        @Implementation
        protected int open() {
            return portHandle = nextHandle();
        }

        @Implementation
        protected int close(int handle) {
            if (handle != portHandle) return -1;
            portHandle = 0;
            return 0;
        }

        @Implementation
        protected int send(int handle, byte[] data) {
            if (handle != portHandle) return -1;
            sent.add(data.clone());
            return data.length;
        }
    }

    @Implements(value = ScanEngineTrigger.class, isInAndroidSdk = false)
    public static class ShadowScanEngineTrigger {
        @Implementation
        protected int open() {
            return triggerHandle = nextHandle();
        }

        @Implementation
        protected int close(int handle) {
            if (handle != triggerHandle) return -1;
            triggerHandle = 0;
            return 0;
        }

        @Implementation
        protected int trigger(int handle, int state) {
            if (handle != triggerHandle) return -1;
            triggers.add(state);
            String barcode = inFront;
            if (state == 1 && barcode != null && portHandle > 0) {
                ReflectionHelpers.callInstanceMethod(SerialPortManager.getInstance(), "onReceive",
                        ClassParameter.from(byte[].class, barcode.getBytes()));
            }
            return 0;
        }
    }
}
