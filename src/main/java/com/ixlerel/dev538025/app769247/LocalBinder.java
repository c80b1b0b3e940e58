/*
 * Hands a bound client its local service through a weak reference, so the binder alone never keeps
 * the service in memory.
 */
package com.ixlerel.dev538025.app769247;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder that a local service returns from onBind; clients reach the service through serviceRef,
 * which is empty once the service is gone.
 */
public class LocalBinder<T> extends Binder {
    public final WeakReference<T> serviceRef;

    public LocalBinder(T service) {
        serviceRef = new WeakReference<T>(service);
    }
}
