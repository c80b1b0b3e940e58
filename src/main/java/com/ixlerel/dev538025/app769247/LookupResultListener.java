package com.ixlerel.dev538025.app769247;

final class LookupResultListener
  implements MetadataFetchTask.ResultListener
{
  final Audioplayer_1591126404_c0994bf3da activity;
  final AudioItem item;
  
  LookupResultListener(Audioplayer_1591126404_c0994bf3da activity, AudioItem item)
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
  public final void onError(String message, int code)
  {
    // Only ERROR_HTTP and ERROR_BAD_HTML keep the stream as bad; all other codes are dropped.
    if (code == MetadataFetchTask.ERROR_HTTP || code == MetadataFetchTask.ERROR_BAD_HTML) {
      activity.lastBadHtml = item.uri;
    }
  }
}
