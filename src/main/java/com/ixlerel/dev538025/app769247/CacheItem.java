/*
 * Plain mutable record of one cached track: paths, size, completion flag and CacheState, with NONE
 * as the starting state.
 */
package com.ixlerel.dev538025.app769247;

/**
 * One entry of an AudioCacheMap: the local copy of a track and what is happening to it.
 */
public class CacheItem {

    /** What the cache and the player are doing with a track; stored and broadcast by name. */
    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    /**
     * empty() returns this one shared instance, so a caller that changed its fields would change
     * them for every caller.
     */
    private static final CacheItem EMPTY = new CacheItem();

    /** True once the local file holds the whole track. */
    public boolean complete;
    /** Where the local file is, "" before one is chosen. */
    public String filePath = "";
    /** Where the file is written while it downloads. */
    public String tempPath = "";
    public int size;
    public CacheState state = CacheState.NONE;

    /** The item of a track the cache doesn't know: no file and state NONE. */
    public static CacheItem empty() {
        return EMPTY;
    }
}
