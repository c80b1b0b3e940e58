package com.ixlerel.dev538025.app769247;

/**
 * Fills in the track info fields from looked-up details, then shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1591126404_c0994bf3da_TrackDetailsCallback implements ResultCallback
{
    final Audioplayer_1591126404_c0994bf3da this$0;
    final AudioItem val$item;

    Audioplayer_1591126404_c0994bf3da_TrackDetailsCallback(Audioplayer_1591126404_c0994bf3da this$0,
    		AudioItem val$item)
    {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onResult(TrackDetails trackDetails)
    {
		this.this$0.removeDialog(3);
		// Cleared first so no field keeps a value from the previously shown track.
		this.this$0.clearTrackInfoState();
		this.this$0.trackInfoTitle = this.val$item.title;
		// With no details, the artist, album and year fields are blanked, never left null.
		if (trackDetails != null) {
			this.this$0.trackInfoArtist = trackDetails.artist;
			this.this$0.trackInfoAlbum = trackDetails.album;
			this.this$0.trackInfoYear = trackDetails.year;
		} else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		this.this$0.updateTrackInfoViews();
		this.this$0.showingTrackInfo = true;
		// Every field is filled before the info is shown, so the view reads the current item's
		// values.
		this.this$0.showTrackInfoDialogOrLayer();
		this.this$0.showDialog(2);
    }
}
