/*
 * An Android screen that lists the tracks of one playlist in a RecyclerView above a bar of
 * transport controls, and drives playback through a bound AudioService and downloads through a
 * bound AudioCacheService. The playlist is either built directly from resource arrays, or loaded
 * and expanded by the companion playlist manager service, whose results come back as local
 * broadcasts to PlaylistManagerReceiver. Row taps, row context menus and the option menu all act
 * on the shared playlist field, and they reach the services either by calling them directly or by
 * sending them intents. Setting a track as ringtone, notification or alarm sound passes through a
 * write-settings check and a storage permission step before SetRingtoneService is started. onStart
 * binds both services and registers the receivers, and onStop saves the playlist, unbinds both
 * services and unregisters the receivers, so the services and the UI are only linked while the
 * screen is visible.
 */
package com.ixlerel.dev538025.app769247;

import android.Manifest;
import android.app.AlertDialog;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * The activity is its own listener for three sources of input. These are row taps and row context
 * menus from AudioListAdapter, and clicks on the transport buttons, which onCreate wires to this
 * object.
 */
public class Audioplayer_1591105630_9e0fd3f851 extends AndromoActivity implements AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener, View.OnClickListener {

    private static boolean debugEnabled = true;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * These fields hold what the track info dialog shows. showTrackInfo fills them,
     * onPrepareDialog copies them into the dialog's views, and onSaveInstanceState and onCreate
     * carry them across a recreation so the dialog can come back with the same text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Set to true when the activity hands over a non-configuration instance, and set back to false
     * in onPause.
     */
    private boolean retainingInstance;

    /**
     * This preference key, in the activity's own getPreferences file, stores the first fully
     * visible row. saveListPosition writes it and restoreListPosition scrolls back to it.
     */
    private static final String KEY_LAST_POS = "listIndex";

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1591105630_9e0fd3f851_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * The checker is static, so every instance of this screen shares it. isParentReachable asks it
     * whether the "material" theme is available before the parent screen is offered.
     */
    private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isThemeAvailable(this, "material");
    }

    // Request codes

    private static final int SET_RINGTONE_TYPE = 1;
    /**
     * The three SET_*_TYPE codes (1, 2 and 3) serve two purposes. They are stored in
     * pendingPermissionCode, and they are passed as the requestCode to requestPermissions, so
     * onRequestPermissionsResult can switch on them. WRITE_SETTINGS_REQUEST (50) tags the system
     * write-settings screen, so its result can be told apart in onActivityResult.
     */
    private static final int SET_NOTIFICATION_SOUND_TYPE = 2;
    private static final int SET_ALARM_SOUND_TYPE = 3;
    private static final int WRITE_SETTINGS_REQUEST = 50;

    // Dialog ids

    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * DIALOG_TRACK_INFO_PROGRESS is the spinner shown while metadata is fetched, and its
     * onPrepareDialog branch starts the fetch. DIALOG_TRACK_INFO shows the result, which
     * showTrackInfo stores.
     */
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    // Context menu group ids

    private static final int MENU_RINGTONE = 1;
    /**
     * In context menu items, the group id picks the action and the item id carries the playlist
     * position. onCreateContextMenu adds the info, ringtone, notification, alarm and share groups,
     * and onContextItemSelected dispatches on every group listed here.
     */
    private static final int MENU_NOTIFICATION_SOUND = 2;
    private static final int MENU_ALARM_SOUND = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_INFO = 6;
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PLAY = 14;
    private static final int MENU_PLAY_LOCAL = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_RESET = 18;
    private static final int MENU_DELETE_DOWNLOAD = 19;

    // Permission handling fields

    private int pendingPermissionCode = -1;
    /**
     * These two fields remember a sound request while the user is away on the settings screen or
     * in a permission dialog. A value of -1 means nothing is pending. Every path that finishes,
     * whether by grant, refusal or cancel, resets both fields to -1.
     */
    private int pendingItemIndex = -1;

    // Persistent storage

    private static final String KEY_LAST_BAD_7_HTML = "LastBad7Html";
    /**
     * These are bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_STATUS_TEXT = "StatusText";
    private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    // Menu fields

    private boolean needRefreshAction;
    /**
     * needRefreshAction decides whether onCreateOptionsMenu keeps the refresh item.
     * startProgressWhenReady records that the refresh animation was asked for before refreshItem
     * existed, so onCreateOptionsMenu can start the animation once the item has been found.
     */
    private boolean startProgressWhenReady;
    private boolean shareMenuEnabled = true;
    private MenuItem refreshItem;

    // Context menu fields

    private boolean ringtoneEnabled = true;
    /**
     * These switches gate both the entries that onCreateContextMenu adds and the handling in
     * onContextItemSelected, so a disabled action is neither offered nor carried out.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;

    // Colors

    private int activeIconColor = 0xdfffffff;
    /**
     * These are start values only. applyThemeColors replaces both from the toolbar theme or the
     * swatch accent before they are used to tint the control icons.
     */
    private int inactiveIconColor = 0xdfffffff;

    // Views

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * Inflated in onCreateDialog for DIALOG_TRACK_INFO. It stays set after the dialog closes, so
     * onPrepareDialog and onSaveInstanceState can find its text and scroll views.
     */
    private View trackInfoView;

    // UI

    private SeekBar seekBar;
    /**
     * These views are looked up lazily on first use. onStop clears titleView and seekBar, so the
     * next setTrackTitle or updatePlaybackUi call finds them again.
     */
    private TextView titleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * A single Toast is reused by showToast, so a quick run of shuffle or repeat messages replaces
     * the text on screen instead of queuing several toasts.
     */
    private Toast toast = null;

    // Services

    private AudioService audioService;
    /**
     * serviceBinding is true from the bindService call in onStart or playTrack until onStop.
     * serviceBound turns true in onServiceConnected and false on disconnect. onStart checks both
     * flags so it does not bind a second time while a connection is pending.
     */
    private AudioCacheService cacheService;
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean cacheBound;
    private CacheBinding cacheBinding;
    /**
     * Runs once for each cache-service connection, and onStop cancels it.
     */
    private CacheSyncTask cacheTask;

    // Module fields

    private Playlist playlist;
    /**
     * When true, the list is produced through the playlist manager's load and expand actions, and
     * not by building it directly from the resource arrays in onCreate.
     */
    private boolean playlistExpandable;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * When true and no autoplay track is waiting, refreshList and onServiceConnected may start
     * track 0. Both clear the flag once they have acted on it.
     */
    private boolean pendingRefresh;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Holds the last text passed to setTrackTitle. It is kept even when the title view is missing,
     * so onSaveInstanceState can save it. Several places compare it with the no_track string to
     * decide whether to overwrite the title.
     */
    private String statusText;

    // Blinker

    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    private boolean blinkVisible = false;

    // Handler & Runnable

    private final Handler handler = new Handler();
    /**
     * Keeps the seek bar and the elapsed time in step with playback. A position of -1 from the
     * service means it is unknown, and the label then reads 0:00. The runnable re-posts itself
     * 1000 ms later only while the service reports playing, so the loop ends by itself after a
     * pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int progress = audioService.getCurrentPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormat.format(progress));
                    } else {
                        seekBar.setProgress(progress);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    // Utility fields

    private int toolbarColor;
    /**
     * -1 means the app name resource has not been chosen yet; onCreate fills it from AppInfo. It
     * is used when share text falls back to the app name.
     */
    int appNameIndex = -1;
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, where -1 means none. It is
     * used once, either in refreshList or in onServiceConnected, whichever first has both a
     * playlist and a service, and then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * showingTrackInfo says whether the info dialog should be shown or restored. gettingTrackItem
     * is the item whose metadata is being fetched, and it is non-null only while a fetch is
     * pending. infoTask is the running fetch, so it can be cancelled.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    AudioItem gettingTrackItem;
    BackgroundTask infoTask;
    /**
     * Holds a uri that differsFromLastHtml compares against; it is saved and restored with the
     * instance state. It is volatile so that writes from task callbacks are seen by other threads.
     */
    volatile String lastBadHtml;

    // Module

    private static String getEventName() {
        // Returns "audio_event", which is the module word lower-cased with a suffix.
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to the label used in the "unable to set" toasts. Any type other
     * than the three TYPE_ constants throws IllegalArgumentException. startSetSound only receives
     * those three constants from setSoundWithPermission and onRequestPermissionsResult.
     */
    private String getSoundTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The play button hands the screen's playlist to the service and resets its start
                // offset. It then asks the service to play the playlist's current index (0 when
                // there is no playlist) with player type 0, so playback starts from the beginning
                // of that track.
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev538025.app769247.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYER_TYPE", 0);
                startService(intent);

                getEventName();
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
            // If the service is on this playlist, the service itself skips. Otherwise only the
            // local cursor moves, and the adapter is refreshed so the highlighted row follows,
            // without starting any playback. Next works the same way.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE. setShuffleMode updates both lists
            // and the icon, saves the choice and shows the toast text.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                    getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                    getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Each tap cycles the repeat mode OFF → ONE_TRACK → ALL_TRACKS → OFF. For example, a
            // tap while on OFF selects repeat-one and toasts "repeating current song".
            final Playlist.RepeatMode mode = getRepeatMode();
            switch (mode) {
            case ALL_TRACKS:
                setRepeatMode(Playlist.RepeatMode.OFF,
                    getString(R.string.repeat_is_off));
                break;
            case OFF:
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                    getString(R.string.repeating_current_song));
                break;
            case ONE_TRACK:
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                    getString(R.string.repeating_all_songs));
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(MENU_INFO, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneEnabled && hasTelephony()) {
            menu.add(MENU_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(MENU_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(MENU_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(MENU_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemIndex = item.getItemId();
        // onCreateContextMenu uses positions from 0 up as item ids. -1 goes to the superclass.
        if (itemIndex == -1) {
            return super.onContextItemSelected(item);
        } else {
            // Each case below reads the playlist position from itemIndex and acts on the group id.
            // Any handled group returns true, and unknown groups fall through to the superclass.
            switch (item.getGroupId()) {
            case MENU_PLAY:
            case MENU_PLAY_LOCAL:
                playTrack(itemIndex);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Stop acts only when the service is on this playlist and the row is its current
            // track; a stop chosen on any other row is ignored. The start offset and the resume
            // request are cleared first, so the next play starts from the beginning. Pause follows
            // the same rule.
            case MENU_STOP:
                if (audioService != null) {
                    if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                        audioService.startPosition = 0;
                        audioService.setResumeRequested(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            case MENU_PAUSE:
                if (audioService != null) {
                    if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                        audioService.startPosition = 0;
                        audioService.setResumeRequested(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            // Setting a sound takes two steps. First the WRITE_SETTINGS check: if it fails, the
            // user is sent to the system screen and the request resumes in onActivityResult.
            // Second, setSoundWithPermission handles the storage permission.
            case MENU_RINGTONE:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(SET_RINGTONE_TYPE, itemIndex);
                    } else {
                        requestWriteSettings(SET_RINGTONE_TYPE, itemIndex);
                    }
                }
                break;
            case MENU_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(SET_NOTIFICATION_SOUND_TYPE, itemIndex);
                    } else {
                        requestWriteSettings(SET_NOTIFICATION_SOUND_TYPE, itemIndex);
                    }
                }
                break;
            case MENU_ALARM_SOUND:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(SET_ALARM_SOUND_TYPE, itemIndex);
                    } else {
                        requestWriteSettings(SET_ALARM_SOUND_TYPE, itemIndex);
                    }
                }
                break;
            // Sharing a row builds a text/plain send intent from the track's now-playing text. If
            // that text is empty, it falls back to the app name. A missing playlist or item gets
            // an error toast instead.
            case MENU_SHARE:
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(itemIndex);
                        if (track != null) {
                            String text = buildNowPlayingText(track);
                            if (text.length() == 0) {
                                String appName = AppInfo.getAppName(this, appNameIndex);
                                text = getString(R.string.listening_to, appName);
                            }

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            // Only records the item and shows the progress dialog. The fetch itself starts in
            // onPrepareDialog, which reads gettingTrackItem, so the order of these two lines
            // matters.
            case MENU_INFO:
                if (playlist != null) {
                    AudioItem infoItem = playlist.getItem(itemIndex);
                    if (infoItem != null) {
                        gettingTrackItem = infoItem;
                        showDialog(DIALOG_TRACK_INFO_PROGRESS);
                    }
                }
                break;
            // Only cacheable tracks that are not live streams can be downloaded. This branch
            // prepares a play intent for this row and wraps it in a PendingIntent. The cache
            // service is given that PendingIntent to start playback once the file is in place.
            case MENU_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem download = playlist.getItem(itemIndex);
                    if (download != null) {
                        if (download.isCacheable() && !download.source.isLiveStream()) {
                            // A fresh request code keeps this PendingIntent apart from earlier
                            // ones. With flags 0, getService hands back an existing PendingIntent
                            // whose request code and intent match, and extras do not count in that
                            // match, so a reused code could deliver an older track index.
                            int requestCode = RequestCodeGenerator.next();

                            Playlist dlPlaylist = playlist;
                            String title = download.title;

                            Intent intent = new Intent("com.ixlerel.dev538025.app769247.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.ixlerel.dev538025.app769247.extra.TRACK_INDEX", itemIndex);
                            intent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYER_TYPE", 0);
                            if (dlPlaylist != null) {
                                intent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYLIST_ID", dlPlaylist.id);
                            }
                            // The extras name the track index, player type, playlist id, manager
                            // prefix and an optional title, so the service can start the right
                            // track of the right list when the PendingIntent fires.
                            intent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1591105630_9e0fd3f851_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                intent.putExtra("com.ixlerel.dev538025.app769247.extra.TITLE", title);
                            }

                            Intent loadIntent = Audioplayer_1591105630_9e0fd3f851_PlaylistManager.createLoadIntent(this, "Audioplayer_1591105630_9e0fd3f851_playlist.json");
                            // The load intent gets a second fresh request code for the same
                            // reason. It is added as an extra before the play intent is wrapped at
                            // getService below, because a PendingIntent does not pick up extras added
                            // to its Intent after it was created.
                            intent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodeGenerator.next(), loadIntent, 0));

                            PendingIntent pending = PendingIntent.getService(this, requestCode, intent, 0);
                            if (pending != null) {
                                // If the cache service is bound it is called directly, with the
                                // autoplay PendingIntent. Otherwise the same request is sent as a
                                // DOWNLOAD intent, which starts the service.
                                if (cacheService != null) {
                                    cacheService.download(download.uri, false, true, pending);
                                } else {
                                    // Reassigning loadIntent leaves the PendingIntent built from
                                    // it above untouched. When the cache service is not bound,
                                    // this DOWNLOAD intent carries the same uri and autoplay
                                    // PendingIntent that the direct download call above passes.
                                    loadIntent = new Intent("com.ixlerel.dev538025.app769247.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    loadIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", download.uri);
                                    loadIntent.putExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY", true);
                                    loadIntent.putExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY_INTENT", pending);
                                    startService(loadIntent);
                                }

                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            // A plain download is allowed for the same tracks, without autoplay. It goes straight
            // to the bound service, or as a DOWNLOAD intent with AUTOPLAY false when the service
            // is not bound.
            case MENU_DOWNLOAD:
                if (playlist != null) {
                    AudioItem download = playlist.getItem(itemIndex);
                    if (download != null) {
                        if (download.isCacheable() && !download.source.isLiveStream()) {
                            Intent intent = null;
                            if (cacheService == null) {
                                intent = new Intent("com.ixlerel.dev538025.app769247.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", download.uri);
                                intent.putExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                cacheService.downloadFile(download.uri);
                            }
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; when the service is not bound the choice
            // does nothing.
            case MENU_CANCEL_DOWNLOAD:
                if (playlist != null) {
                    if (cacheService != null) {
                        AudioItem cancelItem = playlist.getItem(itemIndex);
                        if (cancelItem != null) {
                            cacheService.cancelDownload(cancelItem.uri);
                        }
                    }
                }
                break;
            // Deletion goes to the bound service directly, or as a DELETE intent carrying the
            // item's uri.
            case MENU_DELETE_DOWNLOAD:
                if (playlist != null) {
                    AudioItem deleteItem = playlist.getItem(itemIndex);
                    if (deleteItem != null) {
                        Intent intent = null;
                        if (cacheService == null) {
                            intent = new Intent("com.ixlerel.dev538025.app769247.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", deleteItem.uri);
                            startService(intent);
                        } else {
                            cacheService.deleteCacheItem(deleteItem.uri);
                        }
                    }
                }
                break;
            // Reset clears the progress kept for a track. If the row is the service's current
            // track, playback seeks to 0 and the cached size is zeroed. For any other row only the
            // cached size is zeroed, which needs the cache service. The list is redrawn only when
            // one of these changes happened.
            case MENU_RESET:
                if (audioService != null && playlist != null) {
                    boolean update = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                        audioService.startPosition = 0;
                        audioService.setResumeRequested(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            String path = playlist.getUri(itemIndex);
                            cacheService.setItemSize(path, 0);
                        }
                        update = true;
                    } else if (cacheService != null) {
                        String path = playlist.getUri(itemIndex);
                        cacheService.setItemSize(path, 0);
                        update = true;
                    }
                    if (update) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            return true;
        }
    }

    /**
     * Below API 23 the write-settings right is granted at install time, so the method returns true
     * without asking.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        }
        return canWriteSettings;
    }

    /**
     * Stores the pending request, then explains why the right is needed. OK opens the system
     * write-settings screen for this package, and its result returns to onActivityResult under
     * WRITE_SETTINGS_REQUEST. Cancel, or dismissing the dialog, clears the pending request.
     */
    private void requestWriteSettings(int requestCode, int itemIndex) {
        pendingPermissionCode = requestCode;
        pendingItemIndex = itemIndex;
        showPermissionRationale(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev538025.app769247"));
                        startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
                        break;
                    default:
                        pendingPermissionCode = -1;
                        pendingItemIndex = -1;
                        break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingPermissionCode = -1;
                    pendingItemIndex = -1;
                }
            });
    }

    /**
     * The same click listener serves both buttons, so each listener passed in must check which
     * button was pressed. BUTTON_POSITIVE means OK, and anything else means Cancel.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * A device counts as having telephony unless TelephonyManager reports PHONE_TYPE_NONE, so GSM,
     * CDMA and SIP all count as phones. If the telephony service is missing, the method also
     * answers true.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = false;
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            boolean isPhone;
            int phoneType = manager.getPhoneType();
            switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_NONE:
                isPhone = false;
                break;
            default:
                isPhone = true;
                break;
            }
            hasTelephony = isPhone;
        } else {
            hasTelephony = true;
        }
        return hasTelephony;
    }

    /**
     * This is the second step of setting a sound, and it covers WRITE_EXTERNAL_STORAGE. If the
     * permission is already granted, the sound is set at once and the pending request is cleared.
     * Otherwise a rationale dialog or a direct permission request follows, with ringtoneType as
     * the request code, and onRequestPermissionsResult finishes the job using pendingItemIndex.
     */
    private void setSoundWithPermission(int ringtoneType, int itemIndex) {
        pendingPermissionCode = ringtoneType;
        pendingItemIndex = itemIndex;

        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            switch (ringtoneType) {
            case SET_RINGTONE_TYPE:
                startSetSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case SET_NOTIFICATION_SOUND_TYPE:
                startSetSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case SET_ALARM_SOUND_TYPE:
                startSetSound(itemIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
            }
            pendingPermissionCode = -1;
            pendingItemIndex = -1;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                String description = getString(R.string.file_save_permission_request);
                showPermissionRationale(description,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                String[] needed = new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };
                                // pendingPermissionCode was set to ringtoneType on entry, so the
                                // dialog asks for the permission under the same code that the
                                // direct request below uses.
                                ActivityCompat.requestPermissions(Audioplayer_1591105630_9e0fd3f851.this, needed, pendingPermissionCode);
                                break;
                            default:
                                pendingPermissionCode = -1;
                                pendingItemIndex = -1;
                                break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingPermissionCode = -1;
                            pendingItemIndex = -1;
                        }
                    });
            } else {
                String[] needed = new String[] { permission };
                ActivityCompat.requestPermissions(this, needed, ringtoneType);
            }
        }
    }

    /**
     * Each failed check ends with a toast that names the sound type, and nothing is started. The
     * checks are external storage mounted, a playlist, a valid row, not a live stream, and for
     * ringtones a telephony radio. On success, SetRingtoneService gets the track, the playlist
     * folder and the RingtoneManager type, and reports back through the RINGTONE_SET and ERROR
     * broadcasts.
     */
    private void startSetSound(int itemIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem track = null;
                if (playlist.isValidIndex(itemIndex)) {
                    track = playlist.getItem(itemIndex);
                }
                if (track != null) {
                    if (track.source.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev538025.app769247.SetRingtoneService.AUDIO_ITEM", track);
                    intent.putExtra("com.ixlerel.dev538025.app769247.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev538025.app769247.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case WRITE_SETTINGS_REQUEST:
            if (canWriteSettings()) {
                if (pendingPermissionCode != -1 && pendingItemIndex != -1) {
                    setSoundWithPermission(pendingPermissionCode, pendingItemIndex);
                }
            } else {
                pendingPermissionCode = -1;
                pendingItemIndex = -1;
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Callbacks

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters. The control bar is inflated before the buttons are looked up.
        // The list and layout manager exist before refreshList can run. The saved state is
        // restored before the playlist branch reads showingTrackInfo.
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1591105630_9e0fd3f851_activity_title);

        // The transport controls are inflated into the stub. If inflation gives no view, the stub
        // is hidden so it takes no space.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setOnClickListener(this);
        }
        ImageButton indicatorRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setOnClickListener(this);
        }

        // The layout is expected to contain the recycler. Later code such as playTrack and the
        // receivers uses recyclerView without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 means the app name resource has not been looked up yet.
        if (appNameIndex == -1) {
            appNameIndex = AppInfo.getDefaultNameIndex(this);
        }

        // True when track info was showing or still being fetched before the restart
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD_7_HTML);
            // A saved gettingTrackItem means a metadata fetch was still running when the state was
            // saved, so that counts as pending track info too.
            gettingTrackItem = savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            if (gettingTrackItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            // The saved title is put back at once, so the bar does not flash the default text
            // before the service connects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        } else {
            trackInfoPending = false;
        }

        final Intent intent = getIntent();
        if (intent != null) {
            // The extra is -1 when absent; it is used by refreshList or onServiceConnected.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingRefresh = false;

        // The playlist manager already holds state, so no load is started here. The expandable
        // flag is worked out only on a fresh start.
        if (Audioplayer_1591105630_9e0fd3f851_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1591105630_9e0fd3f851_track_types, R.array.Audioplayer_1591105630_9e0fd3f851_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audioplayer_1591105630_9e0fd3f851_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
            // Until the manager reports, the list that it holds is shown: the one this screen handed
            // it when it stopped.
            playlist = Audioplayer_1591105630_9e0fd3f851_PlaylistManager.getLoadedPlaylist();
            refreshList();
        } else {
            // No load is running. An expandable list is requested from the manager with a one-day
            // maximum age (86,400,000 ms). The age drops to 0 when track info was showing or
            // pending before the restart.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1591105630_9e0fd3f851_track_types, R.array.Audioplayer_1591105630_9e0fd3f851_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = (!showingTrackInfo && !trackInfoPending) ? DateUtils.DAY_IN_MILLIS : 0L;
                loadPlaylist(maxAgeMillis);
            } else {
                // A fixed list is built straight from the four resource arrays. It uses the same
                // storage name that expandPlaylist uses and takes its shuffle and repeat modes
                // from the saved preferences, so it can be shown at once.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.storageName = "Audioplayer_1591105630_9e0fd3f851/playlist_0";
                builder = builder.fromResources(this,
                    R.array.Audioplayer_1591105630_9e0fd3f851_track_files,
                    R.array.Audioplayer_1591105630_9e0fd3f851_track_titles,
                    R.array.Audioplayer_1591105630_9e0fd3f851_track_descriptions,
                    R.array.Audioplayer_1591105630_9e0fd3f851_track_types);
                builder.updateMode = Playlist.UpdateMode.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshList();
            }
        }

        // Volume keys on this screen adjust the music stream and not the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 means no swatch colour yet, so the icons take the toolbar theme's primary text
        // colour. onToolbarSwatchReady applies them again with the accent colour later.
        applyThemeColors(-1);
    }

    /**
     * Asks the playlist manager service to load the saved JSON list if it is no older than
     * maxAgeMillis. PlaylistManagerReceiver handles the answer: PLAYLIST_LOADED installs the list,
     * and PLAYLIST_NOT_LOADED starts expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.action.LOAD", null, this, Audioplayer_1591105630_9e0fd3f851_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME", "Audioplayer_1591105630_9e0fd3f851_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_TRACK_INFO:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showingTrackInfo = false;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showingTrackInfo = false;
                }
            }).create();
            break;
        case DIALOG_TRACK_INFO_PROGRESS:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            gettingTrackItem = null;
                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                });
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (!shareMenuEnabled) {
            menu.removeItem(R.id.share);
        } else {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        gettingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean matched = false;
        switch(item.getItemId()) {
        case R.id.share:
            String share = "";
            if (audioService != null && audioService.isPrepared()) {
                String playingTitle = audioService.getNowPlayingText();
                if (playingTitle != null && playingTitle.length() > 0 && !playingTitle.equals(getString(R.string.no_track))) {
                    share = getString(R.string.listening_to, playingTitle);
                }

                AudioItem current = audioService.getCurrentItem();
                if (current != null && current.isRemote()) {
                    if (share.length() > 0) share += " ";
                    share += current.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem current = playlist.getCurrentItem();
                share = buildNowPlayingText(current);
            }

            if (share.length() == 0) {
                final String appName = AppInfo.getAppName(this, appNameIndex);
                share = getString(R.string.listening_to, appName);
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, share);

            startActivity(shareIntent);

            matched = true;
            break;
        // The scroll position is saved before expanding, so refreshList can scroll back to it when
        // the expanded list arrives.
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();

            getEventName();
            getActivityTitleForAnalytics();

            matched = true;
            break;
        // The repeat items count as handled only when a playlist exists. The shuffle items change
        // the mode but leave matched false, so the superclass still sees them.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                matched = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                matched = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                matched = true;
            }
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            break;
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            matched = true;
            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            matched = true;
            break;
        default:
            break;
        }
        boolean handled = matched ? matched : super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case DIALOG_TRACK_INFO:
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    String title = (trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title);
                    titleView.setText(title);
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistView != null) artistView.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumView != null) albumView.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearView != null) yearView.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastView != null) shoutcastView.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog has laid out its
                            // text. Before layout the ScrollView has no content height, so a
                            // scroll to trackInfoScrollY would end at 0.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                }
            }
            break;
        // The lookup is chosen by item kind. Live streams get MetadataFetchTask on the uri, or an
        // immediate empty result when the uri matches lastBadHtml. Assets get AssetMetadataTask on
        // a descriptor opened from the assets folder. Anything else gets FileInfoTask on the uri.
        // Every path ends in showTrackInfo or an error alert.
        case DIALOG_TRACK_INFO_PROGRESS:
            final AudioItem infoItem = gettingTrackItem;
            if (infoItem != null) {
                MetadataFetchTask.ResultListener handlerCallback;

                if (infoItem.source.isLiveStream()) {
                    String badHtml = infoItem.uri;
                    if (differsFromLastHtml(badHtml)) {
                        gettingTrackItem = infoItem;

                        handlerCallback = new MetadataFetchTask.ResultListener() {
                            @Override
                            public void onResult(LookupResult trackData) {
                                showTrackInfo(infoItem, trackData);
                            }

                            @Override
                            public void onError(String html, int errorCode) {
                                // The lookup failed; the empty result that follows shows the item alone.
                                lastBadHtml = null;
                            }
                        };

                        MetadataFetchTask task = new MetadataFetchTask(handlerCallback);
                        infoTask = task;
                        task.execute(new String[] { infoItem.uri });
                    } else {
                        showTrackInfo(infoItem, LookupResult.empty());
                    }
                } else {
                    gettingTrackItem = infoItem;

                    handlerCallback = new MetadataFetchTask.ResultListener() {
                        @Override
                        public void onResult(LookupResult trackData) {
                            showTrackInfo(infoItem, trackData);
                        }

                        @Override
                        public void onError(String html, int errorCode) {
                            // The lookup failed; the empty result that follows shows the item alone.
                            lastBadHtml = null;
                        }
                    };

                    if (infoItem.isAsset()) {
                        AssetMetadataTask task = new AssetMetadataTask(handlerCallback);
                        infoTask = task;
                        try {
                            String path = infoItem.uri;
                            final String folder = playlist.folder;
                            // An asset path is prefixed with the playlist folder when one is set.
                            // For example, folder "audio" and uri "a.mp3" open "audio/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            gettingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                                        String alertTitle = getString(R.string.track_info_error_title, infoItem.title);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(Audioplayer_1591105630_9e0fd3f851.this);
                                        builder.setTitle(alertTitle)
                                                .setMessage(R.string.track_info_error_not_on_server)
                                                .setCancelable(true)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) { }
                                        });
                                        builder.create().show();
                                    }
                                });
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(handlerCallback);
                        infoTask = task;
                        task.execute(new String[] { infoItem.uri });
                    }
                }
            } else {
                // Nothing is pending, for example after a restore with no fetch running, so the
                // spinner is removed right after it appears.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    });
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleModeSubMenu = shuffleModeItem.getSubMenu();
            if (shuffleModeSubMenu != null) {
                MenuItem checkMode;
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    checkMode = shuffleModeSubMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    checkMode = shuffleModeSubMenu.findItem(R.id.shuffle_mode_on);
                }
                if (checkMode != null) {
                    checkMode.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatModeSubMenu = repeatModeItem.getSubMenu();
            if (repeatModeSubMenu != null) {
                MenuItem checkMode;
                int id = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                default:
                case OFF:
                    id = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;
                }
                checkMode = repeatModeSubMenu.findItem(id);
                if (checkMode != null) {
                    checkMode.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case SET_RINGTONE_TYPE:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSetSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case SET_NOTIFICATION_SOUND_TYPE:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSetSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case SET_ALARM_SOUND_TYPE:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSetSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        pendingPermissionCode = -1;
        pendingItemIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1591105630_9e0fd3f851_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (gettingTrackItem != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, gettingTrackItem);
        }
        outState.putString(KEY_LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev538025.app769247.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // These five service broadcasts feed AudioServiceReceiver. The default category is
            // added to match the intents the service sends.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev538025.app769247.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev538025.app769247.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev538025.app769247.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev538025.app769247.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev538025.app769247.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev538025.app769247.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev538025.app769247.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable list is saved back through the manager, unless a save is already in
        // progress.
        if (playlistExpandable && !Audioplayer_1591105630_9e0fd3f851_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // Both flags are cleared so the next onStart binds again. A bind still waiting for its
        // connection, or one whose service disconnected, is undone too.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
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

        // These two views are dropped so they are looked up again after the next start.
        titleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int accentColor) {
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(accentColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    // Actions

    private void expandPlaylist() {
        final Context appContext = getApplicationContext();
        Intent expandIntent = new Intent("com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.action.EXPAND", null, appContext, Audioplayer_1591105630_9e0fd3f851_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.storageName = "Audioplayer_1591105630_9e0fd3f851/playlist_0";
        builder.updateMode = Playlist.UpdateMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1591105630_9e0fd3f851_PlaylistManager.setPendingPlaylist(builder.build());

        expandIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1591105630_9e0fd3f851_track_files);
        expandIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1591105630_9e0fd3f851_track_titles);
        expandIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1591105630_9e0fd3f851_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1591105630_9e0fd3f851_track_types);
        expandIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME", "Audioplayer_1591105630_9e0fd3f851_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandIntent);
        startRefreshAnimation();
    }

    /**
     * With -1, the active colour is the toolbar theme's primary text colour, and it stays
     * unchanged if the theme does not resolve. Any other value is used as is. The inactive colour
     * is the theme's secondary text colour, derived from the active one. Play, pause, prev, next,
     * the title and both time labels use the active colour, while the shuffle and repeat
     * indicators start out inactive.
     */
    private void applyThemeColors(int primaryColor) {
        if (primaryColor == -1) {
            int toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                activeIconColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.obtainThemeAttributes(this, toolbarThemeId));
            }
        } else {
            activeIconColor = primaryColor;
        }
        inactiveIconColor = activeIconColor;

        final int toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            inactiveIconColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.obtainThemeAttributes(this, toolbarThemeId), activeIconColor);
        }

        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeIconColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeIconColor);
        }

        view = (ImageView) findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeIconColor);
        }
    }

    /**
     * The adapter is created once and later only given the new playlist, so the scroll position
     * can be restored right away. With a service connected, an autoplay track (or track 0 for a
     * pending refresh) is started only when the service is stopped, or paused on another list, so
     * playback already running on this list is not cut off. autoPlayTrack is consumed either way.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1591105630_9e0fd3f851));
        } else {
            AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean offNewList = !playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                    || (audioService.isPaused() && offNewList)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (pendingRefresh) {
                boolean offNewList = !playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                    || (audioService.isPaused() && offNewList)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            pendingRefresh = false;
        }
    }

    /**
     * The saved row defaults to 0 when nothing has been saved.
     */
    private void restoreListPosition() {
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final int position = prefs.getInt(KEY_LAST_POS, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * If no row is fully visible, as with an empty list, -1 is stored as 0. The playback state
     * name and current index are written too, and commit writes them at once, because this runs
     * from onPause and from refresh.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            index = (index == -1) ? 0 : index;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(KEY_LAST_POS, index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Hands the current list to the manager as the pending playlist, then sends SAVE with the JSON
     * file name.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.action.SAVE", null, this, Audioplayer_1591105630_9e0fd3f851_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME", "Audioplayer_1591105630_9e0fd3f851_playlist.json");
        Audioplayer_1591105630_9e0fd3f851_PlaylistManager.setPendingPlaylist(playlist);
        startService(saveIntent);
    }

    // Hands a freshly loaded playlist to the service, keeping the service's current track if it plays the same list
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        // refreshState runs first. If the service's list matches this screen's, no index work is
        // done. If it is a different playlist altogether, the service is left alone. Otherwise the
        // service's index is kept when it still points at its current item, and is looked up again
        // in the new list by item and then by uri when it does not. For example, if the current
        // track moved from index 3 to 5, index 5 is set.
        if (audioService != null && loadedPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.refreshState();
                if (!currentPlaylist.matches(playlist)) {
                    if (!currentPlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    int trackIndex = currentPlaylist.getCurrentIndex();
                    if (trackIndex == -1
                        || !AudioItem.areSame(currentPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = loadedPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(trackIndex)) {
                        loadedPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The service's playback state is copied over, so the new list shows the same
                // playing or paused marker before it replaces the service's list.
                loadedPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * If the options menu has not been built yet, the request is remembered, and
     * onCreateOptionsMenu starts the animation later.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * True whenever the service holds the same playlist, whether it is playing, paused or stopped.
     * The receivers and the UI code use this to ignore service events that belong to other
     * screens.
     */
    private boolean isPlayingThisPlaylist() {
        boolean isPlaying = audioService != null
            && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
        return isPlaying;
    }

    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * The local cursor moves first, then the track is fetched through the adapter, so the adapter
     * must already exist. Without a service nothing plays. titleView is cleared so that
     * updatePlaybackUi looks it up again and writes the new now-playing text. If the service is
     * not bound yet, the same play intent is used to bind it.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
        AudioItem track = (adapter != null) ? adapter.getItem(trackIndex) : null;

        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setResumeRequested(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev538025.app769247.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            titleView = null;

            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * The mode is applied to this screen's list, which is reshuffled when the mode is SHUFFLE, and
     * to the service's queue. The queue is shuffled separately only when it does not already share
     * the screen's order. The choice is saved under PLAYLIST_MODE in getPrefs, and a toast appears
     * only for a non-empty message, which the button passes and the menu does not.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist queue = (audioService != null) ? audioService.getPlaylist() : null;
        if (queue != null) {
            queue.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !queue.sharesOrderWith(playlist) : true)) {
                queue.shuffle();
            }
        }
        updateShuffleIcon(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * The mode goes to the service and to this list, the icon is redrawn, and the choice is saved
     * under REPEAT_MODE in getPrefs. Only a non-empty message is toasted.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * The text has the form "Title (album, artist, year)", listing only the parts that are
     * present. For example, title "Song" with album "A" and artist "B" gives "Song (A, B)", and
     * artist "B" alone gives "Song (B)". Remote tracks get their uri appended. With no title the
     * uri alone is used, and a null track gives an empty string. The result is always wrapped in
     * the listening_to format.
     */
    private String buildNowPlayingText(AudioItem track) {
        String nowPlaying = "";
        if (track != null) {
            if (track.title != null && track.title.length() > 0) {
                nowPlaying = track.title;

                String album = track.album;
                String artist = track.artist;
                String year = track.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying += " (";
                    if (hasAlbum) {
                        nowPlaying += album;
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasArtist) {
                        nowPlaying += artist;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }

                if (track.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += track.uri;
                }
            } else if (track.uri != null && track.uri.length() > 0){
                nowPlaying = track.uri;
            }
        }

        nowPlaying = getString(R.string.listening_to, nowPlaying);
        return nowPlaying;
    }

    /**
     * The pause button shows only when playing is true and the service is on this list. Every
     * other case shows play, so a list that is not playing never offers pause.
     */
    private void updatePlayPauseButtons(boolean playing) {
        final boolean showPlayOrPause = (playing && isPlayingThisPlaylist());

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility((showPlayOrPause) ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility((showPlayOrPause) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with the active colour. SEQUENTIAL, and any
     * other mode, resets the drawable and uses the inactive colour.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        final ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            int color;
            switch (mode) {
            case SEQUENTIAL:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                color = inactiveIconColor;
                break;
            case SHUFFLE:
                color = activeIconColor;
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                indicator.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable. Both repeat modes end tinted with the active
     * colour, while OFF and unknown modes use the inactive colour.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int color;
            switch (mode) {
            case OFF:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                color = inactiveIconColor;
                break;
            case ONE_TRACK:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                color = activeIconColor;
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                color = activeIconColor;
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                indicator.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * This named preferences file holds the shuffle and repeat choices. It is separate from
     * getPreferences, which stores the list position.
     */
    private SharedPreferences getPrefs() {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev538025.app769247.AudioActivity", MODE_PRIVATE);
        return prefs;
    }

    /**
     * loadSavedShuffleMode returns SEQUENTIAL when nothing is stored, so the playlist and service
     * fallbacks matter only if no preferences object is available. A stored name that is not a
     * ShuffleMode constant makes valueOf throw IllegalArgumentException. getRepeatMode works the
     * same way with OFF as its default.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode audioShuffleMode = loadSavedShuffleMode();
        if (audioShuffleMode == null) {
            if (playlist != null) {
                audioShuffleMode = playlist.shuffleMode;
            } else if (audioService != null){
                audioShuffleMode = audioService.getShuffleMode();
            } else {
                audioShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return audioShuffleMode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode audioRepeatMode = loadSavedRepeatMode();
        if (audioRepeatMode == null) {
            if (playlist != null) {
                audioRepeatMode = playlist.repeatMode;
            } else if (audioService != null){
                audioRepeatMode = audioService.getRepeatMode();
            } else {
                audioRepeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return audioRepeatMode;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode audioShuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String shuffleName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            audioShuffleMode = Playlist.ShuffleMode.valueOf(shuffleName);
        }
        return audioShuffleMode;
    }

    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode audioRepeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String repeatName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            audioRepeatMode = Playlist.RepeatMode.valueOf(repeatName);
        }
        return audioRepeatMode;
    }

    /**
     * Empty or null messages are skipped. The Toast is made once with empty text and then gets new
     * text for each message.
     */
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
     * seekBar is looked up again on every call. With no service, or a service on another list, the
     * bar returns to idle: disabled, zero times, the no_track title, no blinking and a redrawn
     * list. Otherwise the seek bar is enabled. If the track is prepared, the bar gets its maximum,
     * position and times, and the progress loop starts while playing.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingThisPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            } else {
                seekBar.setEnabled(true);
            }
            if (audioService.isPrepared()) {
                int maxVal = audioService.getDuration();
                seekBar.setMax(maxVal);
                // The title is replaced only when the view was just looked up again, nothing has
                // been shown yet, or it still reads no_track, so an error message or other set
                // text stays.
                if ((titleView == null) || (statusText == null) || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int progress = audioService.getCurrentPosition();
                if (progress != -1) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormat.format(progress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                setTotalTime((duration != -1) ? TimeFormat.format(duration) : "0:00");
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }

            // Only drags by the user seek, and only when the service is on this list; otherwise
            // the drag moves just the time label. Progress set from code, where fromUser is false,
            // is ignored.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormat.format(progress));
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar sb) { }
                @Override
                public void onStopTrackingTouch(SeekBar sb) { }
            });

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Clears the fetch state right away on the calling thread. It then posts the UI work to the
     * main thread, where the progress dialog is removed, the dialog fields are set and
     * DIALOG_TRACK_INFO is shown from the top. The empty result is recognised by identity with
     * LookupResult.empty().
     */
    private void showTrackInfo(final AudioItem infoItem, final LookupResult trackData) {
        infoTask = null;
        gettingTrackItem = null;

        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(DIALOG_TRACK_INFO_PROGRESS);

                String statusText = "";
                if (trackData != null && trackData != LookupResult.empty()) {
                    final String newLine = System.getProperty("line.separator");

                    // A non-empty song title is placed under the item title after a blank line.
                    // For example, item "Radio" and song "Tune" give "Radio", an empty line, then
                    // "Tune".
                    trackInfoTitle = (trackData.getSongTitle().length() > 0) ? infoItem.title + newLine + newLine + trackData.getSongTitle() : infoItem.title;
                    // online 0 reads offline and any other value online. Current and unique
                    // listeners, peak, maximum and bitrate each get their own line.
                    statusText = getString(trackData.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                            newLine + getString(R.string.metadata_current_listeners, trackData.currentListeners, trackData.uniqueListeners) +
                            newLine + getString(R.string.metadata_peak_listeners, trackData.peakListeners) +
                            newLine + getString(R.string.metadata_max_listeners, trackData.maxListeners) +
                            newLine + getString(R.string.metadata_bitrate, trackData.bitrate);
                } else {
                    trackInfoTitle = infoItem.title;
                }
                trackInfoShoutcast = statusText;
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = infoItem.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(DIALOG_TRACK_INFO);
                differsFromLastHtml(infoItem.uri);
            }
        });
    }

    /**
     * The blinker is stopped only once the time view has been found, and the view is then left
     * visible so a stopped track never keeps it hidden.
     */
    private void stopBlinking() {
        if (blinker == null) {
            return;
        }
        if (currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null uri never differs. Otherwise the result is true unless the uri equals lastBadHtml
     * exactly.
     */
    private boolean differsFromLastHtml(String badHtml) {
        boolean differ = (badHtml != null)
            && (!badHtml.equals(lastBadHtml));
        return differ;
    }

    /**
     * Only MEDIA_MOUNTED counts. A read-only mount or missing storage reports false.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Brings the cache service's records into line with the files on disk and with the playback
     * state, off the main thread. The activity field must be set before execute. doInBackground
     * returns whether any record changed, and onPostExecute then redraws the list.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1591105630_9e0fd3f851 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;

            // Without a playlist or a connected cache service there is nothing to check, so the
            // task reports no change.
            if (activity.playlist == null || activity.cacheService == null) {
                return Boolean.valueOf(changed);
            }

            boolean cachingEnabled = CachePrefs.isStorageAvailable();
            boolean queueDownloadAllowed = CachePrefs.isQueueDownloadAllowed();
            if (activity.audioService != null) {
                boolean serviceOnThisList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // isCurrentTrack is used only together with serviceOnThisList, so its value does not matter
                // when the service is on another list.
                AudioItem currentItem = (serviceOnThisList) ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = activity.playlist.size();
                for (int i = 0; i < size && !isCancelled(); ++i) {
                    AudioItem track = activity.playlist.getItem(i);
                    if (track != null) {
                        String path = track.uri;
                        boolean isCurrentTrack = track.isSameTrack(currentItem);
                        if (activity.cacheService.isItemLoaded(path)) {
                            CacheItem item = activity.cacheService.getCacheItem(path);
                            // A complete record whose file is gone, or whose storage is
                            // unavailable, is marked incomplete so the row stops showing it as
                            // cached.
                            if (item.complete) {
                                boolean isComplete = cachingEnabled
                                    && activity.cacheService != null
                                    && item.filePath != null
                                    && item.filePath.length() > 0
                                    && new File(activity.cacheService.getItemPath(path)).exists();
                                if (!isComplete) {
                                    activity.cacheService.setItemComplete(path, false);
                                    changed = true;
                                }
                            } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean exists = cachingEnabled
                                    && activity.cacheService != null
                                    && item.filePath != null
                                    && item.filePath.length() > 0
                                    && new File(activity.cacheService.getItemPath(path)).exists();
                                if (exists) {
                                    activity.cacheService.setItemComplete(path, true);
                                } else {
                                    activity.cacheService.setItemStatus(path, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }

                            CacheItem.CacheState state = item.state;
                            // Queued downloads are resumed only when queue downloads are allowed
                            // and the track can still be cached.
                            if (queueDownloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                if (track.isCacheable() && !track.source.isLiveStream()) {
                                    activity.cacheService.downloadFile(track.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                if (!serviceOnThisList || !isCurrentTrack) {
                                    activity.cacheService.setItemStatus(path, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current track's status follows the service: STREAMING or PLAYING
                        // while playing, and PAUSED while paused. A stopped service leaves the
                        // status as it is.
                        if (serviceOnThisList && isCurrentTrack) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setItemStatus(path, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.cacheService.setItemStatus(path, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setItemStatus(path, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only the file checks run. The continue statements
                // skip the change flag for records that needed no update.
                int size = activity.playlist.size();
                for (int i = 0; i < size && !isCancelled(); ++i) {
                    AudioItem track = activity.playlist.getItem(i);
                    if (track != null) {
                        String path = track.uri;
                        if (activity.cacheService.isItemLoaded(path)) {
                            CacheItem item = activity.cacheService.getCacheItem(path);
                            if (item.complete) {
                                boolean isComplete = cachingEnabled
                                    && activity.cacheService != null
                                    && item.filePath != null
                                    && item.filePath.length() > 0
                                    && new File(activity.cacheService.getItemPath(path)).exists();
                                if (!isComplete) {
                                    activity.cacheService.setItemComplete(path, false);
                                } else {
                                    continue;
                                }
                            } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean isComplete = cachingEnabled
                                    && activity.cacheService != null
                                    && item.filePath != null
                                    && item.filePath.length() > 0
                                    && new File(activity.cacheService.getItemPath(path)).exists();
                                if (isComplete) {
                                    activity.cacheService.setItemComplete(path, true);
                                } else {
                                    activity.cacheService.setItemStatus(path, CacheItem.CacheState.NONE);
                                }
                            } else {
                                continue;
                            }

                            changed = true;
                        }
                    }
                }
            }

            return Boolean.valueOf(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object res) {
            boolean changed = ((Boolean)res).booleanValue();

            if (!isCancelled() && changed) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    /**
     * Every service broadcast is ignored while the service is on another playlist. Each state
     * change also redraws the list, so the row markers follow playback.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev538025.app769247.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev538025.app769247.extra.PLAYER_TYPE", 0);

                // A missing or unknown state name makes valueOf throw, with NullPointerException
                // for null and IllegalArgumentException for an unknown name.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                // While preparing, the new now-playing title is shown, pause is offered, blinking
                // stops and the time returns to 0:00.
                case Preparing:
                    if (audioService != null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    updatePlayPauseButtons(true);
                    stopBlinking();

                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime("0:00");
                    break;
                case Playing:
                    updatePlaybackUi();
                    updatePlayPauseButtons(true);
                    stopBlinking();
                    break;
                // A pause flashes the elapsed time by starting the blinker.
                case Paused:
                    updatePlayPauseButtons(false);

                    if (blinker != null) {
                        blinker.start();
                    }
                    break;
                // When stopped, the bar resets to zero. The title is emptied unless it already
                // reads no_track, which is left in place.
                case Stopped:
                    if (seekBar == null) {
                        seekBar = (SeekBar)findViewById(R.id.seekbar);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime("0:00");
                    updatePlayPauseButtons(false);
                    stopBlinking();

                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle("");
                    }
                    break;
                default:
                    break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                if ("com.ixlerel.dev538025.app769247.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        int position = intent.getIntExtra("com.ixlerel.dev538025.app769247.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    }
                } else {
                    // Empty text becomes no_track. Non-empty text that arrives while the service
                    // is stopped is replaced by an empty title, unless the title currently reads
                    // no_track.
                    if ("com.ixlerel.dev538025.app769247.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                        String nowPlaying = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.NOW_PLAYING_TEXT");
                        if (nowPlaying == null || nowPlaying.length() == 0) {
                            nowPlaying = getString(R.string.no_track);
                        } else {
                            if ((audioService != null)
                                && (audioService.getState() == AudioService.PlaybackState.Stopped)
                                && (statusText != null)
                                && !statusText.equals(getString(R.string.no_track))) {
                                nowPlaying = "";
                            }
                        }
                        setTrackTitle(nowPlaying);
                    } else {
                        // Only ERROR changes the UI here, by showing its message in the title.
                        // TRACK_CHANGED and other actions are ignored.
                        if (!"com.ixlerel.dev538025.app769247.broadcast.TRACK_CHANGED".equals(action)
                            && "com.ixlerel.dev538025.app769247.broadcast.ERROR".equals(action)) {
                            String errorMessage = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.ERROR_MESSAGE");
                            if (errorMessage != null) {
                                setTrackTitle(errorMessage);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the manager's answers. LOADED and EXPANDED install the new list, NOT_LOADED asks for
     * an expansion, and ERROR with ERROR_EXPANDING stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The service follows the new list only if it had none or was playing the old one
                boolean sync = audioService != null
                    && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1591105630_9e0fd3f851_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    // The loaded list takes the saved repeat and shuffle choices, not the ones
                    // stored with it, before it is synced, shown and saved back.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    savePlaylist();

                    if (sync) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    updatePlaybackUi();

                    if (audioService != null && isPlayingThisPlaylist()
                        && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else {
                // The manager had no saved list to load, so the list is built by expansion.
                if ("com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                    expandPlaylist();
                } else {
                    if ("com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                        // Same as LOADED but without savePlaylist, because the expand request
                        // already set SAVE_AFTER_EXPANDING. The animation stops whether or not a
                        // list came back.
                        boolean sync = audioService != null
                            && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                        Playlist.RepeatMode repeatMode = getRepeatMode();
                        Playlist.ShuffleMode shuffleMode = getShuffleMode();

                        Playlist loadedPlaylist = Audioplayer_1591105630_9e0fd3f851_PlaylistManager.getLoadedPlaylist();
                        if (loadedPlaylist != null) {
                            playlist = loadedPlaylist;
                            playlist.repeatMode = repeatMode;
                            playlist.shuffleMode = shuffleMode;
                            syncServicePlaylist(playlist);
                            refreshList();
                            updateShuffleIcon(getShuffleMode());
                            updateRepeatIcon(getRepeatMode());
                            if (sync) {
                                audioService.setPlaylist(playlist);
                                audioService.startPosition = 0;
                            }
                        }

                        stopRefreshAnimation();
                    } else {
                        if ("com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                        } else if ("com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager.broadcast.ERROR".equals(action)) {
                            // Only ERROR_EXPANDING has an effect here. A status string that is not
                            // a PlaylistStatus constant makes valueOf throw.
                            String status = intent.getStringExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.STATUS");
                            if (status != null) {
                                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                                switch (playlistStatus) {
                                case ERROR_EXPANDING:
                                    stopRefreshAnimation();
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev538025.app769247.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev538025.app769247.SetRingtoneService.ERROR".equals(action)) {
            }
        }

    }

    // Services

    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService)((LocalBinder)service).serviceRef.get();

            serviceBound = true;

            updatePlaybackUi();
            if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist queue = audioService.getPlaylist();
                if (queue != null && queue.size() != 0) {
                    if (playlist.isSamePlaylist(queue)) {
                        playlist = queue;
                        audioService.startPosition = 0;
                        audioService.setResumeRequested(false);
                        AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(queue);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setResumeRequested(false);
                }

                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingRefresh = false;
                } else if (pendingRefresh) {
                    playTrack(0);
                    pendingRefresh = false;
                }
            }

            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((LocalBinder)service).serviceRef.get();

            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeCacheFile("Audioplayer_1591105630_9e0fd3f851_cache.dat");
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Audioplayer_1591105630_9e0fd3f851.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheBinding = null;
        }
    };
}
