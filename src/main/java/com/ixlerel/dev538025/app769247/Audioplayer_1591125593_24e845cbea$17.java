package com.ixlerel.dev538025.app769247;

    /**
     * Shows the track info dialog once details for item arrive. A null result still opens the
     * dialog.
     */
    final class Audioplayer_1591125593_24e845cbea$17 implements ResultCallback
    {

        @Override
        public final void onTrackDetails(TrackDetails result)
        {
            this$0.removeDialog(3);
            Audioplayer_1591125593_24e845cbea.access$5300(this$0);
            this$0.infoLocation = item.location;
            if(result != null)
            {
                this$0.infoTitle = result.title;
                this$0.infoArtist = result.artist;
                this$0.infoAlbum = result.album;
            } else
            {
                // Empty strings replace any values left from a previously shown track.
                this$0.infoTitle = "";
                this$0.infoArtist = "";
                this$0.infoAlbum = "";
            }
            // The comment is always cleared, because TrackDetails supplies only title, artist and
            // album here.
            this$0.infoComment = "";
            this$0.infoType = item.type;
            Audioplayer_1591125593_24e845cbea.access$5100(this$0);
            this$0.showingTrackInfo = true;
            Audioplayer_1591125593_24e845cbea.access$5500(this$0);
            this$0.showDialog(2);
        }

        final Audioplayer_1591125593_24e845cbea this$0;
        final AudioItem item;

        Audioplayer_1591125593_24e845cbea$17(Audioplayer_1591125593_24e845cbea audioplayer, AudioItem audioitem)
        {
            this$0 = audioplayer;
            item = audioitem;
        }
    }
