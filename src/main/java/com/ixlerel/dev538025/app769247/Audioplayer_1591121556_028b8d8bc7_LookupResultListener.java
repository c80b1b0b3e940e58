/*
 * Forwards a metadata lookup result for one AudioItem to the activity's showTrackInfo. An
 * ERROR_HTTP or ERROR_BAD_HTML failure stores that item's uri in the activity's lastBadHtml field.
 * Both callbacks use the activity and item fixed at construction.
 */
package com.ixlerel.dev538025.app769247;

/**
 * Track lookup callback: a result is shown, and some errors mark the stream as bad.
 */
final class Audioplayer_1591121556_028b8d8bc7_LookupResultListener implements MetadataFetchTask.ResultListener{
	final Audioplayer_1591126404_c0994bf3da activity;
	final AudioItem item;
	
	Audioplayer_1591121556_028b8d8bc7_LookupResultListener(Audioplayer_1591126404_c0994bf3da activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onResult(LookupResult result) {
		activity.showTrackInfo(item, result);
	}
	@Override
	public final void onError(String errorHtml, int responseCode) {
		// Only ERROR_HTTP and ERROR_BAD_HTML keep the stream as bad; other error codes are ignored.
		if (responseCode == MetadataFetchTask.ERROR_HTTP || responseCode == MetadataFetchTask.ERROR_BAD_HTML)
		{
			activity.lastBadHtml = item.uri;
		}
	}
}
