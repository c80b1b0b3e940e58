package com.ixlerel.dev538025.app769247;

import android.content.Context;

/**
 * The podcast playing settings. Episodes are streamed, the only way the app plays them.
 */
public final class PodcastPreferences {

    private PodcastPreferences() {
    }

    public static PlayerType getPlayerType(Context context) {
        // Ignores the context and always returns STREAM; there is no stored setting to read or
        // change.
        return PlayerType.STREAM;
    }
}
