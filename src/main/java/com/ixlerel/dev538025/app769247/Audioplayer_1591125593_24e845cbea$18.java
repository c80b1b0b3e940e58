package com.ixlerel.dev538025.app769247;

/**
 * Opens the track info dialog with only location and type from val$item. All text fields are left
 * empty.
 */
final class Audioplayer_1591125593_24e845cbea$18 implements Runnable {
  final /* synthetic */ Audioplayer_1591125593_24e845cbea this$0;

  final /* synthetic */ AudioItem val$item;

  Audioplayer_1591125593_24e845cbea$18(Audioplayer_1591125593_24e845cbea this$0, AudioItem paramAudioItem) {
    this.this$0 = this$0;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Audioplayer_1591125593_24e845cbea.access$5300(this.this$0);
    Audioplayer_1591125593_24e845cbea.access$5500(this.this$0);
    this.this$0.infoLocation = this.val$item.location;
    this.this$0.infoTitle = "";
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoComment = "";
    this.this$0.infoType = this.val$item.type;
    Audioplayer_1591125593_24e845cbea.access$5100(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
