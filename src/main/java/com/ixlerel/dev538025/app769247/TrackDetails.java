/*
 * Plain holder for three tag strings, which stay null until set.
 */
package com.ixlerel.dev538025.app769247;

/**
 * What a track's own tags tell of it, for the track-info dialog.
 */
public class TrackDetails {
    public String artist;
    public String album;
    public String year;
}
