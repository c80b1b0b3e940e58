/*
 * Metadata lookup listener for the Audioplayer_1591125593_24e845cbea activity, bound to one
 * AudioItem. A result goes, together with the item, to showTrackInfo. An error with code
 * ERROR_HTTP or ERROR_BAD_HTML stores the item's uri in the activity's lastBadHtml, so that field
 * holds the uri from the most recent failure of those two kinds.
 */
package com.ixlerel.dev538025.app769247;

    /**
     * Receives the metadata lookup result for item and passes successful results to the activity.
     */
    final class Audioplayer_1591125593_24e845cbea_LookupResultListener implements MetadataFetchTask.ResultListener
    {

        @Override
        public final void onResult(LookupResult result)
        {
            activity.showTrackInfo(item, result);
        }

        @Override
        public final void onError(String error, int errCode)
        {
            // Only ERROR_HTTP and ERROR_BAD_HTML store the stream in lastBadHtml. Any other
            // failure is dropped.
            if(MetadataFetchTask.ERROR_HTTP == errCode || MetadataFetchTask.ERROR_BAD_HTML == errCode)
            {
                activity.lastBadHtml = item.uri;
            }
        }

        /**
         * Declared after the methods, but set once in the constructor and read by both callbacks.
         */
        final Audioplayer_1591125593_24e845cbea activity;
        final AudioItem item;

        Audioplayer_1591125593_24e845cbea_LookupResultListener(Audioplayer_1591125593_24e845cbea activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }
    }
