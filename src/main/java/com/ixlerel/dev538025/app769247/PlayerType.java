/*
 * Only one way of playback exists, so playlists default to STREAM.
 */
package com.ixlerel.dev538025.app769247;

/**
 * How podcast episodes are played: streamed from their server.
 */
public enum PlayerType {
    STREAM
}
