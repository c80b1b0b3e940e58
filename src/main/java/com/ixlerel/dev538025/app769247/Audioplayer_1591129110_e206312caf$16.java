package com.ixlerel.dev538025.app769247;

/**
 * Forwards a lookup result to the activity for display, and keeps the body of failed responses.
 */
final class Audioplayer_1591129110_e206312caf$16 implements TrackLookup.ResultListener {
    final Audioplayer_1591129110_e206312caf outer;
    Audioplayer_1591129110_e206312caf$16 (Audioplayer_1591129110_e206312caf activity, AudioItem that_item)
    {
        this.outer = activity;
        this.item = that_item;
    }
    final AudioItem item;

    @Override
    public final void onResult(LookupResult result)
    {
        Audioplayer_1591129110_e206312caf.showTrackInfo(this.outer, item, result);
    }

    @Override
    public final void onResponse(final String html, int status_code)
    {
        // Only codes -3 and -1 store the body in lastBadHtml; other codes keep the earlier value.
        if(status_code == -3 || status_code == -1)
        {
            this.outer.lastBadHtml = html;
        }
    }
}
