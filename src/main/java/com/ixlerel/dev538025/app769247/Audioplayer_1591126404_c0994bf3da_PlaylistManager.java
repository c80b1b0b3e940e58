/*
 * Background service that runs playlist jobs one at a time on the IntentService worker thread.
 * LOAD reads a stored playlist and checks its age. EXPAND rebuilds the shared playlist from
 * string-array resources and can then save it, and SAVE writes the shared playlist to a file. The
 * static currentPlaylist is the hand-off point between jobs and callers, and a successful LOAD or
 * EXPAND replaces it before broadcasting. Each step records a PlaylistStatus both in a field and
 * in SharedPreferences, so the static queries can answer from any ContextWrapper, and outcomes go
 * out as local broadcasts.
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

public class Audioplayer_1591126404_c0994bf3da_PlaylistManager
  extends IntentService
{
  /**
   * Shared by all instances and callers. It is replaced only after a successful load or expand, so
   * a failed job leaves the previous playlist in place.
   */
  private static Playlist currentPlaylist = null;
  /**
   * Mirror of the last value given to setStatus. It is volatile because onDestroy reads it on the
   * main thread while onHandleIntent writes it on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by onStartCommand on CANCEL. Once set, a later LOAD with a filename ends in
   * CANCELLED_LOADING, and an EXPAND with a current playlist ends in CANCELLED_EXPANDING.
   */
  private volatile boolean cancelled;
  /**
   * Kept in a field rather than a local so onStartCommand and onDestroy can cancel the build in
   * progress. It also survives into later jobs, where the LOAD cancellation check still reads it.
   */
  private volatile Playlist.PlaylistBuilder builder;
  /**
   * Assigned in onCreate; every broadcast below depends on it being set.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * Replaced by each load or save, so a cancel from the main thread reaches whichever storage is
   * active.
   */
  private volatile Playlist.PlaylistStorage storage;
  
  public Audioplayer_1591126404_c0994bf3da_PlaylistManager()
  {
    super("Audioplayer_1591126404_c0994bf3da_PlaylistManager");
  }
  
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.action.LOAD", null, context, Audioplayer_1591126404_c0994bf3da_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME", filename);
    // A max age of 0 turns off the age check in loadPlaylist. Without this extra, onHandleIntent
    // falls back to 86400000 ms (24 h).
    intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * On success, status goes SAVING then SAVED and PLAYLIST_SAVED is broadcast with the filename.
   * Every other outcome ends in ERROR_SAVING, and the error broadcast's STATUS extra reads the
   * value just set.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    // A null playlist or a null or empty filename skips saving and ends in ERROR_SAVING with an
    // error broadcast. An IOException also falls through to that error path.
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      storage = new Playlist.PlaylistStorage(playlist);
      if (storage == null) {
        return;
      }
      try
      {
        storage.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  /**
   * Reads the value persisted by putStatus, so it works from any ContextWrapper of the app, not
   * just this service. It returns UNKNOWN before any job has stored a status.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
    // The stored value is always an enum name() written by putStatus. Enum.valueOf throws on any
    // other string.
    SharedPreferences preferences = wrapper.getSharedPreferences("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      return PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return defaultStatus;
  }
  
  /**
   * EXPANDING makes isLoading and isSaving return true as well, so callers treat an expansion as
   * both.
   */
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * Replaces the shared playlist directly, with no status change or broadcast; a later EXPAND or
   * SAVE works on whatever was set here.
   */
  static void setPendingPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * Returns null when the file is missing, cannot be read, is stale, or the storage reports
   * cancelled or failed. In the cancelled or failed case the status is left at the LOADING value
   * set by the caller.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    storage = new Playlist.PlaylistStorage();
    Playlist playlist = null;
    if (storage != null)
    {
      PlaylistStatus failureStatus;
      try
      {
        // The clock is read before loading, so the age is measured from when the request started.
        // Example: timestamp 1000, now 5000, max 3000 gives age 4000, which is STALE.
        long now = System.currentTimeMillis();
        storage.load(this, filename);
        if ((!storage.isCancelled()) && (!storage.hasError()))
        {
          long age = now - storage.timestamp;
          // A positive maximum age rejects files that are too old or dated in the future.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = storage.readPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // Only a fresh playlist is handed to AudioService; a stale one is dropped before this
          // point.
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        failureStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        failureStatus = PlaylistStatus.ERROR_LOADING;
      }
      // Both exceptions leave playlist null, so a job that was not cancelled broadcasts
      // PLAYLIST_NOT_LOADED with NOT_FOUND or ERROR_LOADING.
      setStatus(failureStatus);
    }
    return playlist;
  }
  
  /**
   * The action and broadcast strings in this class begin with this prefix. The extra keys use a
   * shorter one and do not match it.
   */
  public static String getPrefix()
  {
    return "com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.";
  }
  
  /**
   * The in-memory field feeds the STATUS extra of broadcasts, and the preference feeds the static
   * queries. commit() writes synchronously, so a reader sees the new status before any broadcast
   * that follows.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    putStatus("STATUS", status);
  }
  
  /**
   * Stores the enum name so getStatus can restore it with valueOf.
   */
  private void putStatus(String key, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }
  
  private void broadcastSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * STATUS carries the current field, so callers set the status first. Filename and playlist id
   * are added only when they are non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getLoadedPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * EXPANDING counts as loading as well.
   */
  static boolean isLoading(ContextWrapper wrapper)
  {
    PlaylistStatus currentStatus = getStatus(wrapper);
    return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper wrapper)
  {
    PlaylistStatus currentStatus = getStatus(wrapper);
    return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Broadcasts are sent only from onHandleIntent, which runs after onCreate, so the manager is
    // always set by then.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A running save is not interrupted on destroy; only pending or running loads are marked
    // cancelled.
    if ((status != PlaylistStatus.SAVING) && (storage != null) && ((storage.isReading()) || (storage.isWriting()))) {
      // Marks storage cancelled so the load's isCancelled check sees it; a save in progress is
      // left to finish.
      storage.state = Playlist.PlaylistStorage.ReadyState.CANCELLED;
    }
    if ((builder != null) && ((builder.isPending()) || (builder.isRunning()))) {
      // Only a builder that is still pending or running is cancelled.
      builder.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.action.LOAD".equals(action))
      {
        // Persisted before the filename is checked, so isLoading reports true briefly even for a
        // request that then fails on an empty name.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME");
        long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename != null) && (!"".equals(filename)))
        {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // Cancellation from onStartCommand can arrive during the load, so it is checked after
          // loadPlaylist returns. It takes precedence over any playlist that was produced.
          if ((!cancelled) && ((storage == null) || (!storage.isCancelled())) && ((builder == null) || (!builder.isCancelled())))
          {
            if (playlist != null)
            {
              Intent loadedIntent = new Intent();
              loadedIntent.setAction("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.broadcast.PLAYLIST_LOADED");
              loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Set before the broadcast so receivers that call getLoadedPlaylist() see the new
              // playlist.
              currentPlaylist = playlist;
              loadedIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME", filename);
              loadedIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              broadcastManager.sendBroadcast(loadedIntent);
              return;
            }
            // Covers NOT_FOUND, STALE and ERROR_LOADING. The STATUS extra tells receivers which
            // one occurred.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            notLoadedIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.STATUS", status.name());
            notLoadedIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME", filename);
            broadcastManager.sendBroadcast(notLoadedIntent);
            return;
          }
          // Reached when cancelled was set, the storage was cancelled, or a builder left over from
          // an earlier EXPAND reports cancelled. Any playlist this load produced is discarded and
          // currentPlaylist is unchanged.
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        // A missing or empty filename: no load is tried.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      if ("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion starts from the shared playlist, so a LOAD or setPendingPlaylist must have
        // stored one first. Otherwise the job ends in ERROR_EXPANDING with no ids.
        Playlist source = currentPlaylist;
        if (source != null)
        {
          String playlistId = source.id;
          boolean saveAfterExpanding = false;
          // Each extra must name a string-array resource. A missing extra yields 0, which is not a
          // valid resource id, so getStringArray would throw.
          int filesResId = intent.getIntExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME");
          // A null filename still enables saving here; savePlaylist then reports ERROR_SAVING.
          if ((!"".equals(filename)) && (intent.getBooleanExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
            saveAfterExpanding = true;
          }
          Playlist playlist;
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, source.id);
            playlist = null;
            return;
          }
          else
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // Stored in the field before building, so a CANCEL that arrives during addTracks or
              // build can reach it.
              builder = new Playlist.PlaylistBuilder(source.id, source.title);
              if (builder != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                Playlist.PlaylistBuilder currentBuilder = builder;
                // The source's metadata is copied, so only the tracks differ from the source
                // playlist.
                currentBuilder.description = source.description;
                currentBuilder.artworkUrl = source.artworkUrl;
                currentBuilder.creator = source.creator;
                currentBuilder.link = source.link;
                playlist = currentBuilder.addTracks(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                playlist = null;
              }
            }
            else
            {
              playlist = null;
            }
          }
          // A builder cancelled during build() wins over its result, so a partly built playlist is
          // never published.
          if ((builder != null) && (builder.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (playlist != null)
          {
            // The status becomes EXPANDED and AudioService is told before currentPlaylist changes.
            // The broadcast is sent after the assignment, so its receivers see the new playlist.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(playlist);
            Intent expandedIntent = new Intent();
            expandedIntent.setAction("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            expandedIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(expandedIntent);
            if (saveAfterExpanding)
            {
              // The status then moves through SAVING to SAVED or ERROR_SAVING, so EXPANDED does
              // not stay stored when saving was requested.
              savePlaylist(playlist, filename);
              return;
            }
          }
          else
          {
            // Building produced no playlist, for example because getResources returned null.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        // No playlist was stored, so there is nothing to expand and both ids are omitted.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.action.SAVE".equals(action))
      {
        // Saves whatever currentPlaylist holds; when nothing has been loaded, savePlaylist ends in
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME"));
        return;
      }
      if ("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.action.CANCEL".equals(action))
      {
        // Cancelling is handled in onStartCommand.
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // onStartCommand runs on the main thread before the intent is queued, so CANCEL can stop a job
    // already running in onHandleIntent. The flag is never reset on this instance.
    if ((intent != null) && ("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      // Read by onHandleIntent after loadPlaylist returns and before an expansion starts.
      cancelled = true;
      if (storage != null) {
        // A load in progress sees this through isCancelled, and onHandleIntent then reports
        // CANCELLED_LOADING.
        storage.state = Playlist.PlaylistStorage.ReadyState.CANCELLED;
      }
      if (builder != null) {
        builder.cancel();
      }
      stopSelf();
    }
    // CANCEL is still queued here, and onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }
}
