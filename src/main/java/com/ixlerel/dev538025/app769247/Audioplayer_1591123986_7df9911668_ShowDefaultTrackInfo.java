/*
 * Closes the progress dialog and clears state, then calls showTrackInfoDialogOrLayer before any
 * new value is written. Only after that call does it set the title and description from the item
 * and blank the other four fields. updateTrackInfoViews, the showingTrackInfo flag and
 * showDialog(DIALOG_TRACK_INFO) follow in that order.
 */
package com.ixlerel.dev538025.app769247;

/**
 * Shows the info dialog with only the title and description of item. Artist, album, year and
 * comment are empty.
 */
final class Audioplayer_1591123986_7df9911668_ShowDefaultTrackInfo implements Runnable {
	final Audioplayer_1591126404_c0994bf3da activity;
	final AudioItem item;

	Audioplayer_1591123986_7df9911668_ShowDefaultTrackInfo(final Audioplayer_1591126404_c0994bf3da activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
		activity.clearTrackInfoState();
		activity.showTrackInfoDialogOrLayer();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.showDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_TRACK_INFO);
	}
}
