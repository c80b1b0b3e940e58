package com.ixlerel.dev538025.app769247;

/**
 * Opens the track info dialog with only location and type from val$item. All text fields are left
 * empty.
 */
final class Audioplayer_1591125593_24e845cbea_ShowDefaultTrackInfo implements Runnable {
  final /* synthetic */ Audioplayer_1591125593_24e845cbea this$0;

  final /* synthetic */ AudioItem val$item;

  Audioplayer_1591125593_24e845cbea_ShowDefaultTrackInfo(Audioplayer_1591125593_24e845cbea this$0, AudioItem paramAudioItem) {
    this.this$0 = this$0;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    this.this$0.clearTrackInfoState();
    this.this$0.showTrackInfoDialogOrLayer();
    this.this$0.trackInfoTitle = this.val$item.title;
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    this.this$0.updateTrackInfoViews();
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
