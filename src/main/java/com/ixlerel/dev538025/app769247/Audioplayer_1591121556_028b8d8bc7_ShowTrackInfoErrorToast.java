/*
 * Runnable for the failed-lookup path: it removes the activity's progress dialog and shows the
 * unable_to_get_track_info toast. No track info field and not the showingTrackInfo flag is
 * touched.
 */
package com.ixlerel.dev538025.app769247;

import android.widget.Toast;

/**
 * Failure path: removes the progress dialog and tells the user no track info could be fetched.
 */
final class Audioplayer_1591121556_028b8d8bc7_ShowTrackInfoErrorToast implements Runnable {
    final Audioplayer_1591126404_c0994bf3da activity;

    Audioplayer_1591121556_028b8d8bc7_ShowTrackInfoErrorToast(Audioplayer_1591126404_c0994bf3da activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
