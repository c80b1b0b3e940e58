package com.ixlerel.dev538025.app769247;

/**
 * Shows dialog 2 with only the title and path of val$item. Artist, album, year and comment are
 * empty.
 */
final class Audioplayer_1591123986_7df9911668_ShowDefaultTrackInfo implements Runnable {
	final Audioplayer_1591126404_c0994bf3da this$0;
	final AudioItem val$item;

	Audioplayer_1591123986_7df9911668_ShowDefaultTrackInfo(final Audioplayer_1591126404_c0994bf3da this$0, final AudioItem val$item) {
		super();
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		this.this$0.clearTrackInfoState();
		this.this$0.showTrackInfoDialogOrLayer();
		this.this$0.trackInfoTitle = this.val$item.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		this.this$0.updateTrackInfoViews();
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
