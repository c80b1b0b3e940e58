/*
 * The stored names mean that renaming or removing a constant leaves earlier stored values matching
 * none.
 */
package com.ixlerel.dev538025.app769247;

/**
 * What a playlist manager is doing or last did. The names are stored in preferences.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
