package com.ixlerel.dev538025.app769247;

final class Audioplayer_TrackDetailsCallback implements ResultCallback {
    final AudioItem item;
    final Audioplayer_1591126404_c0994bf3da this$0;

    Audioplayer_TrackDetailsCallback(Audioplayer_1591126404_c0994bf3da audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onResult(TrackDetails trackdetails)
    {
        // Dialog 3 is removed before the fields are filled and dialog 2 is shown.
        this$0.removeDialog(3);
        this$0.clearTrackInfoState();
        this$0.trackInfoTitle = item.title;
        // A null result blanks artist, album and year so values from an earlier track are not
        // shown.
        if (trackdetails != null)
        {
            this$0.trackInfoArtist = trackdetails.artist;
            this$0.trackInfoAlbum = trackdetails.album;
            this$0.trackInfoYear = trackdetails.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // Title and description always come from the item, never from the lookup.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.updateTrackInfoViews();
        this$0.showingTrackInfo = true;
        this$0.showTrackInfoDialogOrLayer();
        this$0.showDialog(2);
    }
}
