/*
 * ResultCallback that turns a TrackDetails result into the activity's shared trackInfo fields.
 * Title and description always come from the AudioItem, and artist, album and year come from the
 * details when they are present. The shoutcast field is always blank.
 */
package com.ixlerel.dev538025.app769247;

/**
 * Fills in the track info fields from looked-up details, then shows the info dialog in place of
 * the progress dialog.
 */
final class Audioplayer_1591126404_c0994bf3da_TrackDetailsCallback implements ResultCallback
{
    final Audioplayer_1591126404_c0994bf3da activity;
    final AudioItem item;

    Audioplayer_1591126404_c0994bf3da_TrackDetailsCallback(Audioplayer_1591126404_c0994bf3da activity,
    		AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackDetails trackDetails)
    {
		activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
		// Cleared first so no field keeps a value from the previously shown track.
		activity.clearTrackInfoState();
		activity.trackInfoTitle = item.title;
		// With no details, the artist, album and year fields are blanked, never left null.
		if (trackDetails != null) {
			// Values are copied as they are, so a null artist inside a non-null TrackDetails
			// passes through as null.
			activity.trackInfoArtist = trackDetails.artist;
			activity.trackInfoAlbum = trackDetails.album;
			activity.trackInfoYear = trackDetails.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// The shoutcast field is blanked on both paths, since no lookup here supplies it.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;
		// Every field is filled before the info is shown, so the view reads the current item's
		// values.
		activity.showTrackInfoDialogOrLayer();
		activity.showDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_TRACK_INFO);
    }
}
