/*
 * Runs playlist loading, saving and expansion one request at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. A load reads a stored playlist, can
 * reject it as too old, and keeps it in a static field that save and expand then work from. An
 * expand rebuilds that playlist with tracks from string-array resources, tells AudioService, and
 * can save the result. Every state change goes through setStatus, which also writes the status to
 * shared preferences, so the static is* queries can read it from any component. A cancel request
 * is handled on the main thread in onStartCommand, which flags and cancels the current storage or
 * builder work that the worker thread checks afterwards.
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
 * The action strings are private, so createLoadIntent is the only builder of requests in this
 * class.
 */
public class Audioplayer_1591125593_24e845cbea_PlaylistManager extends IntentService {

	// Actions
	private static final String ACTION_LOAD = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.action.SAVE";

	private static final String ACTION_EXPAND = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.action.EXPAND";

	private static final String ACTION_CANCEL = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.action.CANCEL";

	// Broadcasts
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.broadcast.ERROR";

	// Parameters
	public static final String EXTRA_FILENAME = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.STATUS";

	private static final String PREFS_NAME = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Shared by every instance and by static callers: a successful load or expand sets it,
	 * setPendingPlaylist sets it, and a save request writes it.
	 */
	private static Playlist loadedPlaylist;

	// Current playlist storage & builder operation
	private volatile Playlist.PlaylistStorage loader;
	/**
	 * Builder of the current expand, likewise cancelled from the main thread.
	 */
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Set only by a cancel request; load and expand check it after their work so they can report a
	 * cancelled outcome.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status given to setStatus; broadcasts read it, so their
	 * EXTRA_STATUS matches the step that just ran.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	/**
	 * The name is given to the IntentService worker thread.
	 */
	public Audioplayer_1591125593_24e845cbea_PlaylistManager() {
		super("Audioplayer_1591125593_24e845cbea_PlaylistManager");
	}

	/**
	 * Builds a load request with a maximum age of 0, which turns off the staleness check in
	 * loadPlaylist, so any stored playlist is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1591125593_24e845cbea_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the text that the ACTION_ and BROADCAST_ names begin with, which is also PREFS_NAME
	 * plus a dot; the EXTRA_ keys use a different prefix.
	 */
	public static String getPrefix() {
		return "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.";
	}

	/**
	 * Reads filename through a new storage object and returns the playlist, or null when the read
	 * was cancelled, had an error or found a stale file. now is taken before the read, so read
	 * time counts toward the age. Example: now 10000, stored timestamp 4000 and max 5000 give an
	 * age of 6000, over the limit, so the result is STALE and null. A timestamp later than now
	 * gives a negative age and is stale too. A max of 0 or less skips the check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Load the playlist from local storage
		Playlist playlist = null;
		loader = new Playlist.PlaylistStorage();
		if(loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if(!loader.isCancelled() && !loader.hasError()) {
					long age = now - loader.timestamp;
				    if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
					    setStatus(PlaylistStatus.STALE);
					    return playlist;
					}
				    playlist = loader.readPlaylist(this);
				    setStatus(PlaylistStatus.FRESH);
				    // AudioService hears about the new playlist before onHandleIntent sends the
				    // loaded broadcast.
				    AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Return the loaded playlist, or null if we couldn't load it
		return playlist;
	}

	/**
	 * Writes playlist to filename and reports SAVED with a saved broadcast. It reports
	 * ERROR_SAVING with an error broadcast when an argument is null or empty or when the write
	 * throws.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistStorage(playlist);
		if(loader == null)
		    return;
		else {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Updates the in-memory status and persists it; commit writes synchronously, so a getStatus
	 * call from another component sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_STATUS, status);
	}

	/**
	 * Sends an error broadcast that carries the current status name, so setStatus has to be called
	 * before this; filename and playlistId are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Reads the persisted status, so it works without a reference to the running service; returns
	 * UNKNOWN when nothing was ever stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null)
		{
		    SharedPreferences.Editor editor = prefs.edit();
		    if(editor != null)
		    {
		        editor.putString(key, value.name());
		        editor.commit();
		    }
		}
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Replaces the shared playlist directly, so a following save or expand request works on it
	 * without a load.
	 */
	static void setPendingPlaylist(Playlist playlist) {
		Audioplayer_1591125593_24e845cbea_PlaylistManager.loadedPlaylist = playlist;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcast manager is only created here, so every broadcast helper relies on onCreate
		// having run.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while the
	 * worker is still busy with an earlier request. The cancel intent is still passed to super and
	 * queued.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			if(ACTION_CANCEL.equals(intent.getAction())) {
				// The user wants to cancel whatever this service is doing
				cancelled = true;
				// Cancel the current load or expand, if there is one
				if(loader != null) {
				    loader.state = Playlist.PlaylistStorage.ReadyState.CANCELLED;
				}
				if(expander != null) {
				    expander.cancel();
				}
				// Stop the service so that if it is waiting to do something else it won't
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * While the status is SAVING the storage object is left alone, so a save in progress is not
	 * cut off; in any other status a reading or writing storage object is marked cancelled.
	 */
	@Override
	public void onDestroy() {
		// Cancel the current load, if there is one, as long as we're not saving at the moment
		if(status != PlaylistStatus.SAVING) {
			if(loader != null && (loader.isReading() || loader.isWriting())) {
			    loader.state = Playlist.PlaylistStorage.ReadyState.CANCELLED;
			}
		}
		// Cancel the current expand, if there is one
		if (expander != null && (expander.isPending() || expander.isRunning())) {
		    expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs each queued request in turn on the worker thread; the action chooses between load, save
	 * and expand.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// Load
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Load the playlist from local storage
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A request without this extra gets a limit of 86400000 ms, while createLoadIntent
				// always sends 0.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				Playlist playlist = null;
				if(filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked after the read, so a cancel that arrives mid-load is reported as
					// CANCELLED_LOADING even if a playlist came back.
					if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
				} else {
					// A null or empty filename fails at once without touching storage.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				if(playlist != null) {
					if(playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The new playlist becomes the shared one before the broadcast, so
						// receivers that call getLoadedPlaylist get it.
						loadedPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
			        }
				} else {
					// Reached for stale, missing or unreadable files; EXTRA_STATUS tells which
					// case, for example STALE or NOT_FOUND.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			}
			// Save
			else if (ACTION_SAVE.equals(action)) {
				// The save writes whatever playlist is shared at this moment; if that is null,
				// savePlaylist sets ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(loadedPlaylist, filename);
			}
			// Expand
			else if (ACTION_EXPAND.equals(action)) {
				// Rebuilds the shared playlist with tracks from four string-array resources whose
				// ids come from the intent, and copies the metadata from the original.
				setStatus(PlaylistStatus.EXPANDING);
				Resources resources = null;
				Playlist originalPlaylist = loadedPlaylist;
				Playlist expandedPlaylist = null;
				if(originalPlaylist != null) {
					// Kept so that error broadcasts name the original playlist even after the
					// builder has run.
					String originalPlaylistId = originalPlaylist.id;
					// Get the resource IDs for the track files, titles, descriptions, and types
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// Get the filename under which to save the expanded playlist
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename still passes the empty check, so a save can be requested and
					// then ends in savePlaylist with ERROR_SAVING.
					final boolean saveAsPlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel received before the build starts stops here, before any resource is
					// read.
					if(cancelled) {
					    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					    broadcastError(null, originalPlaylist.id);
					    return;
					} else if (originalPlaylist != null) {
						if ((resources = getResources()) != null) {
							// Create a new expander
							expander = new Playlist.PlaylistBuilder(originalPlaylist.id, originalPlaylist.title);
							if (expander != null) {
								// Now get the track files, titles, descriptions, and types from the resource IDs
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] types = resources.getStringArray(trackTypesResId);
								expander.description = originalPlaylist.description;
								expander.info = originalPlaylist.info;
								expander.creator = originalPlaylist.creator;
								expander.artworkUrl = originalPlaylist.artworkUrl;
								// Expand the playlist
								expandedPlaylist = expander.addTracks(files, titles, descriptions, types).build();
							}
						}
					}
					// A cancel during the build is reported even when the builder still returned a
					// playlist.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
						return;
					}
					// On success AudioService is told first, then the shared playlist is replaced
					// and announced, and only then does the optional save run, which overwrites
					// EXPANDED with SAVING and then SAVED or ERROR_SAVING.
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if(expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
			            }
						// Save the expanded playlist
						if(saveAsPlaylist) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originalPlaylistId);
					}
				} else {
					// No playlist was loaded, so the error broadcast carries only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			// Cancel
			else if (ACTION_CANCEL.equals(action)) {
				// The user has cancelled the current action
				
			}
		}
	}

}
