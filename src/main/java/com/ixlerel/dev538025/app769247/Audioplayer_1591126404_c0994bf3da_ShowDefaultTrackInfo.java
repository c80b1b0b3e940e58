/*
 * Runnable that swaps the progress dialog for the track info dialog, built only from the
 * AudioItem, by writing the activity's shared trackInfo fields directly.
 */
package com.ixlerel.dev538025.app769247;

/**
 * Fallback that shows the item's own title and description with every looked-up field blank.
 */
final class Audioplayer_1591126404_c0994bf3da_ShowDefaultTrackInfo implements Runnable
{
    final Audioplayer_1591126404_c0994bf3da activity;
    final AudioItem item;

    Audioplayer_1591126404_c0994bf3da_ShowDefaultTrackInfo(Audioplayer_1591126404_c0994bf3da activity,
    		AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
		// The progress dialog is removed first, so it is not left open under the info dialog.
		activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
		activity.clearTrackInfoState();
		// Called before the fields are set, unlike in TrackDetailsCallback. The fields are still filled
		// before the info dialog is shown.
		activity.showTrackInfoDialogOrLayer();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// The views are refreshed only after all six fields are written, so they show this item's
		// title and description beside the blanks.
		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.showDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_TRACK_INFO);
    }
}
