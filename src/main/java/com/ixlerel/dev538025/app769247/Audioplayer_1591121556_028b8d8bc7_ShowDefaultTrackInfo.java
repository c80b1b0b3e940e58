/*
 * Runnable that closes the activity's progress dialog and clears its track info state. It calls
 * showTrackInfoDialogOrLayer before any field is written, then writes the title and description
 * from the item and empty strings for artist, album, year and shoutcast. It then calls
 * updateTrackInfoViews, sets showingTrackInfo and opens DIALOG_TRACK_INFO, in that order.
 */
package com.ixlerel.dev538025.app769247;

/**
 * Shows the track info dialog with just the item's title and description.
 */
final class Audioplayer_1591121556_028b8d8bc7_ShowDefaultTrackInfo implements Runnable {
    final Audioplayer_1591126404_c0994bf3da activity;
    final AudioItem item;

    Audioplayer_1591121556_028b8d8bc7_ShowDefaultTrackInfo(Audioplayer_1591126404_c0994bf3da activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
        activity.clearTrackInfoState();
        // Unlike TrackDetailsCallback, showTrackInfoDialogOrLayer runs here before the fields are
        // filled.
        activity.showTrackInfoDialogOrLayer();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // Runs only after all six fields hold this item's values; showingTrackInfo and showDialog
        // follow it.
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_TRACK_INFO);
    }
}
