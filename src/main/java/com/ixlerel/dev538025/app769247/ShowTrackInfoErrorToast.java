package com.ixlerel.dev538025.app769247;

import android.widget.Toast;

final class ShowTrackInfoErrorToast
  implements Runnable
{
  final Audioplayer_1591126404_c0994bf3da activity;
  
  ShowTrackInfoErrorToast(Audioplayer_1591126404_c0994bf3da activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG; dialog 3 is closed first so the toast is not hidden
    // behind it.
    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
  }
}
