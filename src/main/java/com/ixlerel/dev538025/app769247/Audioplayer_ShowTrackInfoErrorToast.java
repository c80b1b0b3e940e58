package com.ixlerel.dev538025.app769247;

import android.widget.Toast;

final class Audioplayer_ShowTrackInfoErrorToast implements Runnable {
    final Audioplayer_1591126404_c0994bf3da this$0;

    Audioplayer_ShowTrackInfoErrorToast(Audioplayer_1591126404_c0994bf3da audioplayer)
    {
        this$0 = audioplayer;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG; dialog 3 is closed first.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
