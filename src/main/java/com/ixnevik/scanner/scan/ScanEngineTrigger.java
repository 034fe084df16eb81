/*
 * Lazily created singleton around a native scan-engine trigger. ensureOpen obtains a handle,
 * triggerScan passes a state to it, and release closes it.
 */
package com.ixnevik.scanner.scan;

public class ScanEngineTrigger {
    private static ScanEngineTrigger instance;
    private int handle;

    private native int close(int i);

    private native int open();

    private native int trigger(int i, int i2);

    private ScanEngineTrigger() {
    }

    public static ScanEngineTrigger getInstance() {
        if (instance == null) {
            instance = new ScanEngineTrigger();
        }
        return instance;
    }

    /**
     * Returns -1 without calling native code while no handle is open, so ensureOpen must come
     * first.
     */
    public int triggerScan(int state) {
        int i = this.handle;
        if (i > 0) {
            return trigger(i, state);
        }
        return -1;
    }

    public int ensureOpen() {
        if (this.handle <= 0) {
            this.handle = open();
        }
        return this.handle;
    }

    /**
     * Returns 0 after closing, so a later ensureOpen opens the engine again.
     */
    public int release() {
        int i = this.handle;
        if (i > 0) {
            close(i);
            this.handle = 0;
        }
        return this.handle;
    }
}
