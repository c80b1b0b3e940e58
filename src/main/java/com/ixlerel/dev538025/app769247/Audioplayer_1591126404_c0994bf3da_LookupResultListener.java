/*
 * Passes a successful lookup result for the bound item to the activity's showTrackInfo. On an
 * ERROR_HTTP or ERROR_BAD_HTML failure it writes the item's uri to lastBadHtml, replacing any
 * earlier value. Other codes change nothing, and the html text passed to onError is never read.
 */
package com.ixlerel.dev538025.app769247;

/**
 * Receives the outcome of a track info lookup for one item.
 */
final class Audioplayer_1591126404_c0994bf3da_LookupResultListener implements MetadataFetchTask.ResultListener
{
    final Audioplayer_1591126404_c0994bf3da activity;
    final AudioItem item;

    Audioplayer_1591126404_c0994bf3da_LookupResultListener(Audioplayer_1591126404_c0994bf3da activity,
    		AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LookupResult result)
    {
		activity.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String html, int errorCode)
    {
		// Only ERROR_HTTP and ERROR_BAD_HTML keep the stream as bad. All other codes are dropped.
		if (errorCode == MetadataFetchTask.ERROR_HTTP || errorCode == MetadataFetchTask.ERROR_BAD_HTML) {
			activity.lastBadHtml = item.uri;
		}
    }
}
