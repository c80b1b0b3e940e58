/*
 * Plays a Playlist's tracks one at a time with a MediaPlayer and reports what happens through
 * local broadcasts. Started commands (PLAY, PAUSE, STOP, NEXT, PREVIOUS) go through
 * onStartCommand, while bound clients get the instance through a LocalBinder and call the getters,
 * seekTo and the mode setters directly. play releases any old player, picks the source (an asset
 * under the playlist's folder, a cached download, or the URI itself) and prepares asynchronously;
 * onPrepared starts playback and the position ticker, and onCompletion moves on through
 * Playlist.next. Every state change passes through setState, which mirrors it into the playlist
 * and broadcasts it. The static instance lets playlist managers hand freshly loaded lists to the
 * running service on the main thread.
 */
package com.ixlerel.dev538025.app769247;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays a playlist's tracks with the platform MediaPlayer: bundled assets (under the playlist's
 * folder), files, remote files and live streams. It is started with the PLAY, PAUSE, STOP,
 * PREVIOUS and NEXT actions, bound for the rest, and reports its state, position, now-playing
 * text, track changes and errors as local broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Preparing lasts from prepareAsync to onPrepared; only Playing and Paused count as prepared,
     * so position and duration read -1 in the other two states.
     */
    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    private static final String PREFIX = "com.ixlerel.dev538025.app769247.";
    private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    private static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    private static final String EXTRA_STATE = PREFIX + "extra.STATE";
    private static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    private static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    private static final int NOTIFICATION_ID = 1;
    private static final int POSITION_INTERVAL_MILLIS = 1000;

    /** The running service, for the playlist managers' hand-overs. */
    private static volatile AudioService instance;

    /** Where the next prepared track starts, in milliseconds, when a resume is requested. */
    public int startPosition;

    /**
     * The list being played; replaced through setPlaylist by bound clients or by adopt when a
     * fresh copy arrives.
     */
    private Playlist playlist;
    private MediaPlayer player;
    /**
     * Volatile, so bound clients reading from other threads see the latest value written by
     * setState.
     */
    private volatile PlaybackState state = PlaybackState.Stopped;
    /**
     * Set by a bound client before a play starts; onPrepared consumes and clears it, and only then
     * seeks to startPosition.
     */
    private boolean resumeRequested;
    /** A PLAY for a list that the service doesn't hold waits here for that list to load. */
    private String pendingPlaylistId;
    private int pendingIndex = -1;
    private Handler handler;
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // The ticker reschedules itself only while Playing, so a pause, stop or failure ends
            // it at its next run; resume and onPrepared post it again.
            if (state == PlaybackState.Playing) {
                broadcast(new Intent(PREFIX + "broadcast.POSITION_CHANGED")
                        .putExtra(EXTRA_SEEK_POSITION, getCurrentPosition()));
                handler.postDelayed(this, POSITION_INTERVAL_MILLIS);
            }
        }
    };

    /**
     * A playlist manager loaded a fresh copy of a list. If the service holds the same list, it
     * takes the new one, keeping the track it is on; if a PLAY waits for that list, it plays.
     */
    public static void onPlaylistLoaded(final Playlist loaded) {
        // The static is read once so the null check and the post use the same service even if
        // onDestroy clears the field meanwhile.
        final AudioService service = instance;
        if (service != null && loaded != null) {
            // Posting moves the hand-over onto the main looper, the thread the start commands and
            // the player's callbacks also run on.
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    service.adopt(loaded);
                }
            });
        }
    }

    /**
     * A playlist manager expanded a list into its tracks. The service takes the expanded list as
     * it takes a loaded one.
     */
    public static void onPlaylistExpanded(final Playlist expanded) {
        onPlaylistLoaded(expanded);
    }

    private void adopt(Playlist loaded) {
        // A waiting PLAY wins: the list is taken by id alone and its track started. Otherwise a
        // list that isSamePlaylist the held one replaces it, with the current index moved to where
        // the current track sits in the new copy (-1 when there was no current track); any other
        // list is ignored.
        if (pendingPlaylistId != null && pendingPlaylistId.equals(loaded.id)) {
            pendingPlaylistId = null;
            setPlaylist(loaded);
            play(pendingIndex);
        } else if (loaded.isSamePlaylist(playlist)) {
            AudioItem current = playlist.getCurrentItem();
            loaded.setCurrentIndex(current == null ? -1 : loaded.indexOf(current));
            setPlaylist(loaded);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Main-looper handler for the position ticker and the playlist hand-overs.
        handler = new Handler(Looper.getMainLooper());
        // instance is published only after handler exists, because onPlaylistLoaded posts through
        // it.
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Cleared first so that no further hand-over is posted to a service being destroyed.
        instance = null;
        releasePlayer();
        handler.removeCallbacks(positionUpdater);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent falls through every branch and only returns START_NOT_STICKY.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            // When the PendingIntent has been cancelled, the wait is dropped again and nothing
            // plays.
            if (playlistId != null && loadIntent != null
                    && (playlist == null || !playlistId.equals(playlist.id))) {
                // Sent by the cache once a download is done: the list is loaded again from its
                // file, and the track plays when it arrives (onPlaylistLoaded).
                pendingPlaylistId = playlistId;
                pendingIndex = index;
                try {
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    pendingPlaylistId = null;
                }
            } else if (state == PlaybackState.Paused && playlist != null
                    && (index == -1 || playlist.isCurrentIndex(index))) {
                // Paused with no index, or with the paused track's index, means the track goes on
                // from where it stopped instead of restarting.
                resume();
            } else {
                // Otherwise start fresh: no index means the list's current track, or the first
                // when current is below 0 (-1 becomes 0); with no list, play(-1) just sets
                // Stopped.
                play(index == -1 && playlist != null ? Math.max(playlist.getCurrentIndex(), 0) : index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            // When Playlist.next returns false, the current playback is left as it is.
            if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) {
                play(playlist.getCurrentIndex());
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.size() > 0) {
                // Whatever previous leaves as the current track is restarted from its beginning.
                playlist.previous();
                play(playlist.getCurrentIndex());
            }
        }
        return START_NOT_STICKY;
    }

    /** Starts the track at index of the current playlist from its beginning. */
    private void play(int index) {
        // The old player is released first, so the service holds at most one MediaPlayer at a
        // time.
        releasePlayer();
        if (playlist == null || !playlist.isValidIndex(index)) {
            setState(PlaybackState.Stopped);
            return;
        }
        // The index is recorded before preparing, so getCurrentItem already names the new track
        // during Preparing.
        playlist.setCurrentIndex(index);
        AudioItem item = playlist.getItem(index);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // The asset is looked up under the playlist's folder; its offset and length select
                // it within the file that holds it, and the descriptor may be closed once
                // setDataSource has returned.
                AssetFileDescriptor fd = getAssets().openFd(playlist.folder + "/" + item.uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                // a track downloaded into the screens' cache plays from its file
                AudioCacheMap cache = AudioCacheService.getCacheMap("audio_cache.dat");
                // hasCachedFile doesn't check that the file still exists, so the isFile test below
                // falls back to the track's own URI for an empty path or a deleted download.
                String path = cache != null && cache.hasCachedFile(item.uri) ? cache.getItemPath(item.uri) : "";
                player.setDataSource(new File(path).isFile() ? path : item.uri);
            }
            // setState must come first: getNowPlayingText gives the no-track text while Stopped,
            // so the broadcast and notification below need Preparing to show the title.
            setState(PlaybackState.Preparing);
            broadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED"));
            broadcast(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED")
                    .putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
            // The foreground notification is rebuilt for each track so it carries that track's
            // title.
            showNotification();
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Any failure opening or setting the source ends in fail, which stops playback and
            // reports the track's title in the ERROR broadcast.
            fail(getString(R.string.audio_error_playing, item.title));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A requested resume seeks only to a positive startPosition; the flag is cleared on every
        // prepare, so it applies to one track only.
        if (resumeRequested && startPosition > 0) {
            mp.seekTo(startPosition);
        }
        resumeRequested = false;
        mp.start();
        setState(PlaybackState.Playing);
        handler.post(positionUpdater);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At a track's end, Playlist.next with TRACK_ENDED decides whether another track follows;
        // if none does, playback stops and the notification goes.
        if (playlist != null && playlist.next(Playlist.AdvanceReason.TRACK_ENDED)) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AudioItem item = getCurrentItem();
        fail(getString(R.string.audio_error_playing, item == null ? "" : item.title));
        // Returning true marks the error as handled, so MediaPlayer doesn't go on to call
        // onCompletion.
        return true;
    }

    private void fail(String message) {
        releasePlayer();
        setState(PlaybackState.Stopped);
        broadcast(new Intent(PREFIX + "broadcast.ERROR").putExtra(EXTRA_ERROR_MESSAGE, message));
        // Unlike stop, fail doesn't broadcast an empty now-playing text.
        stopForeground(true);
    }

    private void pause() {
        // Only a playing track can pause; in Preparing or Stopped the call does nothing.
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void resume() {
        // Expects a paused player; onStartCommand checks for Paused before calling this.
        player.start();
        setState(PlaybackState.Playing);
        handler.post(positionUpdater);
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
        // stop sends an empty text, not the no-track string that getNowPlayingText gives.
        broadcast(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED")
                .putExtra(EXTRA_NOW_PLAYING_TEXT, ""));
        stopForeground(true);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            // The playlist's copy of the state is what the list adapter reads to offer pause, stop
            // and reset.
            playlist.playbackState = newState;
        }
        // STATE_CHANGED carries the enum name, which receivers can turn back with
        // PlaybackState.valueOf.
        broadcast(new Intent(PREFIX + "broadcast.STATE_CHANGED")
                .putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, 0));
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** Keeps the service in the foreground, with a tap back to the screen that owns the list. */
    private void showNotification() {
        // From Android O a notification needs a channel; creating one that already exists changes
        // nothing, so it is done on every call.
        String channel = getString(R.string.audio_manager_notification_channel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_LOW));
        }
        // playlist.id serves as the class name of the screen to open, so it must name an activity
        // in this app; SINGLE_TOP reuses that screen when it is already on top.
        Intent screen = new Intent().setClassName(this, playlist.id)
                .putExtra("fromNotification", true)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, channel)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getNowPlayingText())
                .setContentIntent(PendingIntent.getActivity(this, 0, screen, 0))
                .build());
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void setResumeRequested(boolean resumeRequested) {
        this.resumeRequested = resumeRequested;
    }

    public AudioItem getCurrentItem() {
        Playlist list = playlist;
        return list == null ? null : list.getCurrentItem();
    }

    /** The current track's title, or the no-track text when there is none. */
    public String getNowPlayingText() {
        // While Stopped the no-track text is given even if the list still has a current item.
        AudioItem item = state == PlaybackState.Stopped ? null : getCurrentItem();
        return item == null ? getString(R.string.no_track) : item.title;
    }

    /** The position in the current track in milliseconds, -1 when no track is prepared. */
    public int getCurrentPosition() {
        // isPrepared guards the player call; in Preparing or Stopped -1 is returned without
        // touching the player.
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    /** The length of the current track in milliseconds, -1 when unknown. */
    public int getDuration() {
        return isPrepared() ? player.getDuration() : -1;
    }

    public void seekTo(int position) {
        // A seek before the track is prepared is dropped, not queued; startPosition with
        // setResumeRequested starts a track elsewhere.
        if (isPrepared()) {
            player.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** Whether a track is prepared: playing or paused. */
    public boolean isPrepared() {
        return player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused);
    }

    /** Whether the current track comes from a server. */
    public boolean isStreaming() {
        AudioItem item = getCurrentItem();
        // Live streams count as streaming as well as remote files.
        return item != null && item.isRemote();
    }

    public PlaybackState getState() {
        return state;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        Playlist list = playlist;
        // Without a list, SEQUENTIAL and OFF are reported.
        return list == null ? Playlist.ShuffleMode.SEQUENTIAL : list.shuffleMode;
    }

    public Playlist.RepeatMode getRepeatMode() {
        Playlist list = playlist;
        return list == null ? Playlist.RepeatMode.OFF : list.repeatMode;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        // With no list the mode is dropped, not kept for the next list.
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    /**
     * The action strings let clients build start intents that reach the matching onStartCommand
     * branches.
     */
    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
