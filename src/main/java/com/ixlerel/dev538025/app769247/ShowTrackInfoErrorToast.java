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
    activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
    // The progress dialog is closed first so the toast is not hidden behind it.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
