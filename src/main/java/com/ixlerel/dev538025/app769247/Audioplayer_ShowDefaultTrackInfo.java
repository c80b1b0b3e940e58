package com.ixlerel.dev538025.app769247;

/**
 * Shows track info from the item alone, with every lookup field blank.
 */
final class Audioplayer_ShowDefaultTrackInfo implements Runnable {
    final AudioItem item;
    final Audioplayer_1591126404_c0994bf3da this$0;

    Audioplayer_ShowDefaultTrackInfo(Audioplayer_1591126404_c0994bf3da audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        this$0.clearTrackInfoState();
        this$0.showTrackInfoDialogOrLayer();
        this$0.trackInfoTitle = item.title;
        // Blanked so values from a previously shown track do not linger.
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.updateTrackInfoViews();
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
