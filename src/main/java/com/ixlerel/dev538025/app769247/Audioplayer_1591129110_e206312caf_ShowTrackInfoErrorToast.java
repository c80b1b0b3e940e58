/*
 * Runnable for a lookup that could not be completed: it shows a long toast from the
 * unable_to_get_track_info string, with the activity as Context, and changes no track info state.
 */
package com.ixlerel.dev538025.app769247;

import android.widget.Toast;

final class Audioplayer_1591129110_e206312caf_ShowTrackInfoErrorToast implements Runnable {
    final Audioplayer_1591126404_c0994bf3da activity;
    Audioplayer_1591129110_e206312caf_ShowTrackInfoErrorToast (Audioplayer_1591126404_c0994bf3da activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
        // The progress dialog is removed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
