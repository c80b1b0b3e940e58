package com.ixlerel.dev538025.app769247;

/**
 * Shows the track info dialog once details arrive; details may be null.
 */
final class Audioplayer_1591121556_028b8d8bc7_TrackDetailsCallback implements ResultCallback
{
	final Audioplayer_1591126404_c0994bf3da this$0;
	final AudioItem val$item;
	
	Audioplayer_1591121556_028b8d8bc7_TrackDetailsCallback(Audioplayer_1591126404_c0994bf3da this$0, AudioItem val$item)
	{
		super();
		this.this$0 = this$0;
		this.val$item = val$item;
	}
	@Override
	public final void onResult(TrackDetails details)
	{
		// Dialog 3 is removed before dialog 2 is shown.
		this$0.removeDialog(3);
		this$0.clearTrackInfoState();
		this$0.trackInfoTitle = val$item.title;
		if (details != null) {
			this$0.trackInfoArtist = details.artist;
			this$0.trackInfoAlbum = details.album;
			this$0.trackInfoYear = details.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.updateTrackInfoViews();
		this$0.showingTrackInfo = true;
		this$0.showTrackInfoDialogOrLayer();
		this$0.showDialog(2);
	}
}
