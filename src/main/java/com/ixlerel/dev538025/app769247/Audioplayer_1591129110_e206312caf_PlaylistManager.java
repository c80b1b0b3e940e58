/*
 * Runs playlist work on the IntentService worker thread: each queued intent either loads a stored
 * playlist by filename, expands the loaded playlist with tracks from string-array resources, or
 * saves it. A cancel intent is acted on at once from onStartCommand, before it is queued. Results
 * go out as process-local broadcasts carrying the filename, playlist id and status name. The
 * latest loaded or expanded playlist sits in a static field, so an expand or save request works on
 * whatever an earlier load left there. Every status change is also written to private shared
 * preferences, so the static query methods can read it without a service instance.
 */
package com.ixlerel.dev538025.app769247;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1591129110_e206312caf_PlaylistManager extends IntentService {
    private static final String ACTION_BROADCAST_ERROR = "com.ixlerel.dev538025.app769247.Audioplayer_1591129110_e206312caf.PlaylistManager.broadcast.ERROR";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev538025.app769247.Audioplayer_1591129110_e206312caf.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev538025.app769247.Audioplayer_1591129110_e206312caf.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev538025.app769247.Audioplayer_1591129110_e206312caf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev538025.app769247.Audioplayer_1591129110_e206312caf.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_CANCEL = "com.ixlerel.dev538025.app769247.Audioplayer_1591129110_e206312caf.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.ixlerel.dev538025.app769247.Audioplayer_1591129110_e206312caf.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.ixlerel.dev538025.app769247.Audioplayer_1591129110_e206312caf.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev538025.app769247.Audioplayer_1591129110_e206312caf.PlaylistManager.action.SAVE";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PLAYLIST_MGR_PREF_NAME = "com.ixlerel.dev538025.app769247.Audioplayer_1591129110_e206312caf.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Shared by every instance and by callers of getLoadedPlaylist and setPendingPlaylist. EXPAND
     * and SAVE read it, and a successful LOAD or EXPAND replaces it.
     */
    private static Playlist loadedPlaylist = null;
    /**
     * Holds the storage object of the load or save in progress, so that onStartCommand and
     * onDestroy on the main thread can mark it cancelled while the worker thread uses it.
     */
    private volatile Playlist.PlaylistStorage storage;
    /**
     * Holds the builder of the expand in progress, so the main thread can cancel it while
     * addTracks and build run on the worker thread.
     */
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true, by a cancel intent, and never reset here. Once set, later LOAD and
     * EXPAND intents handled by the same instance report cancellation.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;

    public Audioplayer_1591129110_e206312caf_PlaylistManager() {
        super("Audioplayer_1591129110_e206312caf_PlaylistManager");
    }

    /**
     * Passes a max age of 0, which loadPlaylist treats as accepting a stored playlist of any age.
     * An intent that lacks this extra falls back to one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1591129110_e206312caf_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
        return intent;
    }

    /**
     * Common prefix of the action and broadcast-action strings above. The extra keys use a shorter
     * prefix without the class-name part, so they do not share it.
     */
    public static String getPrefix() {return "com.ixlerel.dev538025.app769247.Audioplayer_1591129110_e206312caf.PlaylistManager.";}


    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast this service sends goes through this process-local manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save that is running is left alone, while a read or write for a load is marked
        // cancelled. A builder that is running or waiting to run is cancelled as well.
        if (status != PlaylistStatus.SAVING
                && storage != null && (storage.isReading() || storage.isWriting())) {
            storage.state = Playlist.PlaylistStorage.ReadyState.CANCELLED;
        }
        if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isPending())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action, so nothing is done.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default is 24 * 60 * 60 * 1000 = 86,400,000 ms (one day). It applies only when
            // the extra is absent.
            long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
            // The status is set before broadcasting because broadcastError copies the current
            // status field into the intent.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            // Cancellation is checked after the load returns, because a cancel can arrive from the
            // main thread while storage is reading.
            Playlist playlist = loadPlaylist(filename, maxAgeMs);

            // If loading was cancelled meanwhile, exit...
            if (cancelled
                    || (storage != null && storage.isCancelled())
                    || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // The static field is updated before the broadcast is sent, so a receiver calling
            // getLoadedPlaylist already sees the new playlist.
            if (playlist != null) {
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    Audioplayer_1591129110_e206312caf_PlaylistManager.loadedPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
            } else {
                // The status sent is whatever loadPlaylist left, such as STALE or NOT_FOUND, or
                // still LOADING when storage reported an error without throwing.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                localBroadcastManager.sendBroadcast(broadcastIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Copied into a local so that a replacement of the static field during this run does
            // not change the source.
            final Playlist sourcePlaylist = loadedPlaylist;
            Playlist playlist = null;
            // If loading is done start expanding, otherwise error
            if (sourcePlaylist != null) {
                final String loadedPlaylistId = sourcePlaylist.id;
                // Resource ids that are missing default to 0.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving requires the flag and a filename that is not empty. A null filename
                // passes this test and is then rejected by savePlaylist with ERROR_SAVING.
                final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // If expanding was cancelled, report it
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                    return;
                } else {
                    if (sourcePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field rather than only in a local, so a cancel from
                            // the main thread can reach it during addTracks and build.
                            playlistBuilder = new Playlist.PlaylistBuilder(sourcePlaylist.id,
                                    sourcePlaylist.title);
                            if (playlistBuilder != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypeLabels = res.getStringArray(trackTypesResId);
                                Playlist.PlaylistBuilder builder = playlistBuilder;
                                // The expanded playlist keeps the source's shuffle, repeat, start
                                // position and playback mode.
                                builder.shuffleMode = sourcePlaylist.shuffleMode;
                                builder.repeatMode = sourcePlaylist.repeatMode;
                                builder.startPosition = sourcePlaylist.startPosition;
                                builder.playbackMode = sourcePlaylist.playbackMode;
                                playlist = builder.addTracks(files, titles,
                                        descriptions, trackTypeLabels)
                                        .build();
                            }
                        }
                    }
                }
                // If expanding was cancelled meanwhile exit...
                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedPlaylistId);
                    return;
                }
                // If expanding succeeded show status
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told first. After that the static field is replaced and the
                    // broadcast is sent.
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1591129110_e206312caf_PlaylistManager.loadedPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // Saving runs after the EXPANDED broadcast, so the status moves from EXPANDED
                    // to SAVING and then to SAVED or ERROR_SAVING.
                    if (save) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, loadedPlaylistId);
                }
            } else {
                // Nothing has been loaded to expand, so the error carries neither a filename nor a
                // playlist id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            // Saves whatever playlist is currently in the static field. A null playlist or a
            // missing filename ends in ERROR_SAVING.
            savePlaylist(loadedPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread before super queues the intent, so the flags change
            // while an earlier intent may still be running on the worker thread. The cancel intent
            // itself still reaches onHandleIntent, where it does nothing.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.state = Playlist.PlaylistStorage.ReadyState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when the stored one loaded without error or cancellation and is
     * fresh enough; otherwise it returns null with the reason left in status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMs) {
        Playlist playlist = null;
        storage = new Playlist.PlaylistStorage();
        if (storage != null) {
            try {
                // The time is taken before loading, so the time spent reading is not counted in
                // the age.
                final long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasError()) {
                    final long age = now - storage.timestamp;
                    // Example: with maxAgeMs 86,400,000 and a timestamp 90,000,000 ms before now,
                    // the age exceeds the limit, so the result is STALE and null. A timestamp in
                    // the future gives a negative age, which is also STALE unless maxAgeMs is 0 or
                    // less.
                    if (maxAgeMs <= 0 || (age >= 0 && age <= maxAgeMs)) {
                        playlist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so any component can ask without a running service. The stored
     * text must match a PlaylistStatus constant, since valueOf throws otherwise.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
                PLAYLIST_MGR_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(PREF_STATUS)) {
                final String statusText = sharedPreferences.getString(PREF_STATUS,
                        PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusText);
            }
        }
        return status;
    }

    /**
     * Keeps the in-memory field and the persisted copy in step. The in-memory field is what
     * broadcasts report.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setPendingPlaylist(Playlist p) {
        loadedPlaylist = p;
    }

    private void saveStatus(final String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(
                PLAYLIST_MGR_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor e = sharedPreferences.edit();
            if (e != null) {
                e.putString(key, status.name());
                // commit writes synchronously on the worker thread, so getStatus elsewhere sees
                // the new value once setStatus returns.
                e.commit();
            }
        }
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here, and isSaving also counts it as saving.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Replaces the storage field with one that wraps the playlist. With status SAVING, onDestroy
     * leaves this write alone, but a cancel intent still marks it cancelled.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            storage = new Playlist.PlaylistStorage(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void broadcastSaved(final String filename) {
        Intent i = new Intent();
        i.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(i);
    }

    /**
     * Sends the current status field, so callers must set the status before calling. The filename
     * and id are added only when they are not null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent i = new Intent();
        i.setAction(ACTION_BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(i);
    }
}
