/*
 * Closes PROGRESS_TRACK_INFO_ID, clears the activity's track info state and calls
 * showTrackInfoDialogOrLayer before writing any field. It then sets the title and description from
 * the item and blanks year, artist, album and shoutcast. Last, it refreshes the views, marks
 * showingTrackInfo and shows TRACK_INFO_DIALOG_ID. Both dialog ids are constants of
 * Audioplayer_1591125593_24e845cbea.
 */
package com.ixlerel.dev538025.app769247;

/**
 * Opens the track info dialog with only the title and description of item. The looked-up fields
 * are left empty.
 */
final class Audioplayer_1591125593_24e845cbea_ShowDefaultTrackInfo implements Runnable {
  final Audioplayer_1591125593_24e845cbea activity;

  final AudioItem item;

  Audioplayer_1591125593_24e845cbea_ShowDefaultTrackInfo(Audioplayer_1591125593_24e845cbea activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    activity.removeDialog(Audioplayer_1591125593_24e845cbea.PROGRESS_TRACK_INFO_ID);
    activity.clearTrackInfoState();
    activity.showTrackInfoDialogOrLayer();
    activity.trackInfoTitle = item.title;
    activity.trackInfoYear = "";
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    activity.updateTrackInfoViews();
    activity.showingTrackInfo = true;
    activity.showDialog(Audioplayer_1591125593_24e845cbea.TRACK_INFO_DIALOG_ID);
  }
}
