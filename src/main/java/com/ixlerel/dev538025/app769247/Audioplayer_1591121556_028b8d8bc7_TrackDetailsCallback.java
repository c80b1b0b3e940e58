/*
 * Fills the activity's track info fields from a TrackDetails result and the bound AudioItem, then
 * opens the info dialog. Title and description always come from the item. Artist, album and year
 * come from details, or become empty strings when details is null. The shoutcast field is always
 * blanked. Views are refreshed and showingTrackInfo is set before showTrackInfoDialogOrLayer and
 * showDialog run.
 */
package com.ixlerel.dev538025.app769247;

/**
 * Shows the track info dialog once details arrive; details may be null.
 */
final class Audioplayer_1591121556_028b8d8bc7_TrackDetailsCallback implements ResultCallback
{
	final Audioplayer_1591126404_c0994bf3da activity;
	final AudioItem item;
	
	Audioplayer_1591121556_028b8d8bc7_TrackDetailsCallback(Audioplayer_1591126404_c0994bf3da activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onResult(TrackDetails details)
	{
		// The progress dialog is removed before the info dialog is shown.
		activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
		activity.clearTrackInfoState();
		activity.trackInfoTitle = item.title;
		if (details != null) {
			activity.trackInfoArtist = details.artist;
			activity.trackInfoAlbum = details.album;
			activity.trackInfoYear = details.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.showTrackInfoDialogOrLayer();
		activity.showDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_TRACK_INFO);
	}
}
