package com.ixlerel.dev538025.app769247;

/**
 * Receives the outcome of a track info lookup for one item.
 */
final class Audioplayer_1591126404_c0994bf3da_LookupResultListener implements MetadataFetchTask.ResultListener
{
    final Audioplayer_1591126404_c0994bf3da this$0;
    final AudioItem val$item;

    Audioplayer_1591126404_c0994bf3da_LookupResultListener(Audioplayer_1591126404_c0994bf3da this$0,
    		AudioItem val$item)
    {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onResult(LookupResult result)
    {
		this.this$0.showTrackInfo(this.val$item, result);
    }

    @Override
    public final void onError(String html, int errorCode)
    {
		// Only error codes -3 and -1 keep the stream as bad. All other codes are dropped.
		if (errorCode == -3 || errorCode == -1) {
			this.this$0.lastBadHtml = this.val$item.uri;
		}
    }
}
