/*
 * An activity that shows one playlist of audio tracks and drives playback through a bound audio
 * service, with a second bound service that manages a download cache. The playlist is either built
 * at once from resource arrays or, when it is expandable, loaded or expanded by a separate
 * playlist manager service whose results arrive as local broadcasts. Shared state moves through a
 * few fields: the activity and the audio service may hold the same Playlist object, and each
 * hand-over to the service also resets its start position to 0. Shuffle and repeat modes are
 * stored in shared preferences and copied onto both the local playlist and the service's queue.
 * onStart binds both services and registers the broadcast receivers, and onStop undoes all of
 * this, so most callbacks must cope with a null service. Context-menu actions set a track as a
 * system sound once the needed permissions are granted, share it, show its metadata in dialogs fed
 * by background tasks, or control its cached copy.
 */
package com.ixlerel.dev538025.app769247;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the transport and mode buttons, and the list adapter
 * calls back into it for row taps and for building row context menus.
 */
public class Audioplayer_1591126404_c0994bf3da extends AndromoActivity
        implements View.OnClickListener,
        AudioListAdapter.ItemClickListener,
        AudioListAdapter.ContextMenuListener {

    /**
     * Registered in onStart for the two SetRingtoneService result actions; onReceive only compares
     * the action and changes no state of the activity.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context,
                Intent intent) {
            final String action = intent.getAction();

            if (!"com.ixlerel.dev538025.app769247.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev538025.app769247.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Receives the playlist manager's broadcasts: a saved playlist loaded or not, an expansion
     * finished, a save finished, or an error. It is registered in onStart and unregistered in
     * onStop, so results that arrive while the screen is stopped are not seen here.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before the playlist field is replaced: true when the service has no
                // queue or its queue is the same playlist as the one shown, so the service is
                // handed the new object below. It can only become true while audioService is
                // non-null.
                boolean resumePlayback = false;

                if (audioService != null) {
                    Playlist queue = audioService.getPlaylist();
                    if (queue == null || queue.isSamePlaylist(playlist)) {
                        resumePlayback = true;
                    }
                }

                // Read before the swap so the newly loaded playlist carries the modes in force
                // now, taken from preferences, and not the ones stored with it.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // A null result leaves the current list, icons and service untouched; the branch
                // then just returns.
                final Playlist updatedPlaylist = Audioplayer_1591126404_c0994bf3da_PlaylistManager.getLoadedPlaylist();
                if (updatedPlaylist != null) {
                    playlist = updatedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Hands the new object to the service while keeping the service's current
                    // track selected on it, before the list and icons are redrawn from it.
                    syncServicePlaylist(playlist);

                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // Only this load path saves again at once; an expansion started by
                    // expandPlaylist asks the manager to save afterwards itself.
                    savePlaylist();

                    // Safe to call through audioService here because resumePlayback is only set
                    // while the service reference is non-null.
                    if (resumePlayback) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    refreshPlayerUi();

                    // A paused track of this playlist makes the current-time text blink, the same
                    // as in AudioServiceReceiver's Paused case.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }

            if ("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No usable saved copy: the playlist is expanded from the resource arrays instead,
                // which shows the refresh spinner; the outcome comes back as PLAYLIST_EXPANDED or
                // an error.
                expandPlaylist();
                return;
            }

            if ("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same hand-over as for PLAYLIST_LOADED, but nothing is saved and the player
                // controls are not refreshed here.
                boolean resumePlayback = false;

                if (audioService != null) {
                    Playlist queue = audioService.getPlaylist();
                    if (queue == null || queue.isSamePlaylist(playlist)) {
                        resumePlayback = true;
                    }
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                final Playlist updatedPlaylist = Audioplayer_1591126404_c0994bf3da_PlaylistManager.getLoadedPlaylist();
                if (updatedPlaylist != null) {
                    playlist = updatedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (resumePlayback) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner is hidden even when the manager has no playlist to give, so a failed
                // expansion does not leave it running.
                hideRefreshSpinner();
                return;
            }

            // Only an ERROR broadcast passes this test, since an action equal to ERROR is never
            // equal to PLAYLIST_SAVED.
            if (!"com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The status extra holds a PlaylistStatus constant name; Enum.valueOf throws
                // IllegalArgumentException for any other name. Only ERROR_EXPANDING has an effect:
                // it stops the refresh spinner.
                String status = intent.getStringExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        hideRefreshSpinner();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * onReceive ignores every intent it is given.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives playback broadcasts from the audio service. Every broadcast is ignored unless the
     * service's queue is this activity's playlist, so playback started from another screen never
     * moves these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }

            // A STATE_CHANGED broadcast carries the state as an AudioService.PlaybackState
            // constant name; a missing extra makes valueOf throw NullPointerException, an unknown
            // name IllegalArgumentException.
            if ("com.ixlerel.dev538025.app769247.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev538025.app769247.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                // Preparing: the title comes from the service, the pause button is shown, blinking
                // stops and position and time go back to 0 and "0:00".
                case Preparing:
                    if (audioService != null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    updateControls(true);
                    stopBlinking();
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setCurrentTimeText("0:00");
                    break;

                // Stopped: the title is cleared unless the screen already shows the no-track text,
                // so that text stays in place.
                case Stopped:
                    resetSeekBar();
                    updateControls(false);
                    stopBlinking();
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle("");
                    }
                    break;

                // Playing: refreshPlayerUi reloads duration, title and position and restarts the
                // once-a-second progress updates.
                case Playing:
                    refreshPlayerUi();
                    updateControls(true);
                    stopBlinking();
                    break;

                // Paused: the play button returns and the current time blinks until the state
                // changes again.
                case Paused:
                    updateControls(false);
                    startBlinking();
                    break;

                default:
                    break;
                }
                // Rows are redrawn after any state change so each row's play state matches the
                // service; recyclerView is set in onCreate and is assumed non-null.
                RecyclerView.Adapter adp = recyclerView.getAdapter();
                if (adp != null) {
                    adp.notifyDataSetChanged();
                }
                return;
            }

            // POSITION_CHANGED drives the seek bar and the time text from one extra, defaulting to
            // 0 when it is missing.
            if ("com.ixlerel.dev538025.app769247.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev538025.app769247.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormat.format(position));
                }
                return;
            }

            // An empty or missing text becomes the no-track string. A real text is blanked while
            // the service is stopped and the title shows something other than the no-track string;
            // for example, "Song A" arriving after a stop with "Song A" still shown gives an empty
            // title.
            if ("com.ixlerel.dev538025.app769247.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }

            // Only an ERROR broadcast passes this test; its message, when present, replaces the
            // track title.
            if (!"com.ixlerel.dev538025.app769247.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev538025.app769247.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    private static boolean enabled = true;

    /**
     * Shared by every instance; isParentReachable asks it whether the "material" theme is
     * available.
     */
    private static AndromoActivity.ThemeChecker activityHelper = new AndromoActivity.ThemeChecker();

    /**
     * The list shown on screen. It is replaced by the playlist manager's results, by the
     * resource-built list in onCreate, and by the service's own copy when onServiceConnected finds
     * the two are the same playlist.
     */
    private Playlist playlist;

    /**
     * Created each time the cache service connects and cancelled in onStop; cacheInfo is only
     * cleared when that service disconnects.
     */
    private CacheSyncTask cacheSyncTask;
    private CacheBinding cacheInfo;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Mirror of the text last passed to setTrackTitle, kept even when the title view is missing;
     * it is saved across restarts and compared with the no-track string to decide whether a title
     * may be overwritten.
     */
    private String statusText;
    /**
     * Toolbar swatch colour applied to the controls bar; it stays unset when the swatch has no
     * background colour.
     */
    private int controlsBackgroundColor;

    private boolean retainingInstance;
    /**
     * True when showRefreshSpinner ran before the refresh menu item existed; onCreateOptionsMenu
     * then starts the spinner. It survives restarts through the saved instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;

    /**
     * Switches for the context-menu sound and share entries and for the share item in the options
     * menu; onContextItemSelected checks them again before acting.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * True from showTrackInfo until the info dialog's OK button or cancel; onPrepareDialog only
     * fills the dialog while it is true.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog; it is saved only while the dialog is showing and is
     * re-applied after layout when a description is present.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being looked up. It is saved as a Parcelable, and its presence on a
     * restart makes onCreate request the playlist with a maximum age of 0.
     */
    AudioItem pendingTrackInfoItem;
    BackgroundTask trackInfoTask;
    /**
     * Compared with a live stream's uri by isNewBadHtml; it is saved and restored under the key
     * "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when the menu is built
     * without one; the spinner methods check it before touching the action view.
     */
    private MenuItem refreshMenuItem;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * -1 means not yet chosen; onCreate asks AppInfo for a default index that the share fallbacks
     * use for the app name.
     */
    int appNameIndex = -1;

    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * True when the track-type and file resource arrays describe a playlist that must be expanded
     * by the manager; it decides the load path in onCreate and the save in onStop, and survives
     * restarts.
     */
    private boolean playlistExpandable;

    /**
     * When true, the first track is started once both the playlist and the service are ready; each
     * place that acts on it resets it to false, and onCreate clears it at start.
     */
    private boolean pendingRefresh;
    /**
     * Track index from the launch intent's "AutoPlayTrack" extra, -1 for none. It is used once, by
     * whichever of onServiceConnected or refreshList first runs with both a playlist and a
     * service, and is then reset to -1.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * serviceBound follows the connection callbacks; bindRequested is set as soon as bindService
     * is called, so onStart does not bind twice before the connection arrives. onStop unbinds when
     * either is true.
     */
    private boolean serviceBound = false;
    private boolean cacheBound;
    private boolean bindRequested = false;

    /**
     * Default tint until applyThemeColors replaces both values from the toolbar theme or the
     * swatch.
     */
    private int iconTint = 0xdfffffff;
    private int iconOffTint = 0xdfffffff;

    private AudioService audioService;
    /**
     * On connection the activity and the service agree on one queue: if the service already holds
     * a non-empty copy of this playlist, the activity adopts that copy; if it holds nothing, it is
     * handed this playlist; if it plays another playlist, neither side is changed.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className,
                IBinder boundService) {
            // The service object is reached through the binder's serviceRef; the result may be
            // null, which the checks below allow for.
            LocalBinder binder = (LocalBinder) boundService;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // The UI is refreshed before the queue is reconciled, so a paused track of this
            // playlist starts blinking as soon as the service is known.
            refreshPlayerUi();
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {
                Playlist serviceQueue = audioService.getPlaylist();
                // A service queue that is null or empty counts as idle, and this playlist is
                // handed to it.
                if (serviceQueue != null && serviceQueue.size() != 0) {
                    if (playlist.isSamePlaylist(serviceQueue)) {
                        // Adopt the service's copy of this playlist
                        playlist = serviceQueue;
                        audioService.startPosition = 0;
                        audioService.setResumeRequested(false);
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceQueue);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setResumeRequested(false);
                }

                // A launch-requested track takes precedence over a pending refresh; both are
                // consumed here so refreshList does not start playback a second time.
                if (autoPlayTrackIndex >= 0) {
                    playTrackAt(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    pendingRefresh = false;
                } else if (pendingRefresh) {
                    playTrackAt(0); // play first track
                    pendingRefresh = false;
                }
            }

            // Icons are updated even when the service reference came back null, using the saved
            // preferences.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the audioService reference is kept until onDestroy drops
            // it.
            serviceBound = false;
        }
    };

    private AudioCacheService audioCacheService;
    /**
     * On connection the cache service is pointed at the shared cache file, this screen's own cache
     * file is merged in, and a CacheSyncTask reconciles every track's cache state in the
     * background.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder boundService) {
            LocalBinder binder = (LocalBinder) boundService;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeCacheFile("Audioplayer_1591126404_c0994bf3da_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1591126404_c0994bf3da.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Losing the service also drops cacheInfo; cacheSyncTask is only cancelled in onStop.
            cacheInfo = null;
        }
    };

    /**
     * Each run of the blinker flips the current-time view between visible and invisible;
     * stopBlinking makes it visible again so the time is not left hidden.
     */
    private Blinker blinkController = new Blinker(new Runnable() {

        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeVisibilityToggle ? View.VISIBLE : View.INVISIBLE);
                timeVisibilityToggle = !timeVisibilityToggle;
            }
        }
    });

    /**
     * Next visibility for the blinking time view; it starts false, so the first run hides the
     * time.
     */
    private boolean timeVisibilityToggle = false;
    /**
     * Created with the activity, so runnables posted to it run on the activity's thread;
     * showTrackInfo relies on this to touch views and dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Updates the seek bar and the current time from the service and posts itself again after 1000
     * ms only while the service is playing, so the chain ends by itself on pause or stop. A
     * position of -1 is passed to the seek bar as is and shown as "0:00".
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public final void run() {
            if (audioService == null) {
                return;
            } else if (seekBar != null) {
                int currentPosition = audioService.getCurrentPosition();
                String timeText;
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    timeText = TimeFormat.format(currentPosition);
                } else {
                    seekBar.setProgress(currentPosition);
                    timeText = "0:00";
                }
                setCurrentTimeText(timeText);

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            }
        }
    };

    /**
     * The type and track are kept in fields because the permission result callback only carries
     * the request code; the type itself is used as that request code, 1, 2 or 3.
     */
    private void requestStoragePermission(int fileType, int trackIndex) {
        permissionRequestType = fileType;
        permissionRequestTrack = trackIndex;
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With the permission already granted the sound is set at once and both fields are
        // cleared; otherwise the result arrives later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, the user confirms first; OK then
            // asks for the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Both buttons share this listener in showConfirmDialog, so only
                                // BUTTON_POSITIVE continues and any other button clears the
                                // pending request.
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Audioplayer_1591126404_c0994bf3da.this,
                                            new String[] { permission }, permissionRequestType);
                                    break;

                                default:
                                    permissionRequestType = -1;
                                    permissionRequestTrack = -1;
                                    break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                permissionRequestType = -1;
                                permissionRequestTrack = -1;
                            }
                        });
            } else {
                // No rationale needed: the system dialog is requested directly, with the type as
                // request code.
                ActivityCompat.requestPermissions(this, new String[] { permission },
                        fileType);
            }
        } else {
            // A type other than the three storage constants sets nothing but still clears the
            // pending request.
            switch (fileType) {
            case PERMISSION_EXTERNAL_STORAGE_RINGTONE:
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case PERMISSION_EXTERNAL_STORAGE_NOTIFICATION:
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case PERMISSION_EXTERNAL_STORAGE_ALARM:
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }

            permissionRequestType = -1;
            permissionRequestTrack = -1;
        }
    }

    /**
     * Asks the playlist manager to load this screen's saved JSON playlist, rejecting a copy older
     * than the given age; the reply comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void startPlaylistLoad(long maxAgeInMilliseconds) {
        final Intent loadIntent = new Intent(
                "com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1591126404_c0994bf3da_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591126404_c0994bf3da_playlist.json");
        loadIntent.putExtra(
                "com.ixlerel.dev538025.app769247.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeInMilliseconds);
        startService(loadIntent);
    }

    /**
     * Builds the share text for one track: the title with any of artist, album and year in
     * parentheses, plus the uri for remote tracks. For example title "Song", artist "A", no album,
     * year "1999", local file gives "Song (A, 1999)". A track with no title falls back to its uri
     * alone, and a null track to an empty string, before listening_to formats the result.
     */
    private String describeTrack(AudioItem track) {
        String output = "";
        if (track != null) {
            String title = track.title;

            if (title != null && title.length() > 0) {
                String artist = track.artist;
                String album = track.album;
                String year = track.year;

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Only fields that are non-null and non-empty are listed, separated by ", " and in
                // the fixed order artist, album, year.
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";

                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }

                    title += ")";
                }

                // A remote track gets its address appended after a space, so the shared text also
                // names the stream.
                if (track.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += track.uri;
                }

                output = title;

            } else {
                String uri = track.uri;
                if (uri != null && uri.length() > 0) {
                    output = track.uri;
                }
            }
        }

        return getString(R.string.listening_to, output);
    }

    /** Ends the running track-info lookup: its task and pending item are dropped. */
    void clearTrackInfoState() {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
    }

    /** The info dialog's views are filled from the trackInfo fields when it is shown. */
    void updateTrackInfoViews() {
    }

    /** The info dialog opens scrolled to its top. */
    void showTrackInfoDialogOrLayer() {
        trackInfoScrollY = 0;
    }

    /**
     * May be called from a background lookup task; the task references are cleared at once and the
     * rest is posted to handler so fields and dialogs change on the activity's thread.
     */
    void showTrackInfo(final AudioItem item, final LookupResult result) {

        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    removeDialog(DIALOG_PROGRESS);

                    // A missing result, or the empty result compared by identity, shows only the
                    // item's own title and no listener statistics.
                    if (result == null || result == LookupResult.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        // Example: item title "Radio X" with song title "Tune" becomes "Radio X",
                        // a blank line, then "Tune"; an empty song title keeps just "Radio X".
                        final String crlf = System.getProperty("line.separator");
                        trackInfoTitle = result.getSongTitle().length() > 0 ?
                                item.title + crlf + crlf + result.getSongTitle() : item.title;
                        // The statistics text stacks five lines: online or offline status chosen
                        // by online != 0, current and unique listeners, peak, maximum and bitrate.
                        trackInfoShoutcast = getString(result.online != 0 ? R.string.metadata_status_online
                                : R.string.metadata_status_offline)
                                + crlf
                                + getString(R.string.metadata_current_listeners,
                                result.currentListeners, result.uniqueListeners) + crlf
                                + getString(R.string.metadata_peak_listeners,
                                        result.peakListeners) + crlf
                                + getString(R.string.metadata_max_listeners, result.maxListeners)
                                + crlf
                                + getString(R.string.metadata_bitrate, result.bitrate);
                    }

                    // Artist, album and year are always empty on this path, so onPrepareDialog
                    // hides those sections; only title, statistics and the item's description are
                    // shown.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    // The progress dialog was removed above; showDialog then runs onPrepareDialog,
                    // which copies these fields into the info view.
                    showDialog(DIALOG_TRACK_INFO);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the shuffle mode to the local playlist and to the service's queue, updates the icon,
     * stores the mode under "PLAYLIST_MODE" with a synchronous commit, and shows a toast for a
     * non-empty message. Switching to SEQUENTIAL only changes the mode fields; no reordering is
     * done here.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {

        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist queue = null;
        if (audioService != null) {
            queue = audioService.getPlaylist();
        }
        if (queue != null) {
            queue.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service queue is shuffled only when there is no local playlist or it does
                // not share the local playlist's order, so a queue that does is not shuffled a
                // second time.
                if (playlist == null || queue.sharesOrderWith(playlist) == false) {
                    queue.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences pref = getPrefs();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * SHUFFLE uses iconTint. SEQUENTIAL and any other mode use iconOffTint, the secondary
     * colour from applyThemeColors.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {

        ImageButton image = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (image != null) {

            switch (mode) {
            case SEQUENTIAL:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                image.setColorFilter(iconOffTint, PorterDuff.Mode.SRC_IN);
                break;

            case SHUFFLE:
                // The drawable is left as it is; only the tint changes to the "on" colour.
                image.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
                break;

            default:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                image.setColorFilter(iconOffTint, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * Sends the repeat mode to the service through its setter, copies it to the local playlist,
     * updates the icon and stores it under "REPEAT_MODE" so getRepeatMode returns it from
     * preferences afterwards.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences pref = getPrefs();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Picks the repeat drawable and tint for the mode: OFF uses the plain icon with the off tint,
     * ONE_TRACK the repeat-one icon with the on tint, and ALL_TRACKS the plain icon with the on
     * tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {

        ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
        if (image != null) {

            int tint;

            switch (mode) {
            case OFF:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                tint = iconOffTint;
                break;

            case ONE_TRACK:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                tint = iconTint;
                break;

            case ALL_TRACKS:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                final int colorPrimary = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
                image.setColorFilter(colorPrimary);
                tint = iconTint;
                break;

            // Any other mode sets its own icon and off tint and returns, so the shared tint step
            // below is skipped.
            default:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                image.setColorFilter(iconOffTint, PorterDuff.Mode.SRC_IN);
                return;
            }

            image.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * OK and Cancel both report to okListener, which tells them apart by the button value; back or
     * a touch outside goes to cancelListener.
     */
    private void showConfirmDialog(String title, DialogInterface.OnClickListener okListener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(Audioplayer_1591126404_c0994bf3da.this)
                .setMessage(title)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Shows pause instead of play only when the caller says playing and the service's queue is
     * this playlist; both buttons are looked up lazily and skipped if absent.
     */
    private void updateControls(boolean playing) {
        final boolean thisPlaylistOnly = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (thisPlaylistOnly) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (thisPlaylistOnly) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if the cache service knows a file for this path and that file exists
     */
    private boolean isCachedFileAvailable(String path) {
        // False when the cache service is not bound or the path is null or empty; otherwise the
        // cache service maps the path to a file whose existence is tested.
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getItemPath(path)).exists();
    }

    /**
     * Returns true if the uri is not the last one that gave bad html
     */
    private boolean isNewBadHtml(String uri) {
        // A null uri gives false; while lastBadHtml is null any non-null uri counts as new.
        boolean result = false;
        if (uri != null && !uri.equals(lastBadHtml)) {
            result = true;
        }
        return result;
    }

    /**
     * Always asks first; OK opens the system page for changing system settings for this package,
     * and onActivityResult continues with the storage permission when the user returns.
     */
    private void requestWriteSettingsPermission(final int fileType, final int trackIndex) {
        permissionRequestType = fileType;
        permissionRequestTrack = trackIndex;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.ixlerel.dev538025.app769247"));
                            startActivityForResult(intent, ACTIVITY_ACTION_MANAGE_WRITE_SETTINGS);
                            break;

                        default:
                            permissionRequestType = -1;
                            permissionRequestTrack = -1;
                            break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        permissionRequestType = -1;
                        permissionRequestTrack = -1;
                    }
                });
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track selected
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Both arguments must be present. With no service queue the new playlist is handed over as
        // is; otherwise its current index and playback state are first aligned with the service.
        if (audioService != null && newPlaylist != null) {
            Playlist queue = audioService.getPlaylist();
            if (queue != null) {
                Playlist.refreshState();
                // When the service queue already matches the shown playlist, no index search is
                // done; a queue that is another playlist than newPlaylist leaves the service
                // untouched.
                if (!queue.matches(playlist)) {
                    if (!queue.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The queue's index is trusted only if the item there is the service's current
                    // item; otherwise the new playlist is searched by item, then by uri. Example:
                    // the service plays the queue's track 3 and that track sits at 5 in the new
                    // list, so the new list's current index becomes 5.
                    int currentTrackIndex = queue.getCurrentIndex();
                    if (currentTrackIndex == -1
                            || !AudioItem.areSame(queue.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        // Try to find the index using current track
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            currentTrackIndex = newPlaylist.indexOf(currentTrack);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }
                    // An index of -1 or one outside the new list leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // The service's playback state is copied so the new list reports the same state as
                // the queue it replaces.
                newPlaylist.playbackState = audioService.getState();
            }
            // Every hand-over of a playlist to the service in this class also sets startPosition to
            // 0. Keep the two together when adding another hand-over.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * One Toast is reused, so a new message replaces the one showing instead of queueing behind
     * it.
     */
    private Toast toast = null;

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * A swatch of -1 means none, so the toolbar theme's primary text colour is used. The "off"
     * tint is the toolbar theme's secondary text colour, derived from iconTint, and goes to the
     * mode indicators.
     */
    private void applyThemeColors(int swatchColor) {

        if (swatchColor == -1) {
            // A result of 0 means the toolbar theme attribute did not resolve, and iconTint keeps
            // its previous value.
            final int themeIndex = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeIndex != 0) {
                iconTint = ThemeUtils.getPrimaryTextColor(ThemeUtils.obtainThemeAttributes(this, themeIndex));
            }
        } else {
            iconTint = swatchColor;
        }

        // Without a toolbar theme the off tint equals the on tint; with one, the theme's secondary
        // text colour is derived from iconTint.
        iconOffTint = iconTint;

        final int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            iconOffTint = ThemeUtils.getSecondaryTextColor(ThemeUtils.obtainThemeAttributes(this, theme), iconTint);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(iconTint);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(iconTint);
        }

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(iconOffTint, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(iconOffTint, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(iconTint);
        }
    }

    /**
     * The checks run in this order: storage mounted, a playlist, a valid index, not a live stream,
     * and a phone if the type is ringtone. Only then is SetRingtoneService started.
     */
    private void setAsSound(int trackIndex, int soundType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeLabel(soundType)), Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    // Live streams are refused before the phone check, so a Wi-Fi-only device
                    // picking a stream sees the live-stream message.
                    if (audioItem.source.isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeLabel(soundType)), Toast.LENGTH_LONG).show();
                    } else if (hasPhone() == false && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist's folder and the RingtoneManager
                        // type; its outcome comes back as broadcasts to SetRingtoneReceiver.
                        final Intent setIntent = new Intent(this, SetRingtoneService.class);
                        setIntent.putExtra("com.ixlerel.dev538025.app769247.SetRingtoneService.AUDIO_ITEM",
                                audioItem);
                        setIntent.putExtra("com.ixlerel.dev538025.app769247.SetRingtoneService.AUDIO_FOLDER",
                                playlist.folder);
                        setIntent.putExtra("com.ixlerel.dev538025.app769247.SetRingtoneService.RINGTONE_TYPE",
                                soundType);
                        startService(setIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only the three RingtoneManager types are valid. Any other throws IllegalArgumentException.
     */
    private String getSoundTypeLabel(int soundType) {
        int labelId;
        switch (soundType) {
        case RingtoneManager.TYPE_RINGTONE:
            labelId = R.string.ringtone;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            labelId = R.string.notification_sound;
            break;
        case RingtoneManager.TYPE_ALARM:
            labelId = R.string.alarm_sound;
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(labelId);
    }

    /**
     * The time views are looked up once and cached; onStop does not clear these two, unlike the
     * title view and seek bar.
     */
    private void setTotalTimeText(String text) {

        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Negative positions, such as a row no longer in the adapter, are ignored; otherwise the
     * tapped row starts playing.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        playTrackAt(position);

        buildAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Marks the track current on the local playlist even when nothing can play; playback starts
     * only when the adapter has an item at the index and the service is known.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioListAdapter adp = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem track = adp != null ? adp.getItem(trackIndex) : null;
        // The playlist is handed over with start position 0 and no resume request before the play
        // intent is sent, so the service plays from the start of the chosen index.
        if (track != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setResumeRequested(false);

            final Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev538025.app769247.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Clearing the cached title view makes setTrackTitle look it up again on the next
            // update.
            trackTitleView = null; // force refresh of cached widget
            // If not yet bound, the play intent also serves to bind, and bindRequested stops
            // onStart from binding again; when bound, the controls refresh at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayerUi();
            }
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays and save it
     * to the JSON file afterwards. The empty pending playlist, carrying storage name, update mode,
     * current modes and owning class, is handed to the manager through its static setter before
     * the service is started.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent(
                "com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1591126404_c0994bf3da_PlaylistManager.class);
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.storageName = "Audioplayer_1591126404_c0994bf3da/playlist_4";
        builder.updateMode = Playlist.UpdateMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1591126404_c0994bf3da_PlaylistManager.setPendingPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1591126404_c0994bf3da_track_files);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1591126404_c0994bf3da_track_titles);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1591126404_c0994bf3da_track_descriptions);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1591126404_c0994bf3da_track_types);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591126404_c0994bf3da_playlist.json");
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner is shown now or held until the menu exists; PLAYLIST_EXPANDED or an
        // ERROR_EXPANDING status hides it.
        showRefreshSpinner();
    }

    /**
     * Binds the current playlist to the list, restores the saved scroll position, and starts a
     * launch-requested or pending track when the service is free.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        // The first call creates the adapter with this activity as row click and context menu
        // listener; later calls only swap in the new playlist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1591126404_c0994bf3da));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean sameQueue = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback starts only when the service is stopped, or paused on another playlist,
                // because && binds before ||. Example: paused on this same playlist, nothing
                // starts; playing anything, nothing is interrupted.
                if (audioService.isStopped() || audioService.isPaused() && !sameQueue) {
                    playTrackAt(autoPlayTrackIndex);
                }
                // The launch request is used up even if playback did not start, so it never fires
                // on a later refresh.
                autoPlayTrackIndex = -1;
            } else {
                // With neither a launch index nor a pending refresh nothing plays, and the method
                // returns before clearing pendingRefresh.
                if (!pendingRefresh) {
                    return;
                }
                boolean sameQueue = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameQueue) {
                    playTrackAt(0);
                }
            }
            pendingRefresh = false;
        }
    }

    /**
     * These values are the permission request codes and also the sound-type selectors kept in
     * permissionRequestType.
     */
    private static final int PERMISSION_EXTERNAL_STORAGE_RINGTONE = 1;
    private static final int PERMISSION_EXTERNAL_STORAGE_NOTIFICATION = 2;
    private static final int PERMISSION_EXTERNAL_STORAGE_ALARM = 3;

    /**
     * Request code for the system settings page, matched in onActivityResult.
     */
    private static final int ACTIVITY_ACTION_MANAGE_WRITE_SETTINGS = 50;

    /**
     * Managed dialog ids used by showDialog, onCreateDialog and onPrepareDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_PROGRESS = 3;

    /**
     * The sound request waiting for a permission; -1 in both means none, and every outcome path
     * resets them.
     */
    private int permissionRequestType = -1;
    private int permissionRequestTrack = -1;

    private void setCurrentTimeText(String text) {

        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Also looks up the seek bar when it is not cached, and resets the time text even when no seek
     * bar exists.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * The parent screen counts as reachable only when the shared checker finds the "material"
     * theme.
     */
    @Override
    protected boolean isParentReachable() {
        return activityHelper.isThemeAvailable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Returns "audio_event"; the callers discard the value.
     */
    private static String buildAnalyticsEvent() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1591126404_c0994bf3da_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate wires the controls, restores saved state, then picks the playlist source: a
        // background load for an expandable playlist, a list built at once from resources, or the
        // manager's current list while a load is running.
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1591126404_c0994bf3da_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // The stub inflates the music controls layout; if inflation gives nothing the stub is
            // hidden.
            stub.setInflatedId(View.NO_ID); // Don't replace the ViewStub!
            final View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The list is laid out vertically by a LinearLayoutManager that saveListPosition and
        // restoreListPosition also use.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameIndex == -1) {
            appNameIndex = AppInfo.getDefaultNameIndex(this);
        }

        // Becomes true when a track-info lookup was running when the previous instance was
        // destroyed.
        boolean waitingForTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The keys read here must match those written in onSaveInstanceState, including
            // "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            waitingForTrackInfo = pendingTrackInfoItem != null;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The saved title is shown at once; refreshPlayerUi replaces it later when the service
            // is known.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();
        if (intent != null) {
            // A launch with "AutoPlayTrack" plays that index once the list and service are ready.
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingRefresh = false;
        // When no load is running, an expandable playlist is loaded in the background and arrives
        // through PlaylistManagerReceiver. A fixed playlist is built right away from the resource
        // arrays.
        final boolean loading = Audioplayer_1591126404_c0994bf3da_PlaylistManager.isLoading(this);
        if (loading == false) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1591126404_c0994bf3da_track_types, R.array.Audioplayer_1591126404_c0994bf3da_track_files);
            if (playlistExpandable) {

                needRefreshAction = true;

                // Example: a fresh start with no track info asks for a copy at most 24*60*60*1000
                // = 86,400,000 ms (one day) old; a restart with the info dialog open or a lookup
                // pending passes 0.
                final long maxAge =
                        (showingTrackInfo == false) && waitingForTrackInfo == false ? 24 * 60 * 60 * 1000 : 0;
                startPlaylistLoad(maxAge);
            } else {
                // A playlist that needs no expansion is built synchronously from the four resource
                // arrays and shown at once, with the modes from preferences.
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.storageName = "Audioplayer_1591126404_c0994bf3da/playlist_4";
                final Playlist.PlaylistBuilder loadedBuilder = builder.fromResources(
                        this,
                        R.array.Audioplayer_1591126404_c0994bf3da_track_files,
                        R.array.Audioplayer_1591126404_c0994bf3da_track_titles,
                        R.array.Audioplayer_1591126404_c0994bf3da_track_descriptions,
                        R.array.Audioplayer_1591126404_c0994bf3da_track_types);
                loadedBuilder.updateMode = Playlist.UpdateMode.AUTOMATIC;
                loadedBuilder.shuffleMode = getShuffleMode();
                loadedBuilder.repeatMode = getRepeatMode();
                loadedBuilder.ownerClassName = this.getClass().getName();
                this.playlist = loadedBuilder.build();

                refreshList();
            }

        } else {

            // On a fresh start during a load, the refresh action is offered only for an
            // expandable playlist. After a restart these flags come from the saved state.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1591126404_c0994bf3da_track_types, R.array.Audioplayer_1591126404_c0994bf3da_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion already running shows the spinner again, which PLAYLIST_EXPANDED later
            // hides.
            final boolean expanding = Audioplayer_1591126404_c0994bf3da_PlaylistManager.isExpanding(this);
            if (expanding) {
                showRefreshSpinner();
            }
            // Until the manager reports, the list that it holds is shown: the one this screen handed
            // it when it stopped.
            playlist = Audioplayer_1591126404_c0994bf3da_PlaylistManager.getLoadedPlaylist();
            refreshList();
        }

        // Volume keys on this screen control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));

        final Display display =
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 takes the colours from the toolbar theme until onToolbarSwatchReady supplies a swatch
        // colour.
        applyThemeColors(-1);
    }

    /**
     * True unless a telephony manager reports PHONE_TYPE_NONE; a missing telephony service also
     * counts as a phone.
     */
    private boolean hasPhone() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Devices without telephony (e.g. WiFi-only tablets) report PHONE_TYPE_NONE
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private int lastRotation = -1;

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * After a restart only an expandable playlist is refreshed: an EXPANDED status re-expands it,
     * a SAVED one reloads it with a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reset();

            final PlaylistStatus expandedState =
                    Audioplayer_1591126404_c0994bf3da_PlaylistManager.getStatus(this);

            if (expandedState == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (expandedState == PlaylistStatus.SAVED) {
                final long maxAge = 24 * 60 * 60 * 1000;
                startPlaylistLoad(maxAge);
            }
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so the next restart or
     * comparison still sees it.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Each entry uses the action as group id and the track index as item id, which
     * onContextItemSelected relies on. An invalid index gives an empty menu; a null track gets a
     * generic header and no info entry; the ringtone entry also needs a phone.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int itemPosition) {

        if (playlist != null && playlist.isValidIndex(itemPosition)) {
            final AudioItem track = playlist.getItem(itemPosition);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                menu.add(6, itemPosition, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhone()) {
                menu.add(1, itemPosition, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, itemPosition, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, itemPosition, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, itemPosition, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        // Play hands the playlist to the service and plays its current index, or 0 without a
        // playlist; pause and stop only go through when a service is known.
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                final Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.ixlerel.dev538025.app769247.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYER_TYPE", 0);
                startService(intent);
                buildAnalyticsEvent();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // While this playlist is the service's queue, previous and next go to the service;
            // isPlayingThisPlaylist already guarantees audioService is non-null.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }
            // Otherwise only the local current index moves and the rows are redrawn, without any
            // playback.
            if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adp = recyclerView.getAdapter();
                if (adp != null) {
                    adp.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adp = recyclerView.getAdapter();
                if (adp != null) {
                    adp.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK,
            // ALL_TRACKS and back to OFF, each with a toast.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            switch (getRepeatMode()) {
            case OFF:
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                break;
            case ONE_TRACK:
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                break;
            case ALL_TRACKS:
                setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                break;
            default:
                break;
            }
        }
    }

    /**
     * The group id chooses the action and the item id is the track index, matching the order of
     * arguments in onCreateContextMenu's menu.add calls. An item id of -1 goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Groups 1 to 3 check the enable flag, then the settings write permission, then storage,
        // before the sound is set; a disabled flag does nothing but still reports the item as
        // handled.
        int selectedIndex = item.getItemId();
        if (selectedIndex == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
        case 1:
            if (ringtoneEnabled == false) {
            } else if (canWriteSettings() == false) {
                requestWriteSettingsPermission(
                        PERMISSION_EXTERNAL_STORAGE_RINGTONE, selectedIndex);
            } else {
                requestStoragePermission(PERMISSION_EXTERNAL_STORAGE_RINGTONE, selectedIndex);
            }
            break;

        case 2:
            if (notificationEnabled == false) {
            } else if (canWriteSettings() == false) {
                requestWriteSettingsPermission(
                        PERMISSION_EXTERNAL_STORAGE_NOTIFICATION, selectedIndex);
            } else {
                requestStoragePermission(PERMISSION_EXTERNAL_STORAGE_NOTIFICATION, selectedIndex);
            }
            break;

        case 3:
            if (alarmEnabled == false) {
            } else if (canWriteSettings() == false) {
                requestWriteSettingsPermission(PERMISSION_EXTERNAL_STORAGE_ALARM,
                        selectedIndex);
            } else {
                requestStoragePermission(PERMISSION_EXTERNAL_STORAGE_ALARM, selectedIndex);
            }
            break;

        // Share sends plain text from describeTrack, falling back to the app name when that text
        // is empty.
        case 4:
            if (shareEnabled == false) {
            } else {
                Intent shareIt = null;

                if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                } else {
                    final AudioItem track = playlist.getItem(selectedIndex);
                    if (track == null) {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    } else {
                        String output = describeTrack(track);
                        if (output.length() == 0) {
                            final String appName = AppInfo.getAppName(this, appNameIndex);
                            output = getString(R.string.listening_to, appName);
                        }
                        shareIt = new Intent(Intent.ACTION_SEND);
                        shareIt.setType("text/plain");
                        shareIt.putExtra(Intent.EXTRA_TEXT, output);
                    }
                }

                if (shareIt != null) {
                    startActivity(shareIt);
                }
            }
            break;

        // Track info only stores the item; showing the progress dialog makes onPrepareDialog start
        // the lookup for it.
        case 6:
            if (playlist != null) {
                final AudioItem track = playlist.getItem(selectedIndex);
                if (track != null) {
                    pendingTrackInfoItem = track;
                    showDialog(DIALOG_PROGRESS);
                }
            }
            break;

        // Download, then play
        case 11:
            if (playlist != null) {
                AudioItem track = playlist.getItem(selectedIndex);
                if (track != null && track.isCacheable() && !track.source.isLiveStream()) {
                    // Two request codes from RequestCodeGenerator keep the play and reload
                    // PendingIntents apart, since Android reuses a PendingIntent whose request
                    // code and intent match an existing one.
                    final int requestCode = RequestCodeGenerator.next();
                    final Playlist list = playlist;
                    final String title = track.title;
                    final Intent playIntent = new Intent(
                            "com.ixlerel.dev538025.app769247.audio.action.PLAY", null,
                            this, AudioService.class);
                    playIntent.putExtra("com.ixlerel.dev538025.app769247.extra.TRACK_INDEX", selectedIndex);
                    playIntent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYER_TYPE", 0);
                    if (list != null) {
                        playIntent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYLIST_ID", list.id);
                    }
                    playIntent.putExtra(
                            "com.ixlerel.dev538025.app769247.extra.PLAYLIST_MANAGER_PREFIX",
                            Audioplayer_1591126404_c0994bf3da_PlaylistManager.getPrefix());
                    if (title != null && !title.isEmpty()) {
                        playIntent.putExtra("com.ixlerel.dev538025.app769247.extra.TITLE",
                                title);
                    }
                    // The play intent carries a PendingIntent that reloads this playlist's JSON
                    // file, together with the playlist id and the manager's prefix.
                    final Intent refreshIt = Audioplayer_1591126404_c0994bf3da_PlaylistManager.createLoadIntent(this,
                            "Audioplayer_1591126404_c0994bf3da_playlist.json");
                    playIntent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodeGenerator.next(), refreshIt, 0));
                    final PendingIntent pending =
                            PendingIntent.getService(this, requestCode, playIntent, 0);
                    // With the cache service bound the download is queued directly; otherwise the
                    // cache service is started with a DOWNLOAD intent carrying the uri and the
                    // play PendingIntent.
                    if (pending != null) {
                        if (audioCacheService != null) {
                            audioCacheService.download(track.uri, false, true, pending);
                        } else {
                            final Intent intent = new Intent(
                                    "com.ixlerel.dev538025.app769247.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", track.uri);
                            intent.putExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY", true);
                            intent.putExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY_INTENT", pending);
                            startService(intent);
                        }

                        buildAnalyticsEvent();
                        getActivityTitleForAnalytics();
                    } else {
                        Toast.makeText(this,
                                R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;

        // Download only
        case 12:
            if (playlist != null) {
                AudioItem track = playlist.getItem(selectedIndex);
                if (track != null && track.isCacheable() && !track.source.isLiveStream()) {
                    // Download only: handled by the bound service, or by starting the cache
                    // service with AUTOPLAY false.
                    if (audioCacheService == null) {
                        final Intent intent = new Intent(
                                "com.ixlerel.dev538025.app769247.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", track.uri);
                        intent.putExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY", false);
                        startService(intent);
                    } else {
                        audioCacheService.downloadFile(track.uri);
                    }
                }
            }
            break;

        // Cancelling needs the bound cache service; without it the item is ignored.
        case 13:
            if (playlist != null && audioCacheService != null) {
                AudioItem track = playlist.getItem(selectedIndex);
                if (track != null) {
                    audioCacheService.cancelDownload(track.uri);
                }
            }
            break;

        case 14:
            playTrackAt(selectedIndex);
            buildAnalyticsEvent();
            getActivityTitleForAnalytics();
            break;

        case 15:
            playTrackAt(selectedIndex);
            buildAnalyticsEvent();
            getActivityTitleForAnalytics();
            break;

        // Pause
        case 16:
            // Pause and stop act only when the chosen row is the current track of the playlist the
            // service is playing.
            if (audioService != null && playlist != null) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(selectedIndex);
                if (isCurrent) {
                    audioService.startPosition = 0;
                    audioService.setResumeRequested(false);

                    final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            break;

        // Stop
        case 17:
            if (audioService != null && playlist != null) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(selectedIndex);
                if (isCurrent) {
                    audioService.startPosition = 0;
                    audioService.setResumeRequested(false);

                    final Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            break;

        // The current track is sought to 0 and its cached size reset; for any other row only the
        // cached size is reset, which needs the bound cache service; the rows are redrawn when
        // something changed.
        case 18:
            if (audioService != null && playlist != null) {
                boolean itemChanged = false;

                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(selectedIndex);

                if (isCurrent) {
                    audioService.startPosition = 0;
                    audioService.setResumeRequested(false);
                    audioService.seekTo(0);

                    if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getUri(selectedIndex), 0);
                    }

                    itemChanged = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setItemSize(playlist.getUri(selectedIndex), 0);
                    itemChanged = true;
                }

                if (itemChanged) {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;

        // Deletion goes to the bound cache service or, when unbound, starts it with a DELETE
        // intent.
        case 19:
            if (playlist != null) {
                AudioItem track = playlist.getItem(selectedIndex);
                if (track != null) {
                    if (audioCacheService == null) {
                        final Intent intent = new Intent(
                                "com.ixlerel.dev538025.app769247.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", track.uri);
                        startService(intent);
                    } else {
                        audioCacheService.deleteCacheItem(track.uri);
                    }
                }
            }
            break;

        default:
            return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Defaults to SEQUENTIAL when nothing is stored; a stored name that is not a ShuffleMode
     * constant makes valueOf throw IllegalArgumentException.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences pref = getPrefs();
        if (pref != null) {
            String defaultValue = Playlist.ShuffleMode.SEQUENTIAL.name();
            String mode = pref.getString("PLAYLIST_MODE", defaultValue);
            shuffleMode = Playlist.ShuffleMode.valueOf(mode);
        }
        return shuffleMode;
    }

    /**
     * Defaults to OFF when nothing is stored; unknown stored names throw like the shuffle mode.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences pref = getPrefs();
        if (pref != null) {
            String defaultToOff = Playlist.RepeatMode.OFF.name();
            String mode = pref.getString("REPEAT_MODE", defaultToOff);
            repeatMode = Playlist.RepeatMode.valueOf(mode);
        }
        return repeatMode;
    }

    /**
     * Stored preferences win; the playlist's mode, then the service's, then SEQUENTIAL are only
     * used when no preferences object is returned.
     */
    private Playlist.ShuffleMode getShuffleMode() {

        Playlist.ShuffleMode result = loadSavedShuffleMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return result;
    }

    private Playlist.RepeatMode getRepeatMode() {

        Playlist.RepeatMode result = loadSavedRepeatMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.repeatMode;
            } else if (audioService != null) {
                result = audioService.getRepeatMode();
            } else {
                result = Playlist.RepeatMode.OFF;
            }
        }

        return result;
    }

    /**
     * A fixed preference file name, unlike getPreferences in the list-position methods, which uses
     * this activity's own file.
     */
    private SharedPreferences getPrefs() {
        final String prefName = "com.ixlerel.dev538025.app769247.AudioActivity";
        final SharedPreferences prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * The saved first visible index, default 0, is scrolled to after every list refresh.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs == null) {
        } else {
            int firstVisibleIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisibleIndex);
            }
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, which is
     * stored as 0. The playlist's playback state and current index are stored with it.
     */
    private void saveListPosition() {
        if (layoutManager == null) {
            return;
        }

        // Remember the first visible item index in case of rotation
        int currentIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (currentIndex == -1) {
            currentIndex = 0;
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs == null) {

        } else {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor == null) {

            } else {
                prefsEditor.putInt("listIndex", currentIndex);

                if (playlist != null) {
                    prefsEditor.putString("playerState", playlist.playbackState.name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                prefsEditor.commit();
            }
        }
    }

    /**
     * True only when a service is known and its queue is the same playlist as the one shown.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null
                && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 writing settings needs no runtime approval, so the result is always true
     * there.
     */
    private boolean canWriteSettings() {
        boolean result = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = true;

        } else if (Settings.System.canWrite(this)) {
            result = true;

        } else {
            result = false;
        }

        return result;
    }

    /**
     * Back from the settings page: if writing is now allowed and a request is pending, the storage
     * permission step continues; otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android 6.0 requires WRITE_SETTINGS manual approval from Settings
        switch (requestCode) {
        case ACTIVITY_ACTION_MANAGE_WRITE_SETTINGS:
            if (canWriteSettings()) {
                if (permissionRequestType != -1 && permissionRequestTrack != -1) {
                    requestStoragePermission(permissionRequestType, permissionRequestTrack);
                }
            } else {
                permissionRequestType = -1;
                permissionRequestTrack = -1;
            }
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The request code is the sound type; the stored track index picks the item. The pending
     * request is cleared after every result, including codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case PERMISSION_EXTERNAL_STORAGE_RINGTONE:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(permissionRequestTrack, RingtoneManager.TYPE_RINGTONE);
            }
            break;

        case PERMISSION_EXTERNAL_STORAGE_NOTIFICATION:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(permissionRequestTrack, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;

        case PERMISSION_EXTERNAL_STORAGE_ALARM:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(permissionRequestTrack, RingtoneManager.TYPE_ALARM);
            }
            break;

        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }

        permissionRequestType = -1;
        permissionRequestTrack = -1;
    }

    /**
     * Bind to services and register for service notifications
     */
    @Override
    public void onStart() {
        // onStart binds the audio service with a START intent and player type 0, binds the cache
        // service, registers the three receivers once each on the local broadcast manager, and
        // refreshes the controls.
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            final Intent intent = new Intent(
                    "com.ixlerel.dev538025.app769247.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYER_TYPE",
                    0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev538025.app769247.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev538025.app769247.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev538025.app769247.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev538025.app769247.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev538025.app769247.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev538025.app769247.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev538025.app769247.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        refreshPlayerUi();
    }

    /**
     * Each receiver field is non-null exactly while that receiver is registered; onStop
     * unregisters it and sets it back to null.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private void refreshPlayerUi() {

        // The seek bar is looked up on every call, since onStop clears the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            // With this playlist in the service, a prepared player sets the bar's maximum to the
            // duration, the position and both times, with -1 values shown as "0:00", and restarts
            // progress updates while playing.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    final int maxDuration = audioService.getDuration();
                    seekBar.setMax(maxDuration);

                    // The service's title replaces the current one unless the title view is cached
                    // and shows something other than the no-track text.
                    boolean nowShowingText =
                            trackTitleView != null && statusText != null
                                    && statusText.equals(getString(R.string.no_track)) == false;
                    if (nowShowingText == false) {
                        final String trackTitle = audioService.getNowPlayingText();
                        setTrackTitle(trackTitle);
                    }

                    final int currentPosition = audioService.getCurrentPosition();
                    String timeText;
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        timeText = TimeFormat.format(currentPosition);
                    } else {
                        seekBar.setProgress(0);
                        timeText = "0:00";
                    }
                    setCurrentTimeText(timeText);

                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        timeText = TimeFormat.format(duration);
                    } else {
                        timeText = "0:00";
                    }
                    setTotalTimeText(timeText);

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is set on each refresh. User drags seek the service only while it
                // plays this playlist, but the time text always follows the drag.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser) {
                        if (fromUser && audioService != null) {
                            // only seek if this service is playing this playlist
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormat.format(progress));
                        }
                    }
                });

                boolean playing = audioService.isPlaying();
                updateControls(playing);
            } else {
                // Without this playlist in the service the bar is disabled, times reset, "no
                // track" shown and blinking stopped.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updateControls(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adp = recyclerView.getAdapter();
                if (adp != null) {
                    adp.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Unbind from services and release receivers
     */
    @Override
    public void onStop() {
        // onStop saves an expandable playlist unless the manager is already saving, cancels the
        // cache sync, unbinds both services, unregisters receivers and drops cached views, so
        // nothing is delivered to a stopped screen.
        super.onStop();

        if (playlistExpandable && !Audioplayer_1591126404_c0994bf3da_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshSpinner();
    }

    /**
     * The playlist goes to the manager through its static setter before the SAVE intent names the
     * JSON file to write.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev538025.app769247.Audioplayer_1591126404_c0994bf3da.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1591126404_c0994bf3da_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591126404_c0994bf3da_playlist.json");
        Audioplayer_1591126404_c0994bf3da_PlaylistManager.setPendingPlaylist(playlist);
        startService(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // A running lookup's item is saved so onCreate can note that track info was pending.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is only written while the dialog is showing and its view exists;
        // otherwise onCreate reads the default 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollContainer = trackInfoView.findViewById(R.id.scrollview);
            if (scrollContainer != null) {
                trackInfoScrollY = scrollContainer.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // The most recently shown track info is saved even when the dialog is not showing
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Marks the instance as retained for a configuration change; onPause resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The first visible index is saved on every pause
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        switch (item.getItemId()) {

        case R.id.share:
            String title = "";
            // Share prefers the service's now-playing text when a track is prepared, whichever
            // playlist it belongs to, adding the uri for remote items; otherwise the local current
            // track is described. An empty result falls back to the app name.
            if (audioService != null && audioService.isPrepared()) {
                final String trackTitle = audioService.getNowPlayingText();
                if (trackTitle != null && trackTitle.length() > 0
                        && !trackTitle.equals(getString(R.string.no_track))) {
                    title = getString(R.string.listening_to, trackTitle);
                }
                AudioItem streamItem = audioService.getCurrentItem();
                if (streamItem != null && streamItem.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += streamItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                title = describeTrack(playlist.getCurrentItem());
            }
            if (title.length() == 0) {
                final String appName = AppInfo.getAppName(this, appNameIndex);
                title = getString(R.string.listening_to, appName);
            }
            final Intent shareIt = new Intent(Intent.ACTION_SEND);
            shareIt.setType("text/plain");
            shareIt.putExtra(Intent.EXTRA_TEXT, title);
            startActivity(shareIt);

            break;

        case R.id.goto_current_track:
            // This action only shows the no-current-track message.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;

        case R.id.refresh:

            // Save the first visible item index in case of refresh
            saveListPosition();
            expandPlaylist();

            buildAnalyticsEvent();
            getActivityTitleForAnalytics();
            break;

        case R.id.shuffle_mode_on:
            // The shuffle entries set the mode without a toast and report unhandled, so the
            // superclass also sees the selection.
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            handled = false;
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;
            break;

        case R.id.repeat_mode_off:
            // Repeat entries act only with a playlist present; otherwise they are passed to the
            // superclass.
            if (playlist != null) {
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                setRepeatMode(mode, null);
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                setRepeatMode(mode, null);
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                setRepeatMode(mode, null);
            } else {
                handled = false;
            }
            break;

        case R.id.stop:
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            break;

        default: // If we got here, the user's action was not recognized.
            handled = false;
            break;
        }

        // Invoke the superclass to handle it if the switch above was a no-op.
        return handled || super.onOptionsItemSelected(item);
    }

    /*
     * Allow the refresh action to start before the menu exists (the first time) We can't actually
     * show the spinner until the action is created
     */
    private void showRefreshSpinner() {
        // Without the menu item the request is stored in startProgressWhenReady, and
        // onCreateOptionsMenu calls this method again once the item exists.
        boolean stored = false;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        } else {
            stored = true;
        }
        startProgressWhenReady = stored;
    }

    /**
     * Clearing the stored request stops onCreateOptionsMenu from showing the spinner after it was
     * hidden.
     */
    private void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressWhenReady = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    private void startBlinking() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    /**
     * The time view is made visible after stopping, so a blink never leaves the time hidden;
     * nothing happens while the view is not yet cached.
     */
    private void stopBlinking() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        // A background of -1 keeps the layout's own controls colour; the foreground goes to
        // applyThemeColors, where -1 also means the theme colour.
        if (backgroundColor != -1) {
            controlsBackgroundColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColors(foregroundColor);
    }

    @Override
    protected void setContentView() {
        // Layout supplied to the superclass's content setup.
        setContentView(R.layout.audio_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When enabled, the share item is always shown as an action with the share icon.
        if (shareMenuEnabled == false) {
            menu.removeItem(R.id.share);
        } else {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        // The refresh item is kept only when needed, and a spinner requested before the menu
        // existed starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady == true) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The checked shuffle and repeat entries follow getShuffleMode and getRepeatMode each time
        // the menu opens.
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu subMenu = shuffleMenuItem.getSubMenu();
            if (subMenu != null) {
                int id;
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                } else {
                    id = R.id.shuffle_mode_on;
                }
                MenuItem item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int repeatModeItemId = R.id.repeat_mode_off;
                switch (mode) {
                case ONE_TRACK:
                    repeatModeItemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    repeatModeItemId = R.id.repeat_mode_all;
                    break;
                default:
                    break;
                }
                MenuItem item = subMenu.findItem(repeatModeItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        // A running info lookup is cancelled and the service reference dropped before the
        // superclass finishes destroying.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs each time a managed dialog is shown; the progress case starts the lookup here, so
        // every showDialog(DIALOG_PROGRESS) begins a new one.
        super.onPrepareDialog(id, dialog);

        switch (id) {
        case DIALOG_TRACK_INFO:
            // Each optional section, artist, album, year, statistics and description, shows its
            // heading, divider line and text only when its field is non-empty, and hides all three
            // otherwise.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A missing or empty title shows the no-title text.
                    String title =
                            trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                                    : getString(R.string.track_has_no_title);
                    titleText.setText(title);
                }

                View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
                View separator = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                artistLabel = trackInfoView.findViewById(R.id.album_heading);
                separator = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                artistLabel = trackInfoView.findViewById(R.id.year_heading);
                separator = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                artistLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
                separator = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                artistLabel = trackInfoView.findViewById(R.id.description_heading);
                separator = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollContainer =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollContainer == null) {
                        } else {
                            // The scroll is posted so it runs after the new text is laid out; it
                            // is only restored when there is a description.
                            scrollContainer.post(new Runnable() {

                                @Override
                                public final void run() {
                                    scrollContainer.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }

                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
            break;

        case DIALOG_PROGRESS:
            // A live stream whose uri is not the last bad one is looked up over the network; a
            // repeat of the last bad uri shows the title alone at once. Other items use asset
            // metadata or file info.
            final AudioItem obtainedTrackInfoItem = pendingTrackInfoItem;
            if (obtainedTrackInfoItem != null) {
                if (obtainedTrackInfoItem.source.isLiveStream()) {
                    if (isNewBadHtml(obtainedTrackInfoItem.uri)) {
                        pendingTrackInfoItem = obtainedTrackInfoItem;
                        // Network lookups report to a separate listener object that is given this
                        // activity and the item.
                        final MetadataFetchTask.ResultListener listener = new Audioplayer_1591126404_c0994bf3da_LookupResultListener(this, obtainedTrackInfoItem);

                        MetadataFetchTask metadataFetchTask = new MetadataFetchTask(listener);
                        trackInfoTask = metadataFetchTask;
                        metadataFetchTask.execute(new String[] { obtainedTrackInfoItem.uri });
                        return;
                    }
                    showTrackInfo(obtainedTrackInfoItem, LookupResult.empty());
                    return;
                }

                pendingTrackInfoItem = obtainedTrackInfoItem;
                // Errors become a null result, which showTrackInfo shows as the item's title
                // alone.
                final MetadataFetchTask.ResultListener listener = new MetadataFetchTask.ResultListener() {

                    @Override
                    public final void onResult(LookupResult result) {
                        showTrackInfo(obtainedTrackInfoItem, result);
                    }

                    @Override
                    public final void onError(String html, int errorCode) {
                        onResult(null);
                    }
                };

                // Asset paths are prefixed with the playlist folder when one is set; for example
                // folder "music" and uri "a.mp3" open "music/a.mp3".
                if (obtainedTrackInfoItem.isAsset()) {
                    AssetMetadataTask assetMetadataTask = new AssetMetadataTask(listener);
                    trackInfoTask = assetMetadataTask;
                    try {
                        String uri = obtainedTrackInfoItem.uri;
                        String folder = playlist.folder;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetMetadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();

                        trackInfoTask = null;
                        pendingTrackInfoItem = null;

                        if (handler != null) {
                            handler.post(new Audioplayer_1591126404_c0994bf3da_ShowDefaultTrackInfo(this, obtainedTrackInfoItem));
                        }
                        return;
                    }
                }

                // Any item that is neither a live stream nor an asset is looked up by its uri.
                FileInfoTask fileInfoTask = new FileInfoTask(listener);
                trackInfoTask = fileInfoTask;
                fileInfoTask.execute(new String[] { obtainedTrackInfoItem.uri });
                return;
            }

            // With no pending item there is nothing to look up, so the progress dialog is
            // dismissed and the user told.
            if (handler != null) {
                handler.post(new Audioplayer_1591126404_c0994bf3da_ShowTrackInfoErrorToast(this));
            }

            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Builds the managed dialogs once per id; removeDialog makes the next showDialog build
        // them again.
        switch (id) {
        case DIALOG_PROGRESS:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);

            // Stop task and clear reference to trackInfoTask
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                // Cancelling stops the running lookup, forgets the item and removes the dialog, so
                // a later lookup starts from a fresh dialog; with no task running, the dialog is
                // only cancelled.
                @Override
                public final void onCancel(DialogInterface dialog) {
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;

                        removeDialog(DIALOG_PROGRESS);
                    }
                }
            });

            dialog = progressDialog;
            break;

        case DIALOG_TRACK_INFO:
            LayoutInflater factory = LayoutInflater.from(this);
            // A new info view is inflated with each dialog, and onPrepareDialog and
            // onSaveInstanceState read it through trackInfoView.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // OK and cancel both end the showing state, so onPrepareDialog no longer fills
                    // the view and its scroll is no longer saved.
                    showingTrackInfo = false;
                }
            };

            DialogInterface.OnCancelListener cancelListener =
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    };

            dialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, clickListener)
                    .setOnCancelListener(cancelListener).create();
            break;

        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Brings the cache state of every playlist item in line with the files on storage and the
     * current playback state
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by the cache connection before execute; doInBackground reads the playlist and both
         * services from it.
         */
        Audioplayer_1591126404_c0994bf3da activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs off the activity's thread and returns whether any cache item changed, which
            // onPostExecute uses to redraw the list; the loops stop early once the task is
            // cancelled.
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean storageAvailable = CachePrefs.isStorageAvailable();
                boolean autoDownload = CachePrefs.isQueueDownloadAllowed();
                if (activity.audioService != null) {
                    boolean playingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist, every track is compared with an
                    // empty item, so no track is treated as current.
                    AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrent = track.isSameTrack(currentItem);
                            if (activity.audioCacheService.isItemLoaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A complete entry whose file is gone, or whose storage is
                                // unavailable, is marked incomplete; a finished download that is
                                // not yet marked complete becomes complete if its file exists, or
                                // is reset to NONE.
                                if (cacheItem.complete) {
                                    if (!(storageAvailable && activity.isCachedFileAvailable(uri))) {
                                        activity.audioCacheService.setItemComplete(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFileAvailable(uri)) {
                                        activity.audioCacheService.setItemComplete(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                // Queued items download automatically when queue downloads are
                                // allowed and the track is cacheable and not a live stream.
                                if (autoDownload && status == CacheItem.CacheState.QUEUED) {
                                    if (track.isCacheable() && !track.source.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(track.uri);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
                                        && (!playingThisPlaylist || !isCurrent)) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's state follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused; in any other state the row is
                            // skipped.
                            if (playingThisPlaylist && isCurrent) {
                                CacheItem.CacheState newStatus;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newStatus = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newStatus = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newStatus = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemStatus(uri, newStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only file completeness is reconciled; no playback
                    // states are touched.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.audioCacheService.isItemLoaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.complete) {
                                    if (storageAvailable && activity.isCachedFileAvailable(uri)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemComplete(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFileAvailable(uri)) {
                                        activity.audioCacheService.setItemComplete(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The list is redrawn only when the task was not cancelled and at least one item
            // changed.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
