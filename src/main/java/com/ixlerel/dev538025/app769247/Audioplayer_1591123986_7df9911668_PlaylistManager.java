/*
 * Runs playlist loading, expanding and saving as queued background jobs and reports each outcome
 * as an in-process broadcast. Each job records its progress in a status that lives both in a field
 * and in shared preferences, so other components can poll it through getStatus and the is*
 * helpers. A loaded or expanded playlist is kept in a static slot before its broadcast goes out,
 * and a later save intent writes whatever that slot holds. A cancel intent is handled on the main
 * thread as soon as it arrives, while the other jobs are still running on the worker thread.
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

public class Audioplayer_1591123986_7df9911668_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.ixlerel.dev538025.app769247.Audioplayer_1591123986_7df9911668.PlaylistManager.";
    private static final String BROADCAST_PREFIX = "broadcast.";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.";

    /**
     * Intent actions are built on ACTION_PREFIX, which getPrefix exposes, so callers can form
     * matching action strings.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Broadcast actions combine ACTION_PREFIX and BROADCAST_PREFIX, so they never equal any of the
     * request actions above.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + BROADCAST_PREFIX + "PLAYLIST_SAVED";

    private static final String BROADCAST_ERROR = ACTION_PREFIX + BROADCAST_PREFIX + "ERROR";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * The max age is put in as 0, so loadPlaylist skips its staleness check; an intent built
     * without this extra gets the 24-hour default in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1591123986_7df9911668_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE, 0L);
        return i;
    }

    /**
     * Static, so it is shared by every service instance and by callers of getLoadedPlaylist,
     * across intents.
     */
    private static Playlist currentPlaylist;
    /**
     * Shared-preferences file that holds the single STATUS entry written by storeStatus and read
     * by getStatus.
     */
    private static final String STATUS_PREFS_NAME = "com.ixlerel.dev538025.app769247.Audioplayer_1591123986_7df9911668.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
     * cancel them on the main thread.
     */
    private volatile Playlist.PlaylistStorage storage;
    private volatile Playlist.PlaylistBuilder builder;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a cancel intent and never reset, so every later load or expand handled by this
     * service instance ends as cancelled.
     */
    private volatile boolean cancelled;

    public Audioplayer_1591123986_7df9911668_PlaylistManager() {
        super("Audioplayer_1591123986_7df9911668_PlaylistManager");
    }

    /**
     * Returns null whenever no playlist was read, and the reason is left in status. On
     * cancellation or a storage error the status stays as the caller set it. The clock is read
     * before load, so the time spent loading is not counted in the age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        storage = new Playlist.PlaylistStorage();
        if(null == storage) {
            return playlist;
        }
        try {
            long now = System.currentTimeMillis();
            storage.load(this, filename);
            if(storage.isCancelled()) {
                return playlist;
            }
            if(storage.hasError()) {
                return playlist;
            }
            // Worked example: with maxAgeMillis 86,400,000 (24 hours) and a timestamp 90,000,000
            // ms old, the age exceeds the limit and the result is STALE. A timestamp in the future
            // gives a negative age, which is also treated as stale.
            long age = now - storage.timestamp;
            if(maxAgeMillis > 0L) {
                // Abfrage nach Veraltetsein ist gewünscht
                if(age < 0 || age > maxAgeMillis) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
            }
            playlist = storage.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is notified before this method returns, which is earlier than the
            // loaded broadcast the caller sends.
            AudioService.onPlaylistLoaded(playlist);
        } catch(FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);

        } catch(IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Reads the value that setStatus persisted, so it works from any component without a service
     * instance. A missing file or key gives UNKNOWN, and a stored name that is not an enum
     * constant makes valueOf throw.
     */
    static PlaylistStatus getStatus(ContextWrapper base) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = base.getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);
        if(null != prefs && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getLoadedPlaylist() {
        return currentPlaylist;
    }

    static void setPendingPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper base) {
        PlaylistStatus status = getStatus(base);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper base) {
        PlaylistStatus status = getStatus(base);
        // EXPANDING counts as both loading and saving, because an expand can end by saving the
        // result.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper base) {
        PlaylistStatus status = getStatus(base);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A storage still reading or writing is marked cancelled, unless the current job is a
        // save, which is left to finish.
        if(status != PlaylistStatus.SAVING && null != storage && (storage.isReading() || storage.isWriting())) {
            storage.state = Playlist.PlaylistStorage.ReadyState.CANCELLED;
        }
        if(null != builder && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time, so no two load, expand or
        // save jobs here overlap.
        if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The 24-hour default applies only when the extra is absent; createLoadIntent always
            // supplies 0.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE, 24 * 60 * 60 * 1000);
            if(null == filename || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // Cancellation is checked after the load returns, and it takes precedence over both
            // the loaded and the not-loaded broadcast.
            if(cancelled || (null != storage && storage.isCancelled()) || (null != builder && builder.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendError(filename, null);
                return;
            }
            if(null != playlist) {
                sendPlaylistLoaded(playlist, filename);
            } else {
                // The not-loaded broadcast carries the status, so receivers can tell STALE,
                // NOT_FOUND and ERROR_LOADING apart.
                sendPlaylistNotLoaded(filename);
            }
            return;
        }
        if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion only works on the playlist already held in the static slot, so a
            // successful load or expand must come first.
            Playlist inputPlaylist = getLoadedPlaylist();
            if(inputPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, null);
                return;
            }
            final String inputPlaylistId = inputPlaylist.id;

            // Resource ids default to 0 when an extra is missing, and they are passed straight to
            // getStringArray.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Only an empty filename turns off saving. A null filename still reads the flag, and
            // savePlaylist then rejects it with ERROR_SAVING.
            boolean isSaveAfterExpanding = !"".equals(filename) ?
                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

            Playlist outputPlaylist = null;
            if(cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendError(null, inputPlaylist.id);
                return;
            } else {
                if(null != inputPlaylist) {
                    final Resources res = getResources();
                    if(null != res) {
                        builder = new Playlist.PlaylistBuilder(inputPlaylist.id, inputPlaylist.title);
                        if(null != builder) {
                            final String [] files = res.getStringArray(filesResId);
                            final String [] titles = res.getStringArray(titlesResId);
                            final String [] descriptions = res.getStringArray( descriptionsResId);
                            final String [] trackTypes = res.getStringArray(trackTypesResId);

                            // Metadata is copied from the input playlist, while the tracks come
                            // entirely from the four resource arrays.
                            builder.creator = inputPlaylist.creator;
                            builder.category = inputPlaylist.category;
                            builder.description = inputPlaylist.description;
                            builder.artworkUrl = inputPlaylist.artworkUrl;

                            outputPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
            }

            // The builder can be cancelled from the main thread while build runs, so this check
            // comes before the result is used.
            if(null != builder && builder.isCancelled()) {
                // Builder-Cancel
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendError(null, inputPlaylistId);
                return;
            }
            if(null != outputPlaylist) {
                setStatus(PlaylistStatus.EXPANDED);
                // The expanded playlist reaches AudioService and, through sendPlaylistExpanded,
                // the static slot before any save, so the save writes the expanded version.
                AudioService.onPlaylistExpanded(outputPlaylist);
                sendPlaylistExpanded(outputPlaylist);
                if(isSaveAfterExpanding) {
                    savePlaylist(outputPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, inputPlaylistId);
            }
            return;
        }
        if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever playlist the static slot holds, which is the most recent one loaded,
            // expanded or set with setPendingPlaylist.
            savePlaylist(getLoadedPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            return;
        }
        if (ACTION_CANCEL.equals(action)) {
            // Abbruch wird in onStartCommand behandelt
        }
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty filename, or a missing playlist, fails with ERROR_SAVING and an error
        // broadcast carrying the filename when one exists.
        boolean canSave = (null != filename && !"".equals(filename) && null != playlist);
        if(!canSave) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
            return;
        }
        // Set again because the expand path arrives here with status EXPANDED, and onDestroy uses
        // SAVING to leave the storage uncancelled.
        setStatus(PlaylistStatus.SAVING);
        storage = new Playlist.PlaylistStorage(playlist);
        if(null == storage) {
            return;
        }
        try {
            storage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            sendPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
        }
    }

    /**
     * Updates the field for broadcasts from this instance and the preferences entry for other
     * components that call getStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(STATUS_KEY, status);
    }

    private void sendPlaylistLoaded(Playlist playlist, String filename) {
        if(null == playlist) return;
        final Intent bi = new Intent();
        bi.setAction(BROADCAST_PLAYLIST_LOADED);
        bi.addCategory(android.content.Intent.CATEGORY_DEFAULT);

        // Assigned before the broadcast, so receivers that call getLoadedPlaylist see this
        // playlist.
        currentPlaylist = playlist;

        bi.putExtra(EXTRA_FILENAME, filename);
        bi.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(bi);
    }

    private void sendPlaylistNotLoaded(String filename) {
        final Intent bi = new Intent();
        bi.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        bi.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        bi.putExtra(EXTRA_STATUS, status.name());
        bi.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bi);
    }

    private void sendPlaylistExpanded(Playlist playlist) {
        if(null == playlist) return;
        final Intent bi = new Intent();
        bi.setAction(BROADCAST_PLAYLIST_EXPANDED);
        bi.addCategory(android.content.Intent.CATEGORY_DEFAULT);

        // The static slot is overwritten, so the previously loaded playlist is replaced by the
        // expanded one for later expand and save intents.
        currentPlaylist = playlist;

        bi.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(bi);
    }

    private void sendPlaylistSaved(String filename) {
        final Intent bi = new Intent();
        bi.setAction(BROADCAST_PLAYLIST_SAVED);
        bi.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        bi.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bi);
    }

    /**
     * The current status is always attached; the filename and playlist id are attached only when
     * they are non-null, so receivers must allow them to be missing.
     */
    private void sendError(String filename, String playlistId) {
        final Intent bi = new Intent();
        bi.setAction(BROADCAST_ERROR);
        bi.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        bi.putExtra(EXTRA_STATUS, status.name());
        if(null != filename) {
            bi.putExtra(EXTRA_FILENAME, filename);
        }
        if(null != playlistId) {
            bi.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(bi);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);
        if(null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if(null != editor) {
                editor.putString(key, status.name());
                // commit writes synchronously, so getStatus called from elsewhere right
                // afterwards sees the new value.
                editor.commit();
            }
        }
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        if(i != null) {
            final String action = i.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if(null != storage) {
                    storage.state = Playlist.PlaylistStorage.ReadyState.CANCELLED;
                }
                if(null != builder) {
                    builder.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(i, flags, startId);
    }

    /**
     * Returns the action prefix, so other classes can match the full action strings without
     * duplicating them.
     */
    public static String getPrefix () {
        return ACTION_PREFIX;
    }
}
