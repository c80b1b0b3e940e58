/*
 * MetadataFetchTask listener bound to one AudioItem. A result goes to the activity's showTrackInfo
 * together with that item, and an error never reaches the screen from here; at most it records the
 * item's uri.
 */
package com.ixlerel.dev538025.app769247;

/**
 * Forwards a lookup result to the activity for display, and marks the stream of failed responses.
 */
final class Audioplayer_1591129110_e206312caf_LookupResultListener implements MetadataFetchTask.ResultListener {
    final Audioplayer_1591126404_c0994bf3da activity;
    Audioplayer_1591129110_e206312caf_LookupResultListener (Audioplayer_1591126404_c0994bf3da activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    /**
     * Declared after the constructor but assigned there, like activity; both are final and set
     * once.
     */
    final AudioItem item;

    @Override
    public final void onResult(LookupResult result)
    {
        activity.showTrackInfo(item, result);
    }

    @Override
    public final void onError(final String html, int code)
    {
        // Only ERROR_HTTP and ERROR_BAD_HTML store the stream in lastBadHtml; other codes keep the
        // earlier value.
        if(code == MetadataFetchTask.ERROR_HTTP || code == MetadataFetchTask.ERROR_BAD_HTML)
        {
            activity.lastBadHtml = item.uri;
        }
    }
}
