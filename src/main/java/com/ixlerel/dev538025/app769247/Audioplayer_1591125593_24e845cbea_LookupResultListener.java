package com.ixlerel.dev538025.app769247;

    /**
     * Receives the metadata lookup result for item and passes successful results to the activity.
     */
    final class Audioplayer_1591125593_24e845cbea_LookupResultListener implements MetadataFetchTask.ResultListener
    {

        @Override
        public final void onResult(LookupResult result)
        {
            this$0.showTrackInfo(item, result);
        }

        @Override
        public final void onError(String error, int errCode)
        {
            // Only error codes -3 and -1 store the stream in lastBadHtml. Any other
            // failure is dropped.
            if(-3 == errCode || -1 == errCode)
            {
                this$0.lastBadHtml = item.uri;
            }
        }

        final Audioplayer_1591125593_24e845cbea this$0;
        final AudioItem item;

        Audioplayer_1591125593_24e845cbea_LookupResultListener(Audioplayer_1591125593_24e845cbea audioplayer, AudioItem audioitem)
        {
            this$0 = audioplayer;
            item = audioitem;
        }
    }
