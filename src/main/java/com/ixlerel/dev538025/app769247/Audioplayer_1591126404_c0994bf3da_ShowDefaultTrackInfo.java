package com.ixlerel.dev538025.app769247;

/**
 * Fallback that shows the item's own title and description with every looked-up field blank.
 */
final class Audioplayer_1591126404_c0994bf3da_ShowDefaultTrackInfo implements Runnable
{
    final Audioplayer_1591126404_c0994bf3da this$0;
    final AudioItem val$item;

    Audioplayer_1591126404_c0994bf3da_ShowDefaultTrackInfo(Audioplayer_1591126404_c0994bf3da this$0,
    		AudioItem val$item)
    {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run()
    {
		this.this$0.removeDialog(3);
		this.this$0.clearTrackInfoState();
		// Called before the fields are set, unlike in $17. The fields are still filled before
		// showDialog(2).
		this.this$0.showTrackInfoDialogOrLayer();
		this.this$0.trackInfoTitle = this.val$item.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		this.this$0.updateTrackInfoViews();
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
    }
}
