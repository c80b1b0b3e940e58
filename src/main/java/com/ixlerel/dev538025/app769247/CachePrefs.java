/*
 * Static checks of external storage state, with no instances. Queued downloads are allowed exactly
 * when storage is mounted for writing, and the state is read fresh on every call.
 */
package com.ixlerel.dev538025.app769247;

import android.os.Environment;

/**
 * When the audio cache may keep and fetch files. Cached tracks live on external storage, so
 * both depend on that storage being mounted for writing.
 */
public final class CachePrefs {

    private CachePrefs() {
    }

    /** Only MEDIA_MOUNTED counts, so storage mounted read-only is unavailable. */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether a track left QUEUED may be downloaded; the app has no setting that stops it. */
    public static boolean isQueueDownloadAllowed() {
        return isStorageAvailable();
    }
}
