package com.ixlerel.dev538025.app769247;

import android.widget.Toast;

final class Audioplayer_1591125593_24e845cbea_ShowTrackInfoErrorToast implements Runnable {
  final /* synthetic */ Audioplayer_1591125593_24e845cbea this$0;

  Audioplayer_1591125593_24e845cbea_ShowTrackInfoErrorToast(Audioplayer_1591125593_24e845cbea this$0) {
    this.this$0 = this$0;
  }

  @Override
  public final void run() {
    // Closes the same dialog that $17 and $18 close, then reports the failure instead of opening
    // the info dialog.
    this.this$0.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
