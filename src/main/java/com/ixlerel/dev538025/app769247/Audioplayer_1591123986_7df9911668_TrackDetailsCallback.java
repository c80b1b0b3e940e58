package com.ixlerel.dev538025.app769247;

/**
 * Fills this$0's track-info fields for val$item, then shows dialog 2.
 */
final class Audioplayer_1591123986_7df9911668_TrackDetailsCallback implements com.ixlerel.dev538025.app769247.ResultCallback {
	final com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da this$0;
	final com.ixlerel.dev538025.app769247.AudioItem val$item;
	
	Audioplayer_1591123986_7df9911668_TrackDetailsCallback(final com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da this$0, final com.ixlerel.dev538025.app769247.AudioItem val$item) {
		super();
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onResult(final com.ixlerel.dev538025.app769247.TrackDetails details) {
		// Dialog 3 is removed before the fields are filled.
		this.this$0.removeDialog(3);
		this.this$0.clearTrackInfoState();
		this.this$0.trackInfoTitle = this.val$item.title;
		// When details are null, artist, album and year are set to empty strings, not null.
		if (details != null) {
			this.this$0.trackInfoArtist = details.artist;
			this.this$0.trackInfoAlbum = details.album;
			this.this$0.trackInfoYear = details.year;

		} else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}

		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		this.this$0.updateTrackInfoViews();
		// trackInfoReady is set before showDialog(2), so the dialog sees the finished fields.
		this.this$0.showingTrackInfo = true;
		this.this$0.showTrackInfoDialogOrLayer();
		this.this$0.showDialog(2);
	}
}
