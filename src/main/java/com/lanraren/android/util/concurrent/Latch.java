package com.lanraren.android.util.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A one-shot gate: once released it stays open, and every later await returns at once.
 */
public final class Latch {
    private final CountDownLatch latch;

    public Latch(boolean released) {
        latch = new CountDownLatch(released ? 0 : 1);
    }

    public void release() {
        latch.countDown();
    }

    /**
     * Waits up to the given milliseconds; true when released in that time.
     */
    public boolean await(long timeoutMs) throws InterruptedException {
        return latch.await(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
