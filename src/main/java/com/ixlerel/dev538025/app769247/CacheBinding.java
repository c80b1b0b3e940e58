/*
 * Callbacks keyed by track uri that let a screen record a cache item's size, state and completion;
 * setItemSizeAndStatus sets size and state in one call.
 */
package com.ixlerel.dev538025.app769247;

/**
 * What a screen may change in the audio cache of the tracks it shows.
 */
public interface CacheBinding {

    /** Told of every status set on a cache item. */
    interface StatusListener {
        void onStatusChanged(String uri, CacheItem.CacheState status);
    }

    void setItemSize(String uri, int size);

    void setItemSizeAndStatus(String uri, int size, CacheItem.CacheState status);

    void setItemStatus(String uri, CacheItem.CacheState status);

    void setItemComplete(String uri, boolean completed);
}
