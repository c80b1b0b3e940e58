package com.ixlerel.dev538025.app769247;

/**
 * Lookup listener bound to one AudioItem. It hands the result, together with that item, to this$0.
 */
final class Audioplayer_1591123986_7df9911668_LookupResultListener implements com.ixlerel.dev538025.app769247.MetadataFetchTask.ResultListener {
	final com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da this$0;
	final com.ixlerel.dev538025.app769247.AudioItem val$item;
	
	Audioplayer_1591123986_7df9911668_LookupResultListener(final com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da this$0, final com.ixlerel.dev538025.app769247.AudioItem val$item) {
		super();
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onResult(final com.ixlerel.dev538025.app769247.LookupResult result) {

		this.this$0.showTrackInfo(this.val$item, result);
	}

	@Override
	public final void onError(final java.lang.String errorMessage, final int errorCode) {

		// Only codes -3 and -1 store the stream in lastBadHtml. Other errors are dropped.
		if ( (errorCode == -3) || (errorCode == -1)) {
			this.this$0.lastBadHtml = this.val$item.uri;
		}
	}
}
