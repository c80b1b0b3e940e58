/*
 * Runnable for the failure path of the Audioplayer_1591125593_24e845cbea activity: it removes the
 * progress dialog and shows a long toast with unable_to_get_track_info. The track info fields and
 * showingTrackInfo stay as they were.
 */
package com.ixlerel.dev538025.app769247;

import android.widget.Toast;

final class Audioplayer_1591125593_24e845cbea_ShowTrackInfoErrorToast implements Runnable {
  final Audioplayer_1591125593_24e845cbea activity;

  Audioplayer_1591125593_24e845cbea_ShowTrackInfoErrorToast(Audioplayer_1591125593_24e845cbea activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // Closes the same dialog that TrackDetailsCallback and ShowDefaultTrackInfo close, then reports
    // the failure instead of opening the info dialog.
    activity.removeDialog(Audioplayer_1591125593_24e845cbea.PROGRESS_TRACK_INFO_ID);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
