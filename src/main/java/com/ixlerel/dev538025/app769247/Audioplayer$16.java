package com.ixlerel.dev538025.app769247;

/**
 * Passes metadata results for one item back to the Audioplayer.
 */
final class Audioplayer$16 implements MetadataFetchTask.ResultListener {
    final AudioItem item;
    final Audioplayer this$0;

    Audioplayer$16(Audioplayer audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(LookupResult lookupresult)
    {
        Audioplayer.access$3300(this$0, item, lookupresult);
    }

    @Override
    public final void onPlaybackFocusChanged(String s, int i)
    {
        // Only codes -3 and -1 store s in lastBadHtml; all other codes are ignored.
        if (i == -3 || i == -1)
        {
            this$0.lastBadHtml = s;
        }
    }
}
