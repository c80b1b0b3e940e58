/*
 * Base for the track-info lookups. A subclass fetches in doInBackground, sets errorText and
 * errorCode on failure, and returns a LookupResult; onPostExecute then reports to the
 * MetadataFetchTask.ResultListener. readTags and release are static helpers for lookups that read
 * a MediaMetadataRetriever.
 */
package com.ixlerel.dev538025.app769247;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * A track-info lookup run off the main thread. The listener hears of the outcome on the main
 * thread, and not at all once the task is cancelled: first of an error, if there was one, then
 * always of the result.
 */
public abstract class BackgroundTask<Params> extends AsyncTask<Params, Void, LookupResult> {

    private final MetadataFetchTask.ResultListener listener;
    /** Set by doInBackground when the lookup failed: what the server answered, and why. */
    protected String errorText;
    protected int errorCode;

    protected BackgroundTask(MetadataFetchTask.ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(LookupResult result) {
        // An errorCode of 0 means no error, so failures need nonzero codes. onResult follows
        // either way, so one lookup can give both onError and onResult.
        if (errorCode != 0) {
            listener.onError(errorText, errorCode);
        }
        listener.onResult(result);
    }

    /**
     * The source's own tags: the song title reads "title (artist, album, year)", leaving out
     * empty parts. A source with none of these tags gives the empty result.
     */
    static LookupResult readTags(MediaMetadataRetriever retriever) {
        LookupResult result = new LookupResult();
        try {
            StringBuilder details = new StringBuilder();
            // Artist, album and year are joined in this order, skipping blank ones: artist "A", a
            // blank album and year "1999" give "A, 1999".
            int[] keys = {MediaMetadataRetriever.METADATA_KEY_ARTIST,
                    MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR};
            for (int key : keys) {
                String value = retriever.extractMetadata(key);
                if (value != null && value.trim().length() > 0) {
                    details.append(details.length() > 0 ? ", " : "").append(value.trim());
                }
            }
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            title = title == null ? "" : title.trim();
            if (details.length() > 0) {
                // With title "T" and details "A, 1999" the song title is "T (A, 1999)"; with no
                // title it is just "A, 1999".
                title = title.length() > 0 ? title + " (" + details + ")" : details.toString();
            }
            if (title.length() == 0) {
                return LookupResult.empty();
            }
            result.songTitle = title;
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (bitrate != null) {
                // Integer division by 1000, so a bitrate of 128000 becomes 128 and 999 becomes 0.
                result.bitrate = Integer.parseInt(bitrate.trim()) / 1000;
            }
        } catch (NumberFormatException e) {
            // The bitrate stays 0.
        }
        return result;
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException | RuntimeException e) {
            // Nothing more to free.
        }
    }
}
