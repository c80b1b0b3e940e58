/*
 * ResultCallback that turns a TrackDetails lookup for one AudioItem into the activity's shared
 * trackInfo fields, then shows them in the track info dialog.
 */
package com.ixlerel.dev538025.app769247;

final class Audioplayer_TrackDetailsCallback implements ResultCallback {
    final AudioItem item;
    final Audioplayer_1591126404_c0994bf3da activity;

    Audioplayer_TrackDetailsCallback(Audioplayer_1591126404_c0994bf3da activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackDetails details)
    {
        // The progress dialog is removed before the fields are filled and the info dialog is shown.
        activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
        // Cleared first so that no field keeps the previous track's value.
        activity.clearTrackInfoState();
        activity.trackInfoTitle = item.title;
        // A null result blanks artist, album and year so values from an earlier track are not
        // shown.
        if (details != null)
        {
            // Copied as they are, so a null field inside a non-null TrackDetails passes through.
            activity.trackInfoArtist = details.artist;
            activity.trackInfoAlbum = details.album;
            activity.trackInfoYear = details.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Title and description always come from the item, never from the lookup.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // Every field is set, the views are refreshed and showingTrackInfo is raised before
        // showTrackInfoDialogOrLayer and the dialog, so both see this item's finished values.
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showTrackInfoDialogOrLayer();
        activity.showDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_TRACK_INFO);
    }
}
