/*
 * Pairs a stop request, cancel(), with isCancelled(), through which the job learns of it.
 */
package com.ixlerel.dev538025.app769247;

/**
 * A long job, such as loading or saving a cache map, that another thread may ask to stop.
 */
public interface CancelableTask {

    void cancel();

    boolean isCancelled();
}
