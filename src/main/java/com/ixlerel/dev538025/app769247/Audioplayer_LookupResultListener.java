package com.ixlerel.dev538025.app769247;

/**
 * Passes metadata results for one item back to the Audioplayer_1591126404_c0994bf3da.
 */
final class Audioplayer_LookupResultListener implements MetadataFetchTask.ResultListener {
    final AudioItem item;
    final Audioplayer_1591126404_c0994bf3da this$0;

    Audioplayer_LookupResultListener(Audioplayer_1591126404_c0994bf3da audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onResult(LookupResult lookupresult)
    {
        this$0.showTrackInfo(item, lookupresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 store the stream in lastBadHtml; all other codes are ignored.
        if (i == -3 || i == -1)
        {
            this$0.lastBadHtml = item.uri;
        }
    }
}
