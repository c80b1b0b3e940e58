package com.ixlerel.dev538025.app769247;

final class LookupResultListener
  implements MetadataFetchTask.ResultListener
{
  final AudioplayerActivity activity;
  final AudioItem item;
  
  LookupResultListener(AudioplayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onLookupResult(LookupResult result)
  {
    activity.handleLookupResult(item, result);
  }
  
  @Override
  public final void onLookupMessage(String message, int code)
  {
    // Only codes -3 and -1 keep the message; all other codes are dropped.
    if ((code == -3) || (code == -1)) {
      activity.lookupErrorMessage = message;
    }
  }
}
