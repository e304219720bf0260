package com.example.msiacb3.remotemysticlight.Helper;

/**
 * A signal that lets one waiting thread through per set, then closes again by itself. A set with
 * no waiter is kept for the next waitOne. An interrupt ends a wait with InterruptedException.
 */
public class AutoResetEvent {
    private boolean signalled;

    public AutoResetEvent(boolean initialState) {
        signalled = initialState;
    }

    public synchronized void waitOne() throws InterruptedException {
        while (!signalled)
            wait();
        signalled = false;
    }

    public synchronized void set() {
        signalled = true;
        notify();
    }
}
