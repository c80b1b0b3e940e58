/*
 * Repeats the tick every 500 ms on the main looper: loop runs the tick and then posts itself
 * again. start and stop only add or remove that single pending loop.
 */
package com.ixlerel.dev538025.app769247;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread at a steady pace from start() until stop().
 */
public class Blinker {

    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            // The tick runs before the next post, so a tick that throws ends the pace.
            tick.run();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public Blinker(Runnable tick) {
        this.tick = tick;
    }

    /** Starting again restarts the pace rather than adding a second one. */
    public void start() {
        handler.removeCallbacks(loop);
        handler.post(loop);
    }

    public void stop() {
        handler.removeCallbacks(loop);
    }
}
