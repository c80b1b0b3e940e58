/*
 * Callback run when a TrackDetails lookup finishes for the bound AudioItem. It removes the
 * progress dialog and clears the activity's track info state. It writes the title and description
 * from the item, and artist, album and year from details. It blanks the shoutcast field and
 * refreshes the views, and only then opens the dialog or layer and DIALOG_TRACK_INFO.
 */
package com.ixlerel.dev538025.app769247;

/**
 * Fills the activity's track-info fields for item, then shows the info dialog.
 */
final class Audioplayer_1591123986_7df9911668_TrackDetailsCallback implements ResultCallback {
	final Audioplayer_1591126404_c0994bf3da activity;
	final AudioItem item;
	
	Audioplayer_1591123986_7df9911668_TrackDetailsCallback(final Audioplayer_1591126404_c0994bf3da activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(final TrackDetails details) {
		// The progress dialog is removed before the fields are filled.
		activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
		activity.clearTrackInfoState();
		activity.trackInfoTitle = item.title;
		// When details are null, artist, album and year are set to empty strings, not null.
		if (details != null) {
			activity.trackInfoArtist = details.artist;
			activity.trackInfoAlbum = details.album;
			activity.trackInfoYear = details.year;

		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		// Blanked on both branches, since TrackDetails is read only for artist, album and year.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.updateTrackInfoViews();
		// showingTrackInfo is set before the info dialog is shown, so the dialog sees the finished
		// fields.
		activity.showingTrackInfo = true;
		activity.showTrackInfoDialogOrLayer();
		activity.showDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_TRACK_INFO);
	}
}
