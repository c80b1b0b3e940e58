/*
 * Metadata lookup callback bound to one activity and AudioItem. A successful LookupResult is
 * passed with the item to the activity's showTrackInfo. An HTTP or bad-HTML error writes the
 * item's uri to the activity's lastBadHtml, overwriting any earlier value. onError never reads the
 * message text.
 */
package com.ixlerel.dev538025.app769247;

/**
 * Lookup listener bound to one AudioItem. It hands the result, together with that item, to the
 * activity.
 */
final class Audioplayer_1591123986_7df9911668_LookupResultListener implements MetadataFetchTask.ResultListener {
	final Audioplayer_1591126404_c0994bf3da activity;
	final AudioItem item;
	
	Audioplayer_1591123986_7df9911668_LookupResultListener(final Audioplayer_1591126404_c0994bf3da activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(final LookupResult result) {

		activity.showTrackInfo(item, result);
	}

	@Override
	public final void onError(final String errorMessage, final int errorCode) {

		// Only ERROR_HTTP and ERROR_BAD_HTML store the stream in lastBadHtml. Other errors are dropped.
		if (errorCode == MetadataFetchTask.ERROR_HTTP || errorCode == MetadataFetchTask.ERROR_BAD_HTML) {
			activity.lastBadHtml = item.uri;
		}
	}
}
