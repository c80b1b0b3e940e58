/*
 * Runnable that replaces the progress dialog with the track info dialog using only the AudioItem,
 * writing the activity's shared trackInfo fields in the same order as
 * Audioplayer_ShowDefaultTrackInfo.
 */
package com.ixlerel.dev538025.app769247;

final class Audioplayer_1591129110_e206312caf_ShowDefaultTrackInfo implements Runnable {
    final Audioplayer_1591126404_c0994bf3da activity;
    Audioplayer_1591129110_e206312caf_ShowDefaultTrackInfo (Audioplayer_1591126404_c0994bf3da activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    final AudioItem item;

    /**
     * Same display as a lookup with no details, except that showTrackInfoDialogOrLayer() runs before
     * the fields are set. Only the title and description are filled.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
        // Clearing comes before showTrackInfoDialogOrLayer, so at that call the fields hold only
        // what clearTrackInfoState left.
        activity.clearTrackInfoState();
        activity.showTrackInfoDialogOrLayer();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;

        // Refreshed only after all six fields are set, so the views read the new values.
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_TRACK_INFO);
    }
}
