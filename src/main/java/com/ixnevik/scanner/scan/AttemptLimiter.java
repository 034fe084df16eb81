/*
 * Lets three recordAttempt calls pass, then on the fourth and each later call, until attempts is
 * reset, fires onLimitReached and returns true.
 */
package com.ixnevik.scanner.scan;

public abstract class AttemptLimiter {
    protected int attempts = 0;

    public abstract void onData(String data);

    public abstract void onLimitReached();

    public boolean recordAttempt() {
        int i = this.attempts;
        if (i >= 3) {
            onLimitReached();
            return true;
        }
        this.attempts = i + 1;
        return false;
    }
}
