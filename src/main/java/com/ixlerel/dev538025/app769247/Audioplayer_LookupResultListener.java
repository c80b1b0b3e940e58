/*
 * MetadataFetchTask listener bound to one AudioItem. Results go to the activity's showTrackInfo,
 * and errors only update lastBadHtml, so a failure shows nothing to the user from here.
 */
package com.ixlerel.dev538025.app769247;

/**
 * Passes metadata results for one item back to the Audioplayer_1591126404_c0994bf3da.
 */
final class Audioplayer_LookupResultListener implements MetadataFetchTask.ResultListener {
    final AudioItem item;
    final Audioplayer_1591126404_c0994bf3da activity;

    Audioplayer_LookupResultListener(Audioplayer_1591126404_c0994bf3da activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LookupResult result)
    {
        // The result is passed on as received, with no null or empty check here.
        activity.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only ERROR_HTTP and ERROR_BAD_HTML store the stream in lastBadHtml; all other codes are
        // ignored.
        if (code == MetadataFetchTask.ERROR_HTTP || code == MetadataFetchTask.ERROR_BAD_HTML)
        {
            activity.lastBadHtml = item.uri;
        }
    }
}
