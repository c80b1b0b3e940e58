package com.ixlerel.dev538025.app769247;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays a playlist's tracks in the background.
 */
public class AudioService extends Service {

    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    /** The running service, for the playlist managers' hand-overs. */
    private static volatile AudioService instance;

    private Playlist playlist;

    /**
     * A playlist manager loaded a fresh copy of a list. If the service holds the same list, it
     * takes the new one, keeping the track it is on.
     */
    public static void onPlaylistLoaded(Playlist loaded) {
        AudioService service = instance;
        if (service != null && loaded != null) {
            service.adopt(loaded);
        }
    }

    /**
     * A playlist manager expanded a list into its tracks. A service that holds the unexpanded
     * list and is not playing lets it go, so the next hand-over brings the expanded one.
     */
    public static void onPlaylistExpanded(Playlist source) {
        AudioService service = instance;
        if (service != null && source != null) {
            service.release(source);
        }
    }

    private synchronized void adopt(Playlist loaded) {
        if (loaded.isSamePlaylist(playlist)) {
            AudioItem current = playlist.getCurrentItem();
            loaded.setCurrentIndex(current == null ? -1 : loaded.indexOf(current));
            playlist = loaded;
        }
    }

    private synchronized void release(Playlist source) {
        if (source.isSamePlaylist(playlist) && playlist.getCurrentIndex() == -1) {
            playlist = null;
        }
    }

    public synchronized Playlist getPlaylist() {
        return playlist;
    }

    public synchronized void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<AudioService>(this);
    }
}
