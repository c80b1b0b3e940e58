package com.ixlerel.dev538025.app769247;

/**
 * Shows dialog 2 with only the title and path of val$item. Artist, album, year and comment are
 * empty.
 */
final class Audioplayer_1591123986_7df9911668$18 implements Runnable {
	final Audioplayer_1591123986_7df9911668 this$0;
	final AudioItem val$item;

	Audioplayer_1591123986_7df9911668$18(final Audioplayer_1591123986_7df9911668 this$0, final AudioItem val$item) {
		super();
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Audioplayer_1591123986_7df9911668.access$5300(this.this$0);
		Audioplayer_1591123986_7df9911668.access$5500(this.this$0);
		this.this$0.trackInfoTitle = this.val$item.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoComment = "";
		this.this$0.trackInfoPath = this.val$item.path;
		Audioplayer_1591123986_7df9911668.access$5100(this.this$0);
		this.this$0.trackInfoReady = true;
		this.this$0.showDialog(2);
	}
}
