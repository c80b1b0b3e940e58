package com.ixlerel.dev538025.app769247;

final class Audioplayer_1591129110_e206312caf_ShowDefaultTrackInfo implements Runnable {
    final Audioplayer_1591126404_c0994bf3da outer;
    Audioplayer_1591129110_e206312caf_ShowDefaultTrackInfo (Audioplayer_1591126404_c0994bf3da activity, AudioItem that_item)
    {
        outer = activity;
        item = that_item;
    }
    final AudioItem item;

    /**
     * Same display as a lookup with no details, except that resetTrackInfoView() runs before the
     * fields are set. Only the title and description are filled.
     */
    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.clearTrackInfoState();
        outer.showTrackInfoDialogOrLayer();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;

        outer.updateTrackInfoViews();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
