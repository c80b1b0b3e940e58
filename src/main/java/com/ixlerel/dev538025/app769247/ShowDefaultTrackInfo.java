package com.ixlerel.dev538025.app769247;

final class ShowDefaultTrackInfo
  implements Runnable
{
  final AudioplayerActivity activity;
  final AudioItem item;
  
  ShowDefaultTrackInfo(AudioplayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  /**
   * Fallback that shows only the item's own title and description, with the other fields blank.
   */
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    activity.releaseLookup();
    activity.prepareTrackInfoDialog();
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoGenre = "";
    activity.trackInfoComment = "";
    activity.trackInfoDescription = item.description;
    activity.updateTrackInfoViews();
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
