/*
 * Turns a millisecond count into a clock string of whole seconds, dropping any fraction of a
 * second.
 */
package com.ixlerel.dev538025.app769247;

import java.util.Locale;

/**
 * Playback times for the time labels.
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from an hour on. */
    public static String format(int millis) {
        // A negative value prints as "0:00". For example, 3725000 ms is 3725 s, which gives
        // "1:02:05", and 65999 ms gives "1:05".
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
