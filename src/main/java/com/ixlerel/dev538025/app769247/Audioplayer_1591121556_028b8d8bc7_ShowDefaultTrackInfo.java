package com.ixlerel.dev538025.app769247;

/**
 * Shows the track info dialog with just the item's title and description.
 */
final class Audioplayer_1591121556_028b8d8bc7_ShowDefaultTrackInfo implements Runnable {
    final Audioplayer_1591126404_c0994bf3da this$0;
    final AudioItem val$item;

    Audioplayer_1591121556_028b8d8bc7_ShowDefaultTrackInfo(Audioplayer_1591126404_c0994bf3da activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.clearTrackInfoState();
        // Unlike the $17 callback, refreshTrackInfoDialog runs here before the fields are filled.
        this$0.showTrackInfoDialogOrLayer();
        this$0.trackInfoTitle = this.val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = this.val$item.description;
        this$0.updateTrackInfoViews();
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
