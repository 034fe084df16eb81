/*
 * Lazily created singleton around a native serial port. ensureOpen obtains a handle, sendData
 * writes bytes through it, and release closes it and resets the handle to 0. Incoming data is
 * forwarded by onReceive to whatever Handler is stored in receiver.
 */
package com.ixnevik.scanner.scan;

import android.os.Handler;

import java.util.ArrayList;

public class SerialPortManager {
    private static SerialPortManager instance;
    private int handle;
    private ArrayList<Object> queue = new ArrayList<>();
    /**
     * Set by whoever uses this class; while it is null, received data is dropped.
     */
    public Handler receiver;

    private native int close(int i);

    private native int open();

    private native int send(int i, byte[] bArr);

    /**
     * Called by the native reader with each barcode the engine sends back over the port; it goes
     * to the receiver as message 6.
     */
    private void onReceive(byte[] data) {
        if (receiver != null) {
            // new String(data) decodes the bytes with the platform default charset.
            receiver.obtainMessage(6, new String(data)).sendToTarget();
        }
    }

    private SerialPortManager() {
    }

    public static SerialPortManager getInstance() {
        if (instance == null) {
            instance = new SerialPortManager();
        }
        return instance;
    }

    /**
     * Returns -1 without touching the port while no handle is open.
     */
    public int sendData(byte[] data) {
        int i = this.handle;
        if (i > 0) {
            return send(i, data);
        }
        return -1;
    }

    public int ensureOpen() {
        if (this.handle <= 0) {
            this.handle = open();
        }
        return this.handle;
    }

    public int release() {
        int i = this.handle;
        if (i > 0) {
            close(i);
            this.handle = 0;
        }
        return this.handle;
    }
}
