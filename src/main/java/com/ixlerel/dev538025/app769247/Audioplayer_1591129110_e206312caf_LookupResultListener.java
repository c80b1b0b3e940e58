package com.ixlerel.dev538025.app769247;

/**
 * Forwards a lookup result to the activity for display, and marks the stream of failed responses.
 */
final class Audioplayer_1591129110_e206312caf_LookupResultListener implements MetadataFetchTask.ResultListener {
    final Audioplayer_1591126404_c0994bf3da outer;
    Audioplayer_1591129110_e206312caf_LookupResultListener (Audioplayer_1591126404_c0994bf3da activity, AudioItem that_item)
    {
        this.outer = activity;
        this.item = that_item;
    }
    final AudioItem item;

    @Override
    public final void onResult(LookupResult result)
    {
        this.outer.showTrackInfo(item, result);
    }

    @Override
    public final void onError(final String html, int status_code)
    {
        // Only codes -3 and -1 store the stream in lastBadHtml; other codes keep the earlier value.
        if(status_code == -3 || status_code == -1)
        {
            this.outer.lastBadHtml = item.uri;
        }
    }
}
