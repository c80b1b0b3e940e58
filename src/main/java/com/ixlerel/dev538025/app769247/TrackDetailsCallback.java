package com.ixlerel.dev538025.app769247;

final class TrackDetailsCallback
  implements ResultCallback
{
  final Audioplayer_1591126404_c0994bf3da activity;
  final AudioItem item;
  
  TrackDetailsCallback(Audioplayer_1591126404_c0994bf3da activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onResult(TrackDetails details)
  {
    // The progress dialog is removed and the lookup released before the info dialog is shown.
    activity.removeDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_PROGRESS);
    activity.clearTrackInfoState();
    activity.trackInfoTitle = item.title;
    // When details are null, artist, album and year are shown blank instead of failing.
    if (details != null)
    {
      activity.trackInfoArtist = details.artist;
      activity.trackInfoAlbum = details.album;
      activity.trackInfoYear = details.year;
    }
    else
    {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    // The fields must be assigned before the views are updated, or the views show the previous
    // track.
    activity.updateTrackInfoViews();
    activity.showingTrackInfo = true;
    activity.showTrackInfoDialogOrLayer();
    activity.showDialog(Audioplayer_1591126404_c0994bf3da.DIALOG_TRACK_INFO);
  }
}
