package com.ixlerel.dev538025.app769247;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a Toast.LENGTH_LONG (1) message.
 */
final class Audioplayer_1591123986_7df9911668_ShowTrackInfoErrorToast implements Runnable {
	final Audioplayer_1591126404_c0994bf3da this$0;

	Audioplayer_1591123986_7df9911668_ShowTrackInfoErrorToast(final Audioplayer_1591126404_c0994bf3da this$0) {
		super();
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
