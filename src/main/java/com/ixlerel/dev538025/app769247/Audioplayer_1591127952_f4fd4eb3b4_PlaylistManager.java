/*
 * Runs playlist work in a background service. LOAD reads a saved playlist file and checks its age,
 * EXPAND rebuilds the held playlist with tracks from four string-array resources, and SAVE writes
 * the held playlist to a file. Each step records its progress as a PlaylistStatus, both in a field
 * and in private shared preferences, so static helpers such as getStatus() and isLoading() can be
 * called from other components without a service instance. Results go out as local broadcasts
 * carrying the file name, playlist id or status name. A CANCEL intent is caught on the main thread
 * in onStartCommand(), which flags the loader and builder that the worker thread checks.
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

/**
 * As an IntentService, queued intents are handled one after another on a single worker thread, so
 * LOAD, EXPAND and SAVE never overlap within one instance; the volatile fields below are shared
 * between that thread and the main thread.
 */
public class Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager extends IntentService {
    /**
     * Replaced by each load and save, and kept afterwards; onStartCommand() and onDestroy() read
     * it on the main thread to mark it CANCELLED.
     */
    private volatile Playlist.PlaylistStorage loader;
    /**
     * Static, so the playlist outlives each service instance. EXPAND and SAVE act on whatever
     * LOAD, EXPAND or setPendingPlaylist() stored here last.
     */
    private static Playlist loadedPlaylist;

    /**
     * Set by EXPAND and kept afterwards, so a later LOAD in the same instance still checks whether
     * this builder was cancelled.
     */
    private volatile Playlist.PlaylistBuilder expander;

    /**
     * Mirrors the last value passed to setStatus(); broadcastError() and the PLAYLIST_NOT_LOADED
     * broadcast send its name as the reason.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true in this class, so once a CANCEL arrives, every later intent handled by
     * this instance sees it.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate(), which runs before any intent is handled, so every broadcast helper
     * can use it.
     */
    private LocalBroadcastManager broadcaster;

    public Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager() {
        super(Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.class.getSimpleName());
    }

    /**
     * Action and broadcast names in this class begin with this string, while extra keys use a
     * shorter package-only prefix.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.";
    }

    /**
     * Builds an explicit intent aimed at this service. Because it always supplies an age of 0, a
     * LOAD started this way never reports STALE.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent intent = new Intent("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME", playlistFilename);

        // An age of 0 turns off the staleness check in loadPlaylist()
        final long maxAgeMillisecs = 0L;

        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        return intent;
    }

    /**
     * Returns null on cancel, loader error, stale timestamp, missing file or read failure. Status
     * becomes STALE, NOT_FOUND or ERROR_LOADING for the last three and FRESH on success. On cancel
     * or hasError() it is left as the caller's LOADING.
     */
    private Playlist loadPlaylist(String playlistFilename, long expirationMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistStorage();
        if (loader == null) {
            return playlist;
        }

        try {
            long timeBeforeKnowingDate = System.currentTimeMillis();

            loader.load(this, playlistFilename);
            if (loader.isCancelled() || loader.hasError()) {
                return playlist;
            }

            // The age is measured from a time taken before load(). A negative age means the saved
            // time is in the future, and that also counts as stale. For example, with the default
            // of 86,400,000 ms, a file saved 25 hours ago gives an age of 90,000,000 ms, which is
            // STALE.
            long age = timeBeforeKnowingDate - loader.timestamp;
            if (expirationMillisecs > 0L &&
                    (age < 0L || age > expirationMillisecs)) {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }

            // The file is read only after the timestamp check passes, so a stale file is never
            // turned into a playlist.
            playlist = loader.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);

        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);

        }

        return playlist;
    }

    /**
     * Updates the field first, so a broadcastError() made right after this call reports the new
     * status name.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Reads the persisted value, not an instance field, so any component with a context can ask.
     * EXPANDING counts as loading too.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return currentStatus == PlaylistStatus.LOADING ||
                currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet under the STATUS key.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
                "com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * Uses commit(), which writes synchronously, so a getStatus() call made right after this
     * method returns sees the new value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Tells local receivers that the named file was written; sent only after SAVED has been
     * stored.
     */
    private void broadcastPlaylistSaved(String playlistFilename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME", playlistFilename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * A null playlist or a null or empty name ends with ERROR_SAVING and an ERROR broadcast before
     * any storage object is made. Otherwise the status goes SAVING and then SAVED or ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Held in loader, so a CANCEL arriving during the write can still reach it.
        loader = new Playlist.PlaylistStorage(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, playlistFilename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(playlistFilename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Forces the loader's state to CANCELLED only while it is reading or writing and the status is
     * not SAVING. A pending or running builder is cancelled as well.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isReading() || loader.isWriting())) {
            loader.state = Playlist.PlaylistStorage.ReadyState.CANCELLED;
        }

        if (expander != null && (expander.isPending() ||
                expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread as each intent arrives, before the intent is queued. This lets
     * CANCEL take effect while the worker is still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.action.CANCEL"
                    .equals(intent.getAction())) {
                // The worker thread checks this flag after a load and before building an expanded
                // playlist.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistStorage.ReadyState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // CANCEL is still passed on and queued, and it reaches onHandleIntent(), which does
        // nothing more for it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the worker thread and dispatches on the action string; an unknown action does
     * nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // BEGIN Action LOAD
        final String action = intent.getAction();

        if ("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.action.LOAD"
                .equals(action)) {
            // Set first, so isLoading() answers true while the file is read.
            setStatus(PlaylistStatus.LOADING);

            final String playlistFilename = intent.getStringExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME");
            // Falls back to 86,400,000 ms (24 hours) when the extra is absent. createLoadIntent()
            // always supplies 0.
            final long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    1000L * 60L * 60L * 24L);

            if (playlistFilename == null || "".equals(playlistFilename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(playlistFilename, null);
                return;
            }

            Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillisecs);

            // Checked after loading, since a CANCEL may arrive during the read. An expander left
            // over from an earlier EXPAND in this instance also counts.
            if (cancelled || (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(playlistFilename, null);
                return;
            }

            if (playlist != null) {
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before sending, so receivers that call getLoadedPlaylist() on the
                    // broadcast see this playlist.
                    loadedPlaylist = playlist;
                    broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME", playlistFilename);
                    broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }

                return;
            } else {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status name tells receivers why: STALE, NOT_FOUND or ERROR_LOADING from
                // loadPlaylist(), or LOADING when the loader reported an error.
                broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.STATUS", status.name());
                broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME", playlistFilename);

                broadcaster.sendBroadcast(broadcastIntent);
            }
        } // END Action LOAD

        // BEGIN Action EXPAND
        else if ("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.action.EXPAND"
                .equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist;

            // Taken from the static field, which LOAD, a previous EXPAND or setPendingPlaylist()
            // must have filled; when it is empty, the ERROR broadcast carries no file name or id.
            Playlist oldPlaylist = loadedPlaylist;
            if (oldPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String playlistId = oldPlaylist.id;

            // All four ids default to 0, so callers must pass all four string-array resource ids
            // for getStringArray() to find them.
            final int filesResId = intent.getIntExtra(
                    "com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesResId = intent.getIntExtra(
                    "com.ixlerel.dev538025.app769247.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsResId = intent.getIntExtra(
                    "com.ixlerel.dev538025.app769247.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResId = intent.getIntExtra(
                    "com.ixlerel.dev538025.app769247.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

            String saveFilename = intent.getStringExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME");
            // An empty name turns saving off. A missing name still reads the flag, and a requested
            // save then ends in ERROR_SAVING inside savePlaylist().
            boolean saveAfterExpanding = "".equals(saveFilename)
                    ? false : intent.getBooleanExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            if (cancelled) {
                playlist = null;
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, oldPlaylist.id);
                return;
            } else if (oldPlaylist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // The new builder keeps the old id and title, so receivers can match the
                    // expanded playlist by the same PLAYLIST_ID.
                    expander = new Playlist.PlaylistBuilder(oldPlaylist.id, oldPlaylist.title);
                    if (expander != null) {
                        String[] arrFiles = resources.getStringArray(filesResId);
                        String[] arrTitles = resources.getStringArray(titlesResId);
                        String[] arrDescriptions = resources.getStringArray(descriptionsResId);
                        String[] arrTrackTypes = resources.getStringArray(trackTypesResId);

                        // These metadata fields are copied across so the rebuilt playlist differs
                        // from the old one only in its tracks.
                        expander.description = oldPlaylist.description;
                        expander.artworkUrl = oldPlaylist.artworkUrl;
                        expander.creator = oldPlaylist.creator;
                        expander.category = oldPlaylist.category;

                        playlist = expander.addTracks(arrFiles, arrTitles,
                                arrDescriptions, arrTrackTypes).build();

                    } else {
                        playlist = null;
                    }
                } else {
                    playlist = null;
                }
            } else {
                playlist = null;
            }

            // A CANCEL during addTracks() or build() shows up here, and the result is then dropped
            // even when one was built.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaces the held playlist before the broadcast, so a following SAVE or
                    // getLoadedPlaylist() gets the expanded version.
                    loadedPlaylist = playlist;
                    broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }

                // Saving uses the expanded playlist and may move the status from EXPANDED to
                // SAVING and then SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, saveFilename);
                }

            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }

        } // END Action EXPAND

        // BEGIN Action SAVE
        else if ("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.action.SAVE"
                .equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            String playlistFilename = intent.getStringExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME");
            // Saves whatever the static field holds at this moment, so the result depends on which
            // LOAD, EXPAND or setPendingPlaylist() ran last.
            savePlaylist(loadedPlaylist, playlistFilename);

        } // END Action SAVE

        // BEGIN Action CANCEL
        else if ("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.action.CANCEL"
                .equals(action)) {

            // Cancelling is done via onStartCommand()

        } // END Action CANCEL
    }

    /**
     * Reports the current status field as the reason, so callers set the status before calling.
     * Filename and id extras are added only when non-null.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.STATUS", status.name());

        if (playlistFilename != null) {
            broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME", playlistFilename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Lets a caller place a playlist for a later EXPAND or SAVE without a LOAD. Because the field
     * is static, it is visible to the next service instance.
     */
    static void setPendingPlaylist(Playlist playlist) {
        Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Reads the persisted status, like isLoading().
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Answers true during SAVING and also during EXPANDING, since an EXPAND may end with a save.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return currentStatus == PlaylistStatus.SAVING ||
                currentStatus == PlaylistStatus.EXPANDING;
    }
}
