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
            this$0.removeDialog(3);
            this$0.clearTrackInfoState();
            this$0.trackInfoTitle = item.title;
            if(result != null)
            {
                this$0.trackInfoYear = result.year;
                this$0.trackInfoArtist = result.artist;
                this$0.trackInfoAlbum = result.album;
            } else
            {
                // Empty strings replace any values left from a previously shown track.
                this$0.trackInfoYear = "";
                this$0.trackInfoArtist = "";
                this$0.trackInfoAlbum = "";
            }
            // The comment is always cleared, because TrackDetails supplies only title, artist and
            // album here.
            this$0.trackInfoShoutcast = "";
            this$0.trackInfoDescription = item.description;
            this$0.updateTrackInfoViews();
            this$0.showingTrackInfo = true;
            this$0.showTrackInfoDialogOrLayer();
            this$0.showDialog(2);
        }

        final Audioplayer_1591125593_24e845cbea this$0;
        final AudioItem item;

        Audioplayer_1591125593_24e845cbea_TrackDetailsCallback(Audioplayer_1591125593_24e845cbea audioplayer, AudioItem audioitem)
        {
            this$0 = audioplayer;
            item = audioitem;
        }
    }
