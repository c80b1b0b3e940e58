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
    // Only codes -3 and -1 keep the stream as bad; all other codes are dropped.
    if ((code == -3) || (code == -1)) {
      activity.lastBadHtml = item.uri;
    }
  }
}
