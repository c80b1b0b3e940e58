package com.ixlerel.dev538025.app769247;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class Audioplayer_1591126404_c0994bf3da_ShowTrackInfoErrorToast implements Runnable
{
    final Audioplayer_1591126404_c0994bf3da this$0;

    Audioplayer_1591126404_c0994bf3da_ShowTrackInfoErrorToast(Audioplayer_1591126404_c0994bf3da this$0)
    {
        this.this$0 = this$0;
    }

    @Override
    public final void run()
    {
		this.this$0.removeDialog(3);
		// The enclosing activity serves as the Context for the toast.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
