/*
 * Closes the progress dialog and shows the track info dialog filled only from the audio item,
 * leaving the artist, album, year and shoutcast fields blank.
 */
package com.ixlerel.dev538025.app769247;

final class ShowDefaultTrackInfo
  implements Runnable
{
  final Audioplayer_1591126404_c0994bf3da activity;
  final AudioItem item;
  
  ShowDefaultTrackInfo(Audioplayer_1591126404_c0994bf3da activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
    activity.clearTrackInfoState();
    activity.showTrackInfoDialogOrLayer();
    activity.trackInfoTitle = item.title;
    // Blank strings rather than null are set here, matching what TrackDetailsCallback does when
    // its details are null.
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
