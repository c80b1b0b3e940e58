/*
 * Loads a stored playlist, expands the shared current playlist with track lists read from
 * string-array resources, and saves playlists to a file, reporting each outcome through local
 * broadcasts. Requests arrive as intents, and onHandleIntent runs them one at a time on the worker
 * thread, dispatching by action. CANCEL is also seen earlier by onStartCommand on the main thread,
 * which flags the active storage and builder so work already in progress can notice. The resulting
 * playlist lives in a static field shared across requests, and each status change is committed to
 * private SharedPreferences so other components can read it through getStatus.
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

public class Audioplayer_1591121556_028b8d8bc7_PlaylistManager extends IntentService {

    // --- Service actions
    private static final String ACTION_PREFIX = "com.ixlerel.dev538025.app769247.Audioplayer_1591121556_028b8d8bc7.PlaylistManager.";

    /**
     * Broadcast actions share this prefix, but extra keys use the separate EXTRA_PREFIX below, so
     * the prefix cannot be used to build extra names.
     */
    public static String getPrefix() {
        return ACTION_PREFIX;
    }

    // Load playlist from a stored file
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    // Save playlist to a file
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    // Expand playlist into its full list of tracks
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    // Cancel any task that was issued - LOAD, EXPAND or SAVE
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // --- Local broadcast messages
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    // --- Service extra flags
    private static final String EXTRA_PREFIX = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.";

    /**
     * Resource ids of the string arrays that EXPAND reads. A missing extra reads as 0.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Read only by LOAD. Zero or less disables the staleness check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * Read only when FILENAME is not the empty string. A null filename still reads the flag, and
     * savePlaylist then reports ERROR_SAVING.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // --- The current Playlist, shared by all requests
    private static Playlist currentPlaylist;

    /**
     * In-memory copy of the last status. broadcastError and broadcastPlaylistNotLoaded send its
     * name, so callers set it before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Assigned in onCreate. Every result broadcast goes through it, so results reach only
     * receivers registered with LocalBroadcastManager in this app.
     */
    private LocalBroadcastManager broadcaster;

    // Loads and saves playlist files
    private volatile Playlist.PlaylistStorage storage;

    // Expands a playlist into its tracks
    private volatile Playlist.PlaylistBuilder expander;

    /**
     * Written by onStartCommand on the main thread and read by the worker thread. Nothing here
     * resets it, so once set it stays true for the life of this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Holds the playlist from the last successful load or expansion, or whatever
     * setPendingPlaylist staged. EXPAND and SAVE read it instead of an intent extra.
     */
    static Playlist getLoadedPlaylist() {
        return currentPlaylist;
    }

    static void setPendingPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Audioplayer_1591121556_028b8d8bc7_PlaylistManager() {
        super("Audioplayer_1591121556_028b8d8bc7_PlaylistManager");
    }

    /**
     * Persists under the key "STATUS", the same key getStatus reads, so in-process and persisted
     * status move together.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1591121556_028b8d8bc7_PlaylistManager.class);

        // Add extra data
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero makes loadPlaylist skip the age check, so a LOAD built here never reports STALE.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Load a playlist from the given file.
     * Returns null if the file is missing, could not be read, was cancelled or is older than the max age.
     *
     * @param filename Name of the stored file.
     * @param max_age_milliseconds Maximum age of the stored file; 0 or less never expires.
     */
    private Playlist loadPlaylist(String filename, long max_age_milliseconds) {
        // Kept in a field rather than a local so onStartCommand and onDestroy can mark this
        // storage cancelled while load runs.
        storage = new Playlist.PlaylistStorage();
        Playlist playlist = null;
        if (null == storage) {
            return playlist;
        }

        long timestamp = 0;
        long now = System.currentTimeMillis();
        PlaylistStatus failure;

        try {
            storage.load(this, filename);

            // A cancelled or failed read throws nothing here. Null is returned and the status
            // stays at the caller's LOADING.
            if (!storage.isCancelled() && !storage.hasError()) {
                // Example: with a max age of 86,400,000 ms and a file stored two days ago, now -
                // timestamp is 172,800,000, so the status becomes STALE. A timestamp in the future
                // gives a negative difference and counts as stale too.
                timestamp = storage.timestamp;

                // Has the Playlist been stored longer ago than allowed?
                if ( (max_age_milliseconds > 0) && ((now - timestamp < 0) || (now - timestamp > max_age_milliseconds)) ) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // If Playlist has been stored recently, return it...
                else { // its 'fresh'
                    // AudioService is told about the playlist here, before onHandleIntent
                    // broadcasts it.
                    playlist = storage.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            return playlist;
        } catch (FileNotFoundException e) {
            // FileNotFoundException is an IOException, so it must be caught first to be reported
            // as NOT_FOUND rather than ERROR_LOADING.
            failure = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            failure = PlaylistStatus.ERROR_LOADING;
        }

        // Both failure cases end here with null, and the caller's NOT_LOADED broadcast carries
        // this status.
        setStatus(failure);

        return playlist;
    }

    /**
     * Get the current status of the Playlist Service
     * Note: persisted status can sometimes lag actual status but your can call this from anywhere (including BroadcastReceivers)
     * @return the last persisted status, or UNKNOWN if none was stored
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Same preferences name and key that saveStatus writes. A status that was never saved
        // yields UNKNOWN.
        SharedPreferences settings = context.getSharedPreferences("com.ixlerel.dev538025.app769247.Audioplayer_1591121556_028b8d8bc7.PlaylistManager", MODE_PRIVATE);
        if (null != settings) {
            if (settings.contains("STATUS")) {
                status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        // EXPANDING counts as loading here, and isSaving counts it as saving too.
        return ( (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING) );
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return ( (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING) );
    }

    private void saveStatus(String status_key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences("com.ixlerel.dev538025.app769247.Audioplayer_1591121556_028b8d8bc7.PlaylistManager", MODE_PRIVATE);
        if (null != settings) {
            SharedPreferences.Editor editor = settings.edit();
            if (null != editor) {
                editor.putString(status_key, status.name());
                // commit writes synchronously on the worker thread, so the persisted status is in
                // place before the broadcast that follows it.
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();    // if you override onCreate(), make sure to call super().

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Handles LOAD, EXPAND and SAVE requests on the worker thread.
     *
     * @param intent The value passed to {@link
     *     android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (null == intent) { return; }

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);

            // The one-day default applies only when the extra is absent. createLoadIntent always
            // passes 0.
            long max_age_milliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L*3600L*1000L);

            // Load the stored Playlist unless it is older than the max age
            Playlist playlist = null;

            // A null filename is left off the error broadcast, since broadcastError adds only
            // non-null extras.
            if( (null == filename) || ("".equals(filename)) ) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);

            } else {
                playlist = loadPlaylist(filename, max_age_milliseconds);

                // This is checked before the playlist result, so a cancelled load reports
                // CANCELLED_LOADING even when a playlist was read. expander may still be the
                // builder from an earlier EXPAND in this instance, and its cancellation also marks
                // this load cancelled.
                if (cancelled || (null != storage && storage.isCancelled()) || (null != expander && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                } else if (null != playlist) {
                    // Playlist was loaded successfully, so broadcast a Local Event...
                    broadcastPlaylistLoaded(playlist, filename);

                } else {
                    // The broadcast status tells why: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
                    // when storage reported an error or cancellation without throwing.
                    broadcastPlaylistNotLoaded(filename);
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Expand the current Playlist with the track lists from resources
            Playlist playlist = getLoadedPlaylist();

            // EXPAND needs a playlist already in the shared field, from an earlier load, expansion
            // or setPendingPlaylist.
            if (null == playlist) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);

            } else {
                final String playlist_id = playlist.id;

                int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                boolean save_after_expanding = false;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (!"".equals(filename)) {
                    save_after_expanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }

                Playlist expanded = null;

                // The cancel flag is checked only once, before building. Cancellation during the
                // build is seen through expander.isCancelled below.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (null != playlist) {
                    Resources r = getResources();

                    if (null != r) {
                        expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);

                        if (null != expander) {
                            // Each id must name a string-array resource. The four arrays go to
                            // addTracks in this order.
                            String files_array[] = r.getStringArray(files_res_id);
                            String titles_array[] = r.getStringArray(titles_res_id);
                            String descriptions_array[] = r.getStringArray(descriptions_res_id);
                            String track_types_array[] = r.getStringArray(track_types_res_id);

                            // Id and title go through the constructor. The remaining metadata is
                            // copied so the expanded playlist keeps the source's creator,
                            // description, storage name and link.
                            expander.creator = playlist.creator;
                            expander.description = playlist.description;
                            expander.storageName = playlist.storageName;
                            expander.link = playlist.link;
                            expanded = expander.addTracks(files_array, titles_array, descriptions_array, track_types_array).build();
                        }
                    }
                }

                // A builder cancelled from onStartCommand or onDestroy during the build takes
                // precedence over any result it produced.
                if (null != expander && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist_id);

                } else if (null != expanded) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService hears of the playlist first. broadcastPlaylistExpanded then
                    // replaces the shared playlist, so a later SAVE writes the expanded version.
                    AudioService.onPlaylistExpanded(expanded);

                    // Expanded Playlist was created successfully, so broadcast a Local Event...
                    broadcastPlaylistExpanded(expanded);

                    // ...and maybe save it to storage, if requested
                    if (save_after_expanding) {
                        // The save runs inside the same request, so the status moves from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        savePlaylist(expanded, filename);
                    }
                } else {
                    // No Playlist was expanded
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlist_id);
                }
            }

        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            // SAVE writes whatever the shared field holds, possibly null, which savePlaylist
            // rejects with ERROR_SAVING.
            Playlist playlist = getLoadedPlaylist();

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);

        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand()
        }
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, fails before any storage is created.
        if ( (null == playlist) || (null == filename) ||
                ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // The wrapper is stored in the field, but onDestroy does not cancel it while the status is
        // SAVING, so an in-progress save runs to completion.
        storage = new Playlist.PlaylistStorage(playlist);
        if (null == storage) {
            return;
        }

        try {			// --- persist Playlist
            // SAVED is set only if save returns without throwing IOException.
            storage.save(this, filename);

            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Both extras are optional. Receivers learn the failure kind only from the status name, which
     * callers set before calling here.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent message = new Intent();
        message.setAction(BROADCAST_ERROR);
        message.addCategory(Intent.CATEGORY_DEFAULT);

        message.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            message.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlist_id) {
            message.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }

        broadcaster.sendBroadcast(message);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (null != playlist) {
            Intent message = new Intent();
            message.setAction(BROADCAST_PLAYLIST_LOADED);
            message.addCategory(Intent.CATEGORY_DEFAULT);

            // Update the shared reference before broadcasting
            setPendingPlaylist(playlist);
            message.putExtra(EXTRA_FILENAME, filename);
            message.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            // LocalBroadcastManager delivers to receivers on the main thread, so the shared
            // playlist must already be updated when they run.
            broadcaster.sendBroadcast(message);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent result = new Intent();
        result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        result.addCategory(Intent.CATEGORY_DEFAULT);

        // On this path the status names the reason the playlist was not loaded.
        result.putExtra(EXTRA_STATUS, status.name());
        result.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(result);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent message = new Intent();
        message.setAction(BROADCAST_PLAYLIST_SAVED);
        message.addCategory(Intent.CATEGORY_DEFAULT);

        message.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(message);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (null != playlist) {
            Intent message = new Intent();
            message.setAction(BROADCAST_PLAYLIST_EXPANDED);
            message.addCategory(Intent.CATEGORY_DEFAULT);

            // Update the shared reference before broadcasting
            setPendingPlaylist(playlist);
            message.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcaster.sendBroadcast(message);
        }
    }

    @Override
    public void onDestroy() {
        // Stop any loading or expanding that is still in progress
        if ( (status != PlaylistStatus.SAVING) && (null != storage) &&
                (storage.isReading() || storage.isWriting()) ) {
            // An in-progress read or write is flagged cancelled unless a save is under way.
            storage.state = Playlist.PlaylistStorage.ReadyState.CANCELLED;	// cancelled, so ignore
        }
        // A builder that has not started or is still running is cancelled so its result is
        // discarded.
        if ( (null != expander) && (expander.isPending() || expander.isRunning()) ) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // This runs on the main thread before the intent is queued, so it can flag work the
            // worker thread is already doing.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (null != storage) {
                    storage.state = Playlist.PlaylistStorage.ReadyState.CANCELLED;	// use this to cancel loading
                }
                if (null != expander) {
                    expander.cancel();					// use this to cancel expanding
                }
                // stopSelf leads to onDestroy, which checks the storage and builder again.
                stopSelf();
            }
        }
        // The superclass queues every intent, CANCEL included, which then reaches the empty branch
        // in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
