package com.ixlerel.dev538025.app769247;

final class Audioplayer_1591129110_e206312caf_TrackDetailsCallback implements ResultCallback {
    final Audioplayer_1591126404_c0994bf3da outer;
    Audioplayer_1591129110_e206312caf_TrackDetailsCallback (Audioplayer_1591126404_c0994bf3da activity, AudioItem that_item)
    {
        this.outer = activity;
        this.item = that_item;
    }
    final AudioItem item;

    /**
     * Fills every track-info field before refreshTrackInfo() and showDialog(2), so the dialog
     * shows only this item.
     */
    @Override
    public final void onResult(TrackDetails details)
    {
        this.outer.removeDialog(3);
        this.outer.clearTrackInfoState();
        this.outer.trackInfoTitle = item.title;

        if (details != null)
        {
            this.outer.trackInfoArtist = details.artist;
            this.outer.trackInfoAlbum = details.album;
            this.outer.trackInfoYear = details.year;
        }
        else
        {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }

        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = item.description;

        this.outer.updateTrackInfoViews();

        this.outer.showingTrackInfo = true;

        this.outer.showTrackInfoDialogOrLayer();
        this.outer.showDialog(2);
    }
}
