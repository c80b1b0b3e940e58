/*
 * Runnable for a failed track info fetch: it closes DIALOG_PROGRESS on the activity and shows the
 * unable_to_get_track_info message. Neither the track info fields nor the showingTrackInfo flag
 * changes.
 */
package com.ixlerel.dev538025.app769247;

import android.widget.Toast;

/**
 * Removes the progress dialog and shows a long toast.
 */
final class Audioplayer_1591123986_7df9911668_ShowTrackInfoErrorToast implements Runnable {
	final Audioplayer_1591126404_c0994bf3da activity;

	Audioplayer_1591123986_7df9911668_ShowTrackInfoErrorToast(final Audioplayer_1591126404_c0994bf3da activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
