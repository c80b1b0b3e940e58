/*
 * The volatile flag makes a cancel() on one thread visible to isCancelled() on another; once set,
 * nothing clears it.
 */
package com.ixlerel.dev538025.app769247;

/**
 * A CancelableTask that is only a flag: set by cancel() on one thread, read by the job on another.
 */
public class CancelFlag implements CancelableTask {

    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
