package com.ixlerel.dev538025.app769247;

final class TrackDetailsCallback
  implements ResultCallback
{
  final AudioplayerActivity activity;
  final AudioItem item;
  
  TrackDetailsCallback(AudioplayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onResult(TrackDetails details)
  {
    // Dialog 3 is removed and the lookup released before dialog 2 is shown.
    activity.removeDialog(3);
    activity.releaseLookup();
    activity.trackInfoTitle = item.title;
    // When details are null, artist, album and genre are shown blank instead of failing.
    if (details != null)
    {
      activity.trackInfoArtist = details.artist;
      activity.trackInfoAlbum = details.album;
      activity.trackInfoGenre = details.genre;
    }
    else
    {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoGenre = "";
    }
    activity.trackInfoComment = "";
    activity.trackInfoDescription = item.description;
    // The fields must be assigned before the views are updated, or the views show the previous
    // track.
    activity.updateTrackInfoViews();
    activity.showingTrackInfo = true;
    activity.prepareTrackInfoDialog();
    activity.showDialog(2);
  }
}
