package com.ixlerel.dev538025.app769247;

import android.widget.Toast;

/**
 * Failure path: removes dialog 3 and tells the user no track info could be fetched.
 */
final class Audioplayer_1591121556_028b8d8bc7_ShowTrackInfoErrorToast implements Runnable {
    final Audioplayer_1591126404_c0994bf3da this$0;

    Audioplayer_1591121556_028b8d8bc7_ShowTrackInfoErrorToast(Audioplayer_1591126404_c0994bf3da activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
