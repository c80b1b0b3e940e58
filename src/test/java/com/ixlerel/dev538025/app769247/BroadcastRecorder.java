/*
 * Test helper that records local broadcasts in the order they arrive and lets a test wait for one
 * of them. The constructor registers the recorder with LocalBroadcastManager for the given
 * actions, and onReceive appends each Intent to received. await pumps the main looper, because
 * local broadcasts are delivered there, and then scans everything received so far. actions() gives
 * the short names that tests compare as ordered lists.
 */
package com.ixlerel.dev538025.app769247;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/** Records the app's local broadcasts of the given actions, in order. */
final class BroadcastRecorder extends BroadcastReceiver {
    /**
     * The list is read directly by the tests, which check its size and cleared between steps;
     * await searches its whole content, not only new arrivals.
     */
    final List<Intent> received = new ArrayList<>();

    BroadcastRecorder(Context context, String... actions) {
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }

    /** Runs the main looper until a broadcast of the action arrives, for at most ten seconds. */
    Intent await(String action) throws InterruptedException {
        // The deadline is wall-clock time because the broadcasts are sent from other threads that
        // do not follow Robolectric's clock.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper runs the queued deliveries, so onReceive can add intents
            // while this method is waiting.
            shadowOf(Looper.getMainLooper()).idle();
            // The first matching intent in arrival order is returned, including one that came
            // before this call, so tests clear received when an earlier broadcast of the same
            // action would match too.
            for (Intent intent : received) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no broadcast " + action + " among " + actions());
    }

    List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            // Only the text after the last dot is kept: "…FileDownloader.broadcast.PROGRESS"
            // becomes "PROGRESS".
            actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        }
        return actions;
    }
}
