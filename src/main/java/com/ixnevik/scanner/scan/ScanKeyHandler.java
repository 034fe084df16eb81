/*
 * Turns scan-key events into trigger commands for the ScanEngineTrigger singleton according to the
 * current mode, and also holds the last barcode, an option value and the mode. onKeyEvent ignores
 * repeats and branches on key down or up and on the mode. setMode clears a pending toggle before
 * switching. Several methods return 257 after acting and several return 262 without doing
 * anything, while triggerEngine and its callers pass back the native result.
 */
package com.ixnevik.scanner.scan;

import android.view.KeyEvent;

import java.util.regex.Pattern;

public class ScanKeyHandler {
    public static final byte[] ZERO_BYTES = {0, 0, 0};
    private static final Pattern NON_PRINTABLE_PATTERN = Pattern.compile("[^  -~]");
    protected String barcode;
    /**
     * Set by setMode to the mode being left.
     */
    protected int previousMode;
    protected int mode;
    private int option;
    /**
     * True while a mode-2 press has been started by one key down and not yet stopped by the next.
     */
    private boolean toggled;

    public int getOption() {
        return this.option;
    }

    public int setOption(int option) {
        this.option = option;
        return 257;
    }

    /**
     * Only the first event of a press is handled, so holding the key does not resend triggers.
     * Action 0 is ACTION_DOWN and 1 is ACTION_UP.
     */
    public void onKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getRepeatCount() <= 0) {
            switch (keyEvent.getAction()) {
                case 0:
                    switch (this.mode) {
                        // Mode 2 toggles: the first key down calls startPress, the next calls
                        // stopPress, and so on, while key up does nothing.
                        case 2:
                            if (!this.toggled) {
                                startPress();
                                this.toggled = true;
                                return;
                            } else {
                                stopPress();
                                this.toggled = false;
                                return;
                            }
                        // Mode 3 sends state 0 on key down and state 1 on key up, through
                        // stopEngine and startEngine.
                        case 3:
                            stopEngine();
                            return;
                        // Any other mode pulses the engine through resetTrigger on key down, and
                        // key up is ignored.
                        default:
                            resetTrigger();
                            return;
                    }
                case 1:
                    switch (this.mode) {
                        case 3:
                            startEngine();
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }

    public int unsupportedWithArg(int arg) {
        return 262;
    }

    public String getBarcode() {
        return this.barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int unsupported() {
        return 262;
    }

    /**
     * Setting the current mode again returns the mode itself rather than 257 and changes nothing.
     */
    public int setMode(int mode) {
        if (this.mode == mode) {
            return mode;
        }
        switch (this.mode) {
            case 2:
                // Leaving mode 2 in the middle of a toggle clears the flag, and stopPress runs
                // unless the new mode is 3.
                if (this.toggled) {
                    if (mode != 3) {
                        stopPress();
                    }
                    this.toggled = false;
                    break;
                }
                break;
        }
        this.previousMode = this.mode;
        this.mode = mode;
        return 257;
    }

    public int getMode() {
        return this.mode;
    }

    public int triggerEngine(int state) {
        return ScanEngineTrigger.getInstance().triggerScan(state);
    }

    public int getSupportedModes() {
        return 262;
    }

    /**
     * Sends state 0 then state 1 and ignores both native results. With no open handle both calls
     * return -1 and nothing is triggered.
     */
    public int resetTrigger() {
        triggerEngine(0);
        triggerEngine(1);
        return 257;
    }

    public int startPress() {
        return 262;
    }

    public int stopPress() {
        return 262;
    }

    public int startEngine() {
        return triggerEngine(1);
    }

    public int stopEngine() {
        return triggerEngine(0);
    }
}
