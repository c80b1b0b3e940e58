/*
 * Callback for a TrackDetails result, bound to one activity and AudioItem. It closes the progress
 * dialog and clears the activity's track info state. It fills the title and description from the
 * item, and year, artist and album from the result when one is present. It then refreshes the
 * views and sets showingTrackInfo, and only then opens the dialog or layer and
 * TRACK_INFO_DIALOG_ID. The fields and constructor sit after onResult but hold the same two
 * references the method reads.
 */
package com.ixlerel.dev538025.app769247;

    /**
     * Shows the track info dialog once details for item arrive. A null result still opens the
     * dialog.
     */
    final class Audioplayer_1591125593_24e845cbea_TrackDetailsCallback implements ResultCallback
    {

        @Override
        public final void onResult(TrackDetails result)
        {
            activity.removeDialog(Audioplayer_1591125593_24e845cbea.PROGRESS_TRACK_INFO_ID);
            activity.clearTrackInfoState();
            activity.trackInfoTitle = item.title;
            if(result != null)
            {
                activity.trackInfoYear = result.year;
                activity.trackInfoArtist = result.artist;
                activity.trackInfoAlbum = result.album;
            } else
            {
                // Empty strings replace any values left from a previously shown track.
                activity.trackInfoYear = "";
                activity.trackInfoArtist = "";
                activity.trackInfoAlbum = "";
            }
            // The comment is always cleared, because TrackDetails supplies only title, artist and
            // album here.
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.description;
            // Runs after every field is written, including the blanks, and before either dialog
            // call.
            activity.updateTrackInfoViews();
            activity.showingTrackInfo = true;
            activity.showTrackInfoDialogOrLayer();
            activity.showDialog(Audioplayer_1591125593_24e845cbea.TRACK_INFO_DIALOG_ID);
        }

        final Audioplayer_1591125593_24e845cbea activity;
        final AudioItem item;

        Audioplayer_1591125593_24e845cbea_TrackDetailsCallback(Audioplayer_1591125593_24e845cbea activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }
    }
