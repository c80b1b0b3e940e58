/*
 * One method; implementations must accept null details.
 */
package com.ixlerel.dev538025.app769247;

/**
 * Hears the details of a track once they are looked up; null when there are none.
 */
public interface ResultCallback {
    void onResult(TrackDetails details);
}
