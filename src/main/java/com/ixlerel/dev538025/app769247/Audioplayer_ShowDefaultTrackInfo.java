/*
 * Runnable fallback that replaces the progress dialog with the track info dialog built only from
 * the AudioItem's title and description, writing the activity's shared trackInfo fields.
 */
package com.ixlerel.dev538025.app769247;

/**
 * Shows track info from the item alone, with every lookup field blank.
 */
final class Audioplayer_ShowDefaultTrackInfo implements Runnable {
    final AudioItem item;
    final Audioplayer_1591126404_c0994bf3da activity;

    Audioplayer_ShowDefaultTrackInfo(Audioplayer_1591126404_c0994bf3da activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // The progress dialog is removed before the info dialog is shown.
        activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
        activity.clearTrackInfoState();
        // Runs before the fields are set, unlike Audioplayer_TrackDetailsCallback; all fields are
        // still written before updateTrackInfoViews and showDialog.
        activity.showTrackInfoDialogOrLayer();
        activity.trackInfoTitle = item.title;
        // Blanked so values from a previously shown track do not linger.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // Refreshed only after all six fields are set.
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_TRACK_INFO);
    }
}
