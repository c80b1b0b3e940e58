package com.ixlerel.dev538025.app769247;

/**
 * Track lookup callback: a result is shown, and some errors mark the stream as bad.
 */
final class Audioplayer_1591121556_028b8d8bc7_LookupResultListener implements MetadataFetchTask.ResultListener{
	final Audioplayer_1591126404_c0994bf3da this$0;
	final AudioItem val$item;
	
	Audioplayer_1591121556_028b8d8bc7_LookupResultListener(Audioplayer_1591126404_c0994bf3da this$0, AudioItem val$item)
	{
		super();
		this.this$0 = this$0;
		this.val$item = val$item;
	}
	@Override
	public final void onResult(LookupResult result) {
		this$0.showTrackInfo(val$item, result);
	}
	@Override
	public final void onError(String errorHtml, int responseCode) {
		// Only codes -3 and -1 keep the stream as bad; other error codes are ignored.
		if (responseCode == -3 || responseCode == -1)
		{
			this$0.lastBadHtml = val$item.uri;
		}
	}
}
