/*
 * Hands out increasing codes from one atomic counter, so concurrent callers in one run never get
 * the same code.
 */
package com.ixlerel.dev538025.app769247;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fresh PendingIntent request codes, so that PendingIntents differing only in extras stay apart.
 */
public final class RequestCodeGenerator {

    /** Seeded from the clock, so codes of an earlier run of the app are unlikely to come again. */
    private static final AtomicInteger last = new AtomicInteger((int) System.currentTimeMillis());

    private RequestCodeGenerator() {
    }

    public static int next() {
        // After Integer.MAX_VALUE the counter wraps to Integer.MIN_VALUE and keeps counting.
        return last.incrementAndGet();
    }
}
