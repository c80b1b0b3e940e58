/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to local subscribers through LocalBroadcastManager. A LOAD reads a
 * stored playlist and makes it the static current playlist. An EXPAND builds a new playlist from
 * that current playlist plus string-array resources, and a SAVE writes the current playlist to a
 * file. Every status change is kept in a volatile field and mirrored to private SharedPreferences,
 * so the static query methods can read it from any context. A CANCEL is handled in onStartCommand
 * on the main thread, which flags the storage or builder in use so the worker can abandon it.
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
 * Playlist manager
 *
 */
public class Audioplayer_1591105630_9e0fd3f851_PlaylistManager extends IntentService {
	// Actions this IntentService can perform, e.g. ACTION_LOAD
	private static final String ACTION_LOAD = "com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.action.LOAD";
	/**
	 * EXPAND and SAVE both act on the static current playlist rather than on a playlist carried in
	 * the intent.
	 */
	private static final String ACTION_EXPAND = "com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.action.CANCEL";

	// Defines intent keys
	private static final String EXTRA_FILENAME = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME";
	/**
	 * Read as a long; when it is missing, onHandleIntent uses 86400000 ms (24 hours), while
	 * createLoadIntent always sends 0.
	 */
	private static final String EXTRA_MAX_AGE_MSECS = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * These four extras are string-array resource ids read with a default of 0, so an EXPAND
	 * caller must supply all four.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Read only when the filename extra is not the empty string; savePlaylist then rejects a null
	 * or empty filename with ERROR_SAVING.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Public keys that subscribers read from broadcasts; EXTRA_STATUS carries a PlaylistStatus
	 * enum name.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev538025.app769247.PlaylistManager.extra.STATUS";
	
	// Defines broadcasted intent actions
	public static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Sent when a load returns no playlist without being cancelled, with the status loadPlaylist
	 * left behind and the filename.
	 */
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Sent by broadcastError, always with the status and with a filename or playlist id only when
	 * one is non-null.
	 */
	public static final String ACTION_ERROR = "com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Name of the SharedPreferences file that holds the status; getPrefix exposes it with a
	 * trailing dot.
	 */
	private static final String PREFERENCES = "com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	// Broadcaster
	private LocalBroadcastManager broadcaster;
	
	// The current playlist
	private static Playlist currentPlaylist;
	
	// A temporary reference to the playlist file object
	private volatile Playlist.PlaylistStorage playlistFile;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	
	// Status information
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent on the main thread and checked by the worker after a load and before
	 * an expand.
	 */
	private volatile boolean cancelled;
 
    public Audioplayer_1591105630_9e0fd3f851_PlaylistManager() {
        // The name passed to IntentService labels its worker thread.
        super("Audioplayer_1591105630_9e0fd3f851_PlaylistManager");
    }

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
    	super.onCreate();
    	// The broadcaster is set here, before any intent is handled, because every result path
    	// sends through it.
    	broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
    	// Notify a loading or an expanding task that we are being destroyed
    	if (status != PlaylistStatus.SAVING				// Don't cancel a running save
			&& playlistFile != null
			&& (playlistFile.isReading() || playlistFile.isWriting())) {
			
    		// Stops a read or write in progress unless the status is SAVING, so a save already
    		// underway is allowed to finish.
    		playlistFile.state = Playlist.PlaylistStorage.ReadyState.CANCELLED;
    	}
    	
    	// The builder is cancelled only while it is pending or running; a finished builder is left
    	// alone.
    	if (playlistExpander != null
			&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
    		
			playlistExpander.cancel();
    	}
    	
    	super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
	protected void onHandleIntent(Intent intent) {
        // Requests are handled in arrival order, one per call; an unknown or null action falls
        // through and does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            
            // Starting to load a playlist
            if (ACTION_LOAD.equals(action)) {
            	// Set before reading, so isLoading reports true for the whole read.
            	setStatus(PlaylistStatus.LOADING);
            	
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	
            	final long maxAgeMSecs = intent.getLongExtra(EXTRA_MAX_AGE_MSECS, 86400000L);
            	
            	// With no filename, the ERROR broadcast carries only the status, because
            	// broadcastError omits a null filename.
            	if (filename == null || "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            		return;
            	}
            	
            	Playlist playlist = loadPlaylist(filename, maxAgeMSecs);
            	
                // Cancellation is checked after the read, because flags set on the main thread
                // during the read only show up here. A builder left over from an earlier EXPAND in
                // the same instance is also consulted.
                if (cancelled								// If a 'cancel' action was received
                	|| (playlistFile != null				// Or the playlist file reports it was cancelled
                		&& playlistFile.isCancelled())
                	
                	|| (playlistExpander != null				// Or the playlist expander reports it was cancelled
							&& playlistExpander.isCancelled())
                	) {
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                	broadcastError(filename, null);
                	return; // Cancel loading
                }
                
				// The status here may be STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when
				// the storage reported an error without throwing.
				if (playlist == null) {
					// Failed to load playlist
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(Audioplayer_1591105630_9e0fd3f851_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(Audioplayer_1591105630_9e0fd3f851_PlaylistManager.EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(Audioplayer_1591105630_9e0fd3f851_PlaylistManager.EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcastIntent);
					return;
				}
				
				if (playlist != null) {
					// Notify any local subscribers that the playlist has loaded
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(Audioplayer_1591105630_9e0fd3f851_PlaylistManager.ACTION_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The current playlist is replaced only on success, so a failed load keeps the
					// previous playlist for later EXPAND or SAVE requests.
					currentPlaylist = playlist; // Save the playlist as the current playlist
					// The filename is included, as subscribers might only be registered to individual files
					broadcastIntent.putExtra(Audioplayer_1591105630_9e0fd3f851_PlaylistManager.EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(Audioplayer_1591105630_9e0fd3f851_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
					
				// Finished loading
            	return;
            } 
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
            	
            	// Expanding needs a loaded or pending playlist; without one, the error broadcast
            	// carries neither a filename nor an id.
            	final Playlist playlist = currentPlaylist;
            	if (playlist == null) {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null);
            		return;
            	}
            	
            	// The id is captured here so that the later error broadcasts can name the
            	// playlist.
            	final String playlistId = playlist.id;
            	
            	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	boolean isSaveAfterExpanding = false;
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// A null filename passes this test, so the save flag is still read and
            	// savePlaylist later rejects the null.
            	if (!"".equals(filename)) {
            		isSaveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            	}
            	
            	final Playlist newPlaylist;
            	// A cancel received before building starts ends the request before any resources
            	// are read.
            	if (cancelled) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, playlist.id);
            		newPlaylist = null;
            		return;
            	} else if (playlist == null) {
            		newPlaylist = null;
            	} else {
	            	final Resources res = getResources();
	            	if (res == null) {
	            		newPlaylist = null;
	            	} else {
	            		// The builder is stored in the field before it runs, so a CANCEL or
	            		// onDestroy can call cancel() on it mid-build.
	            		playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
	            		if (playlistExpander == null) {
	            			newPlaylist = null;
	            		} else {
	            			final String[] files = res.getStringArray(filesResId);
	            			final String[] titles = res.getStringArray(titlesResId);
	            			final String[] descriptions = res.getStringArray(descriptionsResId);
	            			final String[] trackTypes = res.getStringArray(trackTypesResId);
	            			
		            		// Metadata is copied from the source playlist, so the expanded
		            		// playlist differs only in its tracks.
		            		playlistExpander.link = playlist.link;
		            		playlistExpander.createdAt = playlist.createdAt;
		            		playlistExpander.category = playlist.category;
		            		playlistExpander.version = playlist.version;
		            		
	            			newPlaylist = playlistExpander
	            					.addTracks(files, titles, descriptions, trackTypes)
	            					.build();
	            		}
	            	}
            	}
                
                // Checked before any success is reported, so a build cancelled from the main
                // thread ends as CANCELLED_EXPANDING rather than EXPANDED.
                if (playlistExpander != null
            		&& playlistExpander.isCancelled()) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, playlistId);
                	return; // Cancel expanding
                }
            	
                if (newPlaylist == null) {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, playlistId);
                } else {
                	setStatus(PlaylistStatus.EXPANDED);
                	
                	// Notify the audio service that the playlist has been expanded
                	AudioService.onPlaylistExpanded(newPlaylist);
                	
            		if (newPlaylist != null) {
            			// Notify any local subscribers that the playlist has been expanded
            			Intent broadcastIntent = new Intent();
            			broadcastIntent.setAction(Audioplayer_1591105630_9e0fd3f851_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
            			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            			// Save the new playlist as the current playlist
            			currentPlaylist = newPlaylist;
            			broadcastIntent.putExtra(Audioplayer_1591105630_9e0fd3f851_PlaylistManager.EXTRA_PLAYLIST_ID, newPlaylist.id);
            			broadcaster.sendBroadcast(broadcastIntent);
            		}
            		
            		// Saving runs in the same worker call, so the status moves from EXPANDED to
            		// SAVING and then to SAVED or ERROR_SAVING.
            		if (isSaveAfterExpanding) {
            			savePlaylist(newPlaylist, filename);
            		}
                }
            	return;
            } 
            else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Saves whatever the current playlist is: the result of a load or an expand, or
            	// one set through setPendingPlaylist.
            	savePlaylist(currentPlaylist, filename);
            	return;
            }
            else if (ACTION_CANCEL.equals(action)) {
            	// The cancel itself was acted on in onStartCommand; the queued copy that reaches
            	// the worker does nothing.
            	return;
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// onStartCommand runs on the main thread before the intent joins the worker queue, so a
    	// cancel can reach a task in progress instead of waiting behind it.
    	if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
            	
            	// Notify a loading or an expanding task that we are cancelled
		    	if (playlistFile != null) {
		    		playlistFile.state = Playlist.PlaylistStorage.ReadyState.CANCELLED;
		    	}
		    	
		    	if (playlistExpander != null) {
		    		playlistExpander.cancel();
		    	}
		    	
            	// stopSelf asks the system to stop the service, which leads to onDestroy
            	// cancelling any remaining task.
            	stopSelf();
            	return super.onStartCommand(intent, flags, startId);
            }
        }
    	
    	return super.onStartCommand(intent, flags, startId);
    }

	/**
	 * Creates an intent that starts this service to load the specified playlist.
	 * If the service is already performing a task this action will be queued.
	 * 
	 * @see android.app.IntentService
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1591105630_9e0fd3f851_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the expiry check in loadPlaylist, so a stored playlist of any
		// age is accepted.
		intent.putExtra(EXTRA_MAX_AGE_MSECS, 0L);
		
		return intent;
	}
	
	private Playlist loadPlaylist(final String filename, final long maxAgeMSecs) {
		// A fresh storage object for each load means a cancel flags the read that is actually
		// running.
		playlistFile = new Playlist.PlaylistStorage();
		
		if (playlistFile != null) {
			
			try {
				
				// The time is taken before the read, so the time spent reading is not counted in
				// the playlist's age.
				final long now = System.currentTimeMillis();
				
				playlistFile.load(this, filename);
				
				// Abort if loading was cancelled or failed
				if (playlistFile.isCancelled()
					|| playlistFile.hasError()) {
					return null;
				}
		    	
				// Check if it needs to be refreshed (has expired)
				final long age = now - playlistFile.timestamp;
				// A negative age, meaning a timestamp in the future, also counts as expired. For
				// example, with maxAgeMSecs 60000 and a timestamp 90000 ms before now, the age is
				// 90000, which is above 60000, so the status becomes STALE and null is returned.
				final boolean isExpired = (age < 0 || age > maxAgeMSecs);
				if (maxAgeMSecs > 0 && isExpired) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				
				final Playlist newPlaylist = playlistFile.readPlaylist(this);
	        	setStatus(PlaylistStatus.FRESH);
	        	
		        // Pass the loaded data to the audio service
	        	AudioService.onPlaylistLoaded(newPlaylist);
	        	
	        	return newPlaylist;
			}
			catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return null;
	}
	
	/**
	 * Called from SAVE and from EXPAND, and always ends with a SAVED broadcast or an ERROR
	 * broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null
			|| filename == null
			|| "".equals(filename)) {
			
        	setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		// Replacing the field while the status is SAVING means onDestroy will not cancel this
		// write.
		playlistFile = new Playlist.PlaylistStorage(playlist);
		
		if (playlistFile == null) {
			return;
		}
		
		try {
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			
			// Notify any local subscribers that the playlist has been saved
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(Audioplayer_1591105630_9e0fd3f851_PlaylistManager.ACTION_PLAYLIST_SAVED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(Audioplayer_1591105630_9e0fd3f851_PlaylistManager.EXTRA_FILENAME, filename);
			broadcaster.sendBroadcast(broadcastIntent);
			
			return;
		} catch (final IOException e) {
			e.printStackTrace();
		}

		// Reached only when save threw an IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Every status change goes through here, so the field and the stored preference stay in step.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatusToPrefs(PREF_STATUS, status);
	}
	
	private void saveStatusToPrefs(final String name, final PlaylistStatus value) {
    	final SharedPreferences settings = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    	if (settings != null) {
	        final SharedPreferences.Editor editor = settings.edit();
	        if (editor != null) {
	        	editor.putString(name, value.name());
	        	// commit writes synchronously, so a static query made right after this call sees
	        	// the new status.
	        	editor.commit();
	        }
    	}
	}
	
	private void broadcastError(final String filename, final String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	public static String getPrefix() {
		return PREFERENCES + ".";
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet; otherwise it parses the enum name that
	 * saveStatusToPrefs wrote.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	final SharedPreferences settings = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    	if (settings != null && settings.contains(PREF_STATUS)) {
    		status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    	}

		return status;
	}
	
	/**
	 * Check if the playlist manager is busy expanding
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Check if the playlist manager is busy either loading or expanding
	 */
	static boolean isLoading(final ContextWrapper context) {
		// EXPANDING counts as loading as well as LOADING.
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Check if the playlist manager is busy either saving or expanding
	 */
	static boolean isSaving(final ContextWrapper context) {
		// EXPANDING counts here too, so during an expand both isLoading and isSaving return true.
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Reads the static field directly, so it works without a running service instance.
	 */
	static Playlist getLoadedPlaylist() {
		return currentPlaylist;
	}
	
	static void setPendingPlaylist(final Playlist playlist) {
		// Replaces the current playlist without any broadcast; the next EXPAND or SAVE acts on it.
		currentPlaylist = playlist;
	}
}
