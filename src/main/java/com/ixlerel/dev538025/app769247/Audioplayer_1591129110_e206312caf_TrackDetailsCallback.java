/*
 * ResultCallback that fills the activity's shared trackInfo fields for one AudioItem from a
 * TrackDetails lookup, then shows the info dialog, in the same order as
 * Audioplayer_TrackDetailsCallback.
 */
package com.ixlerel.dev538025.app769247;

final class Audioplayer_1591129110_e206312caf_TrackDetailsCallback implements ResultCallback {
    final Audioplayer_1591126404_c0994bf3da activity;
    Audioplayer_1591129110_e206312caf_TrackDetailsCallback (Audioplayer_1591126404_c0994bf3da activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    final AudioItem item;

    /**
     * Fills every track-info field before showTrackInfoDialogOrLayer() and the info dialog, so the
     * dialog shows only this item.
     */
    @Override
    public final void onResult(TrackDetails details)
    {
        activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
        // Cleared before the new values are written, so nothing from the previous track survives.
        activity.clearTrackInfoState();
        // The title always comes from the item, never from the lookup.
        activity.trackInfoTitle = item.title;

        // A null result blanks artist, album and year; a non-null one copies its fields as they
        // are, nulls included.
        if (details != null)
        {
            activity.trackInfoArtist = details.artist;
            activity.trackInfoAlbum = details.album;
            activity.trackInfoYear = details.year;
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;

        activity.updateTrackInfoViews();

        activity.showingTrackInfo = true;

        activity.showTrackInfoDialogOrLayer();
        activity.showDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_TRACK_INFO);
    }
}
