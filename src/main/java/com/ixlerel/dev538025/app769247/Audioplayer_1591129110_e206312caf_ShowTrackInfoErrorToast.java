package com.ixlerel.dev538025.app769247;

import android.widget.Toast;

final class Audioplayer_1591129110_e206312caf_ShowTrackInfoErrorToast implements Runnable {
    final Audioplayer_1591126404_c0994bf3da outer;
    Audioplayer_1591129110_e206312caf_ShowTrackInfoErrorToast (Audioplayer_1591126404_c0994bf3da activity)
    {
        this.outer = activity;
    }

    @Override
    public final void run()
    {
        this.outer.removeDialog(3);
        // Passing 1 equals Toast.LENGTH_LONG; dialog 3 is removed first.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
