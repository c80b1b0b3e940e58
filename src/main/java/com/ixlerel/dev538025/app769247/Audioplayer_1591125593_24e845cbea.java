/*
 * Shows an audio playlist in a RecyclerView with a transport bar, and controls playback by sending
 * intents to a bound AudioService, while a bound AudioCacheService records which tracks are
 * downloaded. The playlist is built in one of two ways. It can come straight from resource arrays.
 * If it is expandable, Audioplayer_1591125593_24e845cbea_PlaylistManager loads, expands and saves
 * it, and reports back through local broadcasts that PlaylistManagerReceiver handles.
 * AudioServiceReceiver copies playback state, position and now-playing text into the controls.
 * Service bindings and receivers are set up in onStart and released in onStop, so every service
 * call checks for a null reference first. Shuffle and repeat choices persist in a private
 * preferences file and are read back on each use.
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

import com.ixlerel.dev538025.app769247.Playlist.AdvanceReason;
import com.ixlerel.dev538025.app769247.Playlist.RepeatMode;
import com.ixlerel.dev538025.app769247.Playlist.ShuffleMode;
import com.ixlerel.dev538025.app769247.Playlist.UpdateMode;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the RecyclerView adapter's row-click and context-menu listener and as the click
 * listener for every transport button. A row tap goes to playTrack, a long press builds a menu in
 * onCreateContextMenu, and the chosen item is dispatched by onContextItemSelected.
 */
public class Audioplayer_1591125593_24e845cbea extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {

    /**
     * Obtained in onCreate. All three receivers register on it in onStart, so they only see
     * broadcasts sent through LocalBroadcastManager inside this process.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Each receiver field is null while unregistered. onStart registers a receiver only when its
     * field is null, and onStop unregisters it and nulls the field, so it is never registered
     * twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Holds the last background colour reported by onToolbarSwatchReady. The same colour is
     * painted behind the music_controls bar.
     */
    private int toolbarColor;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Read by refreshList and onServiceConnected: when it is true, they start track 0 and then
     * reset it. onCreate sets it to false.
     */
    private boolean expandPending;

    /**
     * Set to true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Overwritten from PodcastPreferences in every onStart. The default only holds before the
     * first start.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * -1 means no name index has been chosen yet. onCreate fills it from AppInfo, and the share
     * actions use it when they fall back to the app name.
     */
    int appNameIndex = -1;

    private static boolean debugMode = true;
    /**
     * A single static instance shared by every instance of this activity. isParentReachable asks
     * it whether the "material" theme is available.
     */
    private static ThemeChecker themeChecker = new ThemeChecker();
    /**
     * Builds the event key by lower-casing the literal and adding a suffix, so "Audio" becomes
     * "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }
    /**
     * Returns true only when the external storage state equals MEDIA_MOUNTED. A read-only mount
     * reports a different state and gives false, and setRingtone then refuses to run.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Vertical scroll offset of the info dialog's ScrollView. onSaveInstanceState reads it from
     * the view, onCreate restores it, and onPrepareDialog applies it with a posted scrollTo. It is
     * reset to 0 whenever new info is shown.
     */
    int trackInfoScrollY;
    /**
     * These trackInfo fields hold the text of the track-info dialog. onPrepareDialog hides the
     * heading, line and text of every section whose value is null or empty. They survive
     * recreation through the saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The last text passed to setTrackTitle, kept even when the title view is absent. Several
     * paths compare it with R.string.no_track to decide whether a real title is showing. It is
     * saved and restored with the instance state.
     */
    private String statusText;

    /**
     * The item whose info is being looked up. Non-null means a lookup is in flight. It is saved as
     * a Parcelable so that a recreated activity knows a lookup was pending. The non-live listener
     * compares against it by identity to drop results that arrive for an older request.
     */
    AudioItem pendingTrackItem;
    /**
     * The request code of a ringtone, notification or alarm action that is waiting for a
     * permission. It is set and cleared together with pendingPosition, and -1 in both means
     * nothing is pending.
     */
    private int pendingType = -1;
    private int pendingPosition = -1;

    /**
     * Set in onServiceConnected from the LocalBinder's serviceRef. It is null before binding and
     * after onDestroy, so every use checks it first.
     */
    private AudioService audioService;
    /**
     * The metadata task that is currently running. onDestroy and the progress dialog's cancel
     * listener cancel it, and showTrackInfo and clearTrackInfoState drop it.
     */
    BackgroundTask infoTask;
    /**
     * Compared with an item's URI by isNewBadHtml and restored from the bundle. It is volatile, so
     * a read on any thread sees the latest write.
     */
    volatile String lastBadHtml;

    /**
     * True when the track resource arrays mark the playlist as expandable. It decides whether
     * onCreate goes through the playlist manager, whether onRestart reloads, and whether onStop
     * saves the playlist file.
     */
    private boolean playlistExpandable;

    /**
     * Each of these four flags gates both the menu entry added in onCreateContextMenu and its
     * handler in onContextItemSelected. Setting one to false therefore hides the action and also
     * ignores it.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the toolbar share item entirely.
     */
    private boolean shareActionEnabled = true;

    /**
     * Created with the no-argument constructor while the activity is being built, so it is tied to
     * the main thread's Looper. The runnables that showTrackInfo and onPrepareDialog post to it
     * run on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1591125593_24e845cbea_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * The class names are read from the activity_000_classes string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when themeChecker finds the "material" theme.
        return themeChecker.isThemeAvailable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS: {
                if (canWriteSettings()) {
                    // activate pending ringtone action
                    if (pendingType != -1 && pendingPosition != -1) {
                        requestRingtone(pendingType, pendingPosition);
                    }
                } else {
                    pendingType = -1;
                    pendingPosition = -1;
                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onItemClick(int pos) {
        if (pos < 0) return;
        playTrack(pos);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position)) return;
        AudioItem item = playlist.getItem(position);
        // A row with an item gets its title as header and a track-info entry. A null item gets a
        // generic header and no info entry.
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(CONTEXT_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry is offered only when hasTelephony reports a phone radio. Notification
        // and alarm sounds do not depend on one.
        if (ringtoneEnabled && hasTelephony()) {
            menu.add(CONTEXT_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(CONTEXT_GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(CONTEXT_GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(CONTEXT_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;
        int id = view.getId();
        if (id == R.id.play) {
            // Play hands this screen's playlist to the service, resets its start position, and
            // asks it to play the playlist's current index (0 when there is no playlist) with
            // player type 0. Nothing happens until the service is bound.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra(EXTRA_PLAYER_TYPE, 0);
                startService(intent);

                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service is playing this playlist, the service moves to the previous track.
            // Otherwise only the local playlist's index moves back and the list is redrawn,
            // without starting playback.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            // Mirrors the previous button. With the service playing this list it skips forward;
            // otherwise the local index advances with reason MANUAL and the rows are redrawn.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between the two modes. Any mode other than SEQUENTIAL is treated as on and
            // switched off.
            if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Each tap moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
            // OFF, and a toast names the new mode.
            RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            // Setting a system sound needs permission to write system settings. If it is already
            // granted, requestRingtone goes on to check storage permission. Otherwise
            // requestWriteSettings asks first, and onActivityResult resumes the flow with the
            // saved position.
            case CONTEXT_GROUP_RINGTONE:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestRingtone(REQUEST_CODE_RINGTONE, position);
                    } else {
                        requestWriteSettings(REQUEST_CODE_RINGTONE, position);
                    }
                }
                return true;
            case CONTEXT_GROUP_NOTIFICATION:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestRingtone(REQUEST_CODE_NOTIFICATION, position);
                    } else {
                        requestWriteSettings(REQUEST_CODE_NOTIFICATION, position);
                    }
                }
                return true;
            case CONTEXT_GROUP_ALARM:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestRingtone(REQUEST_CODE_ALARM, position);
                    } else {
                        requestWriteSettings(REQUEST_CODE_ALARM, position);
                    }
                }
                return true;
            case CONTEXT_GROUP_SHARE:
                // The share text comes from buildTrackTitle. If that text is empty, the "listening
                // to" string with the app's name is used instead. The chooser opens only if an
                // intent was actually built.
                if (shareEnabled) {
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            String title = buildTrackTitle(item);
                            if (title.length() == 0)
                                title = getString(R.string.listening_to, AppInfo.getAppName(this, appNameIndex));

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                        startActivity(intent);
                }
                return true;
            case CONTEXT_GROUP_TRACK_INFO:
                // Only records the item and shows the progress dialog. The lookup itself starts in
                // onPrepareDialog, when that dialog is prepared.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        pendingTrackItem = item;
                        showDialog(PROGRESS_TRACK_INFO_ID);
                    }
                }
                return true;
            case CONTEXT_GROUP_DOWNLOAD_AND_PLAY: {
                // Only cacheable items that are not live streams can be downloaded. The play
                // intent carries the row index, playlist id, manager prefix and title. It also
                // carries a PendingIntent that reloads the playlist file, so the service can
                // rebuild the list when the download finishes.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null && item.isCacheable() && !item.source.isLiveStream()) {
                        // Each PendingIntent built here gets its own request code from
                        // RequestCodeGenerator.
                        int requestCode = RequestCodeGenerator.next();
                        Playlist list = playlist;
                        String name = item.title;
                        Intent playIntent = new Intent("com.ixlerel.dev538025.app769247.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra(EXTRA_TRACK_INDEX, position);
                        playIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
                        if (list != null) {
                            playIntent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYLIST_ID", list.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1591125593_24e845cbea_PlaylistManager.getPrefix());
                        if (name != null && !name.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev538025.app769247.extra.TITLE", name);
                        }

                        Intent loadIntent = Audioplayer_1591125593_24e845cbea_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        playIntent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodeGenerator.next(), loadIntent, 0));

                        // The play intent is wrapped in a PendingIntent and passed to the cache
                        // service as its autoplay action. If no PendingIntent is returned, the
                        // user is told and nothing is downloaded.
                        PendingIntent intent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (intent == null) {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            return true;
                        }

                        // A bound cache service is called directly. Before binding completes, the
                        // same request is sent as a DOWNLOAD intent with the autoplay extras,
                        // which starts the service.
                        if (cacheService != null)
                            cacheService.download(item.uri, false, true, intent);
                        else {
                            Intent downloadIntent = new Intent(ACTION_CACHE_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra(EXTRA_FROM_URI, item.uri);
                            downloadIntent.putExtra(EXTRA_AUTOPLAY, true);
                            downloadIntent.putExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY_INTENT", intent);
                            startService(downloadIntent);
                        }
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                }
                return true;
            }
            case CONTEXT_GROUP_DOWNLOAD: {
                // Same eligibility rules as download-and-play, but without autoplay and without a
                // play intent.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null && item.isCacheable() && !item.source.isLiveStream()) {
                        if (cacheService != null)
                            cacheService.downloadFile(item.uri);
                        else {
                            Intent downloadIntent = new Intent(ACTION_CACHE_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra(EXTRA_FROM_URI, item.uri);
                            downloadIntent.putExtra(EXTRA_AUTOPLAY, false);
                            startService(downloadIntent);
                        }
                    }
                }
                return true;
            }
            case CONTEXT_GROUP_CANCEL_DOWNLOAD: {
                // Cancelling needs the bound cache service. If it is not bound yet, the selection
                // does nothing.
                if (playlist != null && cacheService != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        cacheService.cancelDownload(item.uri);
                    }
                }
                return true;
            }
            case CONTEXT_GROUP_PLAY:
            // Both play groups start the row through playTrack. The cache-mode variant has no
            // separate handling here.
            case CONTEXT_GROUP_PLAY_IN_CACHE_MODE: {
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                return true;
            }
            case CONTEXT_GROUP_PAUSE_TRACK: {
                // Acts only when this row is the service's current track in the same playlist. The
                // start position and resume request are cleared first, so the paused track is not
                // resumed from an old offset.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setResumeRequested(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                return true;
            }
            case CONTEXT_GROUP_STOP_TRACK: {
                // Uses the same current-track check as pause, then sends the service's stop
                // action.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setResumeRequested(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                return true;
            }
            case CONTEXT_GROUP_RESET_POSITION: {
                // For the track that is playing, this seeks the service to 0 and zeroes the cached
                // size. For any other row, only the cached size is zeroed, which needs the cache
                // service. The list is redrawn only if one of these happened.
                boolean dataChanged = false;
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setResumeRequested(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            String src = playlist.getUri(position);
                            cacheService.setItemSize(src, 0);
                        }
                        dataChanged = true;
                    } else if (cacheService != null) {
                        String src = playlist.getUri(position);
                        cacheService.setItemSize(src, 0);
                        dataChanged = true;
                    }
                }
                if (dataChanged) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                return true;
            }
            case CONTEXT_GROUP_DELETE_CACHE: {
                // With the cache service bound, the item is deleted directly. Otherwise a DELETE
                // intent with the item URI starts the service to do it.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        if (cacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev538025.app769247.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra(EXTRA_FROM_URI, item.uri);
                            startService(intent);
                        } else {
                            cacheService.deleteCacheItem(item.uri);
                        }
                    }
                }
                return true;
            }
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1591125593_24e845cbea_activity_title);

        // show music controls
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            // With the inflated id set to NO_ID, the inflated layout keeps the id its own root
            // declares.
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(View.NO_ID);
            if (musicControls.inflate() == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons may already be cached in fields. Every lookup is
        // null-checked, so a layout without one of these buttons still works.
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A vertical LinearLayoutManager is kept in a field because saveListState and
        // restoreListIndex read and set its scroll position.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameIndex == -1) {
            appNameIndex = AppInfo.getDefaultNameIndex(this);
        }

        // Becomes true when the saved bundle shows a lookup was in flight. It changes the max age
        // passed to the playlist load below.
        boolean waitingForTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_TRACK_INFO_SHOWN);
            lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_HTML);
            pendingTrackItem = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            if (pendingTrackItem != null) {
                waitingForTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(STATE_TITLE_TEXT);
            trackInfoAlbum = savedInstanceState.getString(STATE_ALBUM_TEXT);
            trackInfoArtist = savedInstanceState.getString(STATE_ARTIST_TEXT);
            trackInfoYear = savedInstanceState.getString(STATE_YEAR_TEXT);
            trackInfoShoutcast = savedInstanceState.getString(STATE_SHOUTCAST_TEXT);
            trackInfoDescription = savedInstanceState.getString(STATE_DESCRIPTION_TEXT);
            trackInfoScrollY = savedInstanceState.getInt(STATE_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS);
            // Puts the saved status back on the title view at once, before any service broadcast
            // arrives.
            if (statusText != null)
                setTrackTitle(statusText);
            // Restoring these before the options menu is built lets onCreateOptionsMenu keep the
            // refresh item and resume its spinner.
            startProgressWhenReady = savedInstanceState.getBoolean(STATE_PROGRESS_SPINNING);
            needRefreshAction = savedInstanceState.getBoolean(STATE_REQUEST_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // The track to start automatically, or -1 if the launching intent gives none.
            // refreshList or onServiceConnected uses it once and then resets it.
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        expandPending = false;

        // When the manager is idle, the resource arrays decide the path. An expandable list shows
        // the refresh action and asks the manager to load the saved file: the max age is
        // 86,400,000 ms (24 hours), or 0 when the info dialog was showing or a lookup was pending.
        // A plain list is built directly from the four arrays.
        if (!Audioplayer_1591125593_24e845cbea_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1591125593_24e845cbea_track_types, R.array.Audioplayer_1591125593_24e845cbea_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylistFile(!showingTrackInfo && !waitingForTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.storageName = "Audioplayer_1591125593_24e845cbea/playlist_3";
                builder = builder.fromResources(this,
                        R.array.Audioplayer_1591125593_24e845cbea_track_files,
                        R.array.Audioplayer_1591125593_24e845cbea_track_titles,
                        R.array.Audioplayer_1591125593_24e845cbea_track_descriptions,
                        R.array.Audioplayer_1591125593_24e845cbea_track_types);
                // The directly built list gets the same storage name, update mode, stored shuffle
                // and repeat modes and owner class that expandPlaylist uses. Keeping them the same
                // lets both paths describe the same playlist.
                builder.updateMode = UpdateMode.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshList();
            }
        } else {
            // The manager is already working, for example after a rotation. The expandable flag is
            // recomputed only on a fresh start, since a restored bundle already holds it, and the
            // spinner restarts while an expansion is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1591125593_24e845cbea_track_types, R.array.Audioplayer_1591125593_24e845cbea_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1591125593_24e845cbea_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
            // Until the manager reports, the list that it holds is shown: the one this screen handed
            // it when it stopped.
            playlist = Audioplayer_1591125593_24e845cbea_PlaylistManager.getLoadedPlaylist();
            refreshList();
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The current display rotation is stored in lastRotation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // Passing -1 makes applyToolbarColors take the icon colour from the toolbar theme.
        applyToolbarColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG_ID: {
                // The inflated view is kept in trackInfoView so that onPrepareDialog and
                // onSaveInstanceState can reach its fields and ScrollView.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface iface, int which) {
                                // Both OK and cancel clear showingTrackInfo, so the saved state
                                // stops marking the dialog as shown.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case PROGRESS_TRACK_INFO_ID: {
                // An indeterminate spinner shows while a lookup runs. Cancelling it stops the task
                // and drops the pending item. removeDialog then discards the instance, so the next
                // showDialog builds a fresh one through onCreateDialog.
                dialog = new ProgressDialog(this);
                ProgressDialog progress = (ProgressDialog) dialog;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingTrackItem = null;
                            removeDialog(PROGRESS_TRACK_INFO_ID);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // the menu is already inflated above, so it is not inflated again
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.share: {
                String title = "";
                // While the service is prepared, the share text uses its now-playing text,
                // skipping the "no track" placeholder, and adds the URI of a remote item.
                // Otherwise it uses the playlist's current item through buildTrackTitle. If both
                // give nothing, the app-name text is used.
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        title = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem item = audioService.getCurrentItem();
                    if (item != null && item.isRemote()) {
                        if (title.length() > 0) {
                            title += " ";
                        }
                        title += item.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    title = buildTrackTitle(playlist.getCurrentItem());
                }
                if (title.length() == 0)
                    title = getString(R.string.listening_to, AppInfo.getAppName(this, appNameIndex));

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                // handled stays false for both shuffle items, so super.onOptionsItemSelected also
                // receives them after the mode is set.
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                // The repeat items count as handled only when a playlist exists. Without one the
                // mode is not changed here.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.refresh: {
                // Saves the list scroll and playback state first, then asks the manager to rebuild
                // the expanded playlist. The refresh action only exists for expandable playlists.
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case TRACK_INFO_DIALOG_ID:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty or null title falls back to the "no title" string. Every other
                        // section is hidden instead.
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Artist, album, year, the trackInfoShoutcast text and description all follow
                    // one pattern. The heading, divider line and text are shown only when the
                    // value is non-empty, so a section the lookup did not fill disappears
                    // completely.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);

                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the pending layout pass,
                                // when the ScrollView has measured its new text.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                }
                break;
            case PROGRESS_TRACK_INFO_ID:
                // Starts the lookup for pendingTrackItem. Live streams go through
                // MetadataFetchTask. Other items go through AssetMetadataTask for bundled assets
                // or FileInfoTask for anything else. Each result reaches showTrackInfo.
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    if (item.source.isLiveStream()) {
                        // A live stream whose URI equals lastBadHtml skips the network fetch and
                        // shows the item with an empty lookup result.
                        if (!isNewBadHtml(item.uri)) {
                            showTrackInfo(item, LookupResult.empty());
                            return;
                        }
                        pendingTrackItem = item;
                        MetadataFetchTask.ResultListener listener = new Audioplayer_1591125593_24e845cbea_LookupResultListener(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                    } else {
                        pendingTrackItem = item;
                        MetadataFetchTask.ResultListener listener = new MetadataFetchTask.ResultListener() {
                            public void onResult(LookupResult result) {
                                // only show track info if we were already getting it
                                if (item == pendingTrackItem) {
                                    showTrackInfo(item, result);
                                }
                            }

                            public void onError(String html, int errorCode) {
                                // An error is shown like a lookup with no result, so the user
                                // still sees the item's own title and description.
                                onResult(null);
                            }
                        };
                        if (item.isAsset()) {
                            AssetMetadataTask task = new AssetMetadataTask(listener);
                            infoTask = task;
                            try {
                                // The asset path gets the playlist folder prepended when one is
                                // set. Folder "music" with item "a.mp3" opens "music/a.mp3".
                                String url = item.uri;
                                String folder = playlist.folder;
                                if (folder != null && !"".equals(folder)) {
                                    url = folder + "/" + url;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(url);
                                task.execute(fd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Audioplayer_1591125593_24e845cbea_ShowDefaultTrackInfo(this, item));
                                }
                            }
                        } else {
                            FileInfoTask task = new FileInfoTask(listener);
                            infoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    // Nothing to look up: the progress dialog is dismissed and the user told.
                    handler.post(new Audioplayer_1591125593_24e845cbea_ShowTrackInfoErrorToast(this));
                }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                menuItem = subMenu.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                // repeat_mode_off is the default, so OFF and any unlisted mode both check the
                // "off" entry.
                int id = R.id.repeat_mode_off;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                menuItem = subMenu.findItem(id);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Audioplayer_1591125593_24e845cbea.REQUEST_CODE_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case Audioplayer_1591125593_24e845cbea.REQUEST_CODE_NOTIFICATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case Audioplayer_1591125593_24e845cbea.REQUEST_CODE_ALARM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingType = -1;
        pendingPosition = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus plStatus = Audioplayer_1591125593_24e845cbea_PlaylistManager.getStatus(this);
            if (plStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (plStatus == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000L);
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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable(STATE_GETTING_TRACK_INFO, pendingTrackItem);
        }
        savedInstanceState.putString(STATE_LAST_BAD_HTML, lastBadHtml);
        savedInstanceState.putBoolean(STATE_TRACK_INFO_SHOWN, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(STATE_SCROLL_Y, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(STATE_TITLE_TEXT, trackInfoTitle);
        savedInstanceState.putString(STATE_ALBUM_TEXT, trackInfoAlbum);
        savedInstanceState.putString(STATE_ARTIST_TEXT, trackInfoArtist);
        savedInstanceState.putString(STATE_YEAR_TEXT, trackInfoYear);
        savedInstanceState.putString(STATE_SHOUTCAST_TEXT, trackInfoShoutcast);
        savedInstanceState.putString(STATE_DESCRIPTION_TEXT, trackInfoDescription);
        savedInstanceState.putBoolean(STATE_PROGRESS_SPINNING, startProgressWhenReady);
        savedInstanceState.putBoolean(STATE_REQUEST_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(STATUS, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound) {
            // serviceBinding prevents a second bindService while the first connection is still
            // pending. onServiceConnected later sets serviceBound.
            if (!serviceBinding) {
                serviceBinding = true;
                Intent intent = new Intent("com.ixlerel.dev538025.app769247.audio.action.START", null, this, AudioService.class);
                intent.putExtra(EXTRA_PLAYER_TYPE, 0);
                bindService(intent, playbackConnection, BIND_AUTO_CREATE);
            }
        }
        // The cache bind has no in-flight flag. cacheBound only becomes true in
        // cacheConnection.onServiceConnected.
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Listens for the service's state, now-playing text, position, track and error
            // broadcasts.
            IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);
            filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(BROADCAST_POSITION_CHANGED);
            filter.addAction(BROADCAST_TRACK_CHANGED);
            filter.addAction(BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            // Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts.
            IntentFilter filter = new IntentFilter(BROADCAST_RINGTONE_SET);
            filter.addAction(BROADCAST_RINGTONE_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            // Listens for every playlist manager outcome: loaded, not loaded, saved, expanded and
            // error.
            IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_SAVED);
            filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
            filter.addAction(BROADCAST_PLAYLIST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }
        refreshPlayerUi();
    }

    @Override
    public void onStop() {

        super.onStop();

        if (playlistExpandable && !Audioplayer_1591125593_24e845cbea_PlaylistManager.isSaving(this)) {
            savePlaylistFile();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // Unbinds while the bind is still pending too, since bindService was already called in
        // that case.
        if (serviceBound || serviceBinding) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // A null trackTitleView also makes refreshPlayerUi rewrite the title on the next start.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int bgColor, int textColor) {
        if (bgColor != -1) {
            toolbarColor = bgColor;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Records the pending action, then checks storage permission. If permission is missing, it
     * either shows a rationale dialog or asks directly, and the answer arrives in
     * onRequestPermissionsResult with the request code as the key. If permission is already
     * granted, the code is mapped to a RingtoneManager type right away.
     */
    private void requestRingtone(int requestCode, int position) {
        pendingType = requestCode;
        pendingPosition = position;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                // OK asks for permission using pendingType as the request code. Cancel, the
                // neutral button and dismissing the dialog all drop the pending action.
                showPermissionDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The result of this request is handled
                                // in onRequestPermissionsResult().
                                ActivityCompat.requestPermissions(Audioplayer_1591125593_24e845cbea.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingType = -1;
                                pendingPosition = -1;
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                            default:
                                pendingType = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingPosition = -1;
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(Audioplayer_1591125593_24e845cbea.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);

                // pendingType and pendingPosition fields are set to
                // the proper values at the top of the method.
                // The result of this request will be handled
                // in the onRequestPermissionsResult() callback method.
            }
        } else {
            // Permission has already been granted
            switch (requestCode) {
                case REQUEST_CODE_RINGTONE:
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_CODE_NOTIFICATION:
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_CODE_ALARM:
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                // An unknown code sets nothing. The pending action is still cleared.
                default:
            }
            pendingType = -1;
            pendingPosition = -1;
        }
    }

    /**
     * Explains why access is needed. OK opens the system screen for granting this package
     * permission to modify settings, and its result comes back to onActivityResult under
     * REQUEST_CODE_WRITE_SETTINGS. Cancel or dismissing the dialog drops the pending action.
     */
    private void requestWriteSettings(int requestCode, int position) {
        pendingType = requestCode;
        pendingPosition = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev538025.app769247"));
                        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingType = -1;
                        pendingPosition = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingType = -1;
                pendingPosition = -1;
            }
        });
    }

    /**
     * The checks run in order: storage mounted, playlist present, valid row, not a live stream,
     * and telephony present for a ringtone. Each failure shows a toast and stops. The item, the
     * playlist folder and the type then go to SetRingtoneService, which does the work.
     */
    private void setRingtone(int position, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.source.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev538025.app769247.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev538025.app769247.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.ixlerel.dev538025.app769247.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    private String getRingtoneTypeName(int type) {
        // Maps a RingtoneManager type to its label. Any other value throws
        // IllegalArgumentException, so callers may pass only the three types handled here.
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    private void loadPlaylistFile(long maxAgeMillis) {
        // Asks the playlist manager to load PLAYLIST_FILENAME no older than maxAgeMillis.
        // PlaylistManagerReceiver gets the outcome as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
        // the latter starts an expansion.
        Intent intent = new Intent(ACTION_PLAYLIST_LOAD, null, this, Audioplayer_1591125593_24e845cbea_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillis);
        startService(intent);
    }

    private void savePlaylistFile() {
        Intent intent = new Intent("com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.action.SAVE", null, this, Audioplayer_1591125593_24e845cbea_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
        // The playlist is handed over through the manager's static pending slot before the service
        // starts, so it is already there when the SAVE intent is handled.
        Audioplayer_1591125593_24e845cbea_PlaylistManager.setPendingPlaylist(playlist);
        startService(intent);
    }

    private void expandPlaylist() {
        // Builds an empty playlist with the same storage name and modes as onCreate's direct path.
        // The manager fills it from the four resource arrays and saves it after expanding. The
        // spinner runs until an EXPANDED or ERROR_EXPANDING broadcast arrives.
        Intent intent = new Intent("com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1591125593_24e845cbea_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.storageName = "Audioplayer_1591125593_24e845cbea/playlist_3";
        builder.updateMode = UpdateMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1591125593_24e845cbea_PlaylistManager.setPendingPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1591125593_24e845cbea_track_files);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1591125593_24e845cbea_track_titles);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1591125593_24e845cbea_track_descriptions);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1591125593_24e845cbea_track_types);
        intent.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    private void playTrack(int position) {
        // The local current index is moved first. Playback starts only when the adapter has an
        // item at that row and the service is bound. The service gets this playlist and a reset
        // start position and resume request.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(position) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setResumeRequested(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, position);
            startService(intent);
            // Clearing the cached title view makes refreshPlayerUi rewrite the title for the new
            // track.
            trackTitleView = null;
            // If the binding has dropped, the play intent is also used to bind again.
            // onServiceConnected then refreshes the controls, so this path returns early.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playbackConnection, BIND_AUTO_CREATE);
                return;
            }
            refreshPlayerUi();
        }
    }

    private void applyPlaylist(Playlist newPlaylist) {
        // Gives the service a newly loaded or expanded list while keeping its current track. If
        // the service's list does not match this screen's and is a different playlist altogether,
        // nothing is handed over. Otherwise the current index is carried across and the playback
        // state copied.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.refreshState();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only while it still points at the item being
                    // played. Otherwise the new list is searched by item, then by URI. For
                    // example, a playing item found at row 6 becomes index 6, and one not found
                    // gives -1, which leaves the index untouched.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /** Ends the running track-info lookup: its task and pending item are dropped. */
    void clearTrackInfoState() {
        infoTask = null;
        pendingTrackItem = null;
    }

    /** The info dialog's views are filled from the trackInfo fields when it is shown. */
    void updateTrackInfoViews() {
    }

    /** The info dialog opens scrolled to its top. */
    void showTrackInfoDialogOrLayer() {
        trackInfoScrollY = 0;
    }

    void showTrackInfo(final AudioItem item, final LookupResult lookup) {
        // Lookup state is cleared at once. The dialog work is posted to the main thread.
        infoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(PROGRESS_TRACK_INFO_ID);
                    String stats = "";

                    // LookupResult.empty() is compared by reference. Only a real result adds the
                    // looked-up song title and the listener statistics, which are stored in
                    // trackInfoShoutcast. Artist, album and year are always cleared, and the
                    // description comes from the item.
                    if (lookup != null && lookup != LookupResult.empty()) {
                        String newline = System.getProperty("line.separator");
                        // With a song title the heading becomes the item title, a blank line, then
                        // the song title.
                        if (lookup.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + newline + newline + lookup.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        stats = getString(lookup.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        stats += newline;
                        stats += getString(R.string.metadata_current_listeners, lookup.currentListeners, lookup.uniqueListeners);
                        stats += newline;
                        stats += getString(R.string.metadata_peak_listeners, lookup.peakListeners);
                        stats += newline;
                        stats += getString(R.string.metadata_max_listeners, lookup.maxListeners);
                        stats += newline;
                        stats += getString(R.string.metadata_bitrate, lookup.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }

                    trackInfoShoutcast = stats;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG_ID);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Runs off the UI thread, started once per cache bind. It reconciles the cache service's
     * records with the files on disk and with the service's playback state, and redraws the list
     * only if a record changed. Its activity field must be set before execute, which
     * cacheConnection does.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
        Audioplayer_1591125593_24e845cbea activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            // onStop cancels the task, and a cancelled run leaves the list untouched.
            if (!isCancelled()) {
                if (changed && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected Boolean doInBackground(Object[] objects) {
            AudioItem item;
            boolean changed = false;
            int count;
            int i;
            String src;
            CacheItem.CacheState status;
            if (activity.playlist != null && activity.cacheService != null) {
                boolean cacheEnabled = CachePrefs.isStorageAvailable();
                boolean preDownloadQueue = CachePrefs.isQueueDownloadAllowed();
                if (activity.audioService != null) {
                    boolean audioQueueEquals = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem trackAudioItem;
                    if (audioQueueEquals) {
                        trackAudioItem = activity.audioService.getCurrentItem();
                    } else {
                        // When the service plays another list, an empty item stands in for its
                        // current track. Every use of isCurrentTrack below is paired with
                        // audioQueueEquals.
                        trackAudioItem = AudioItem.empty();
                    }
                    count = activity.playlist.size();
                    for (i = 0; i < count; i++) {
                        // The cancel flag is checked on every row so that onStop ends the pass
                        // promptly.
                        if (isCancelled()) break;
                        AudioItem trackItem = activity.playlist.getItem(i);
                        if (trackItem == null) continue;
                        src = trackItem.uri;
                        boolean isCurrentTrack = trackItem.isSameTrack(trackAudioItem);
                        if (activity.cacheService.isItemLoaded(src)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(src);
                            boolean isCached = false;
                            // A record marked complete whose file is gone, or whose cache storage
                            // is unavailable, is marked incomplete. A DOWNLOADED record not yet
                            // marked complete becomes complete if the file exists, and is reset to
                            // NONE if it does not.
                            if (cacheItem.complete) {
                                if (cacheEnabled && activity.isFileCached(src)) {
                                    isCached = true;
                                }
                                if (!isCached) {
                                    activity.cacheService.setItemComplete(src, false);
                                    changed = true;
                                }
                            } else {
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isFileCached(src)) {
                                        isCached = true;
                                    }
                                    if (isCached) {
                                        activity.cacheService.setItemComplete(src, true);
                                    } else {
                                        activity.cacheService.setItemStatus(src, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                            status = cacheItem.state;
                            // With queued downloads allowed, QUEUED rows that can be cached and
                            // are not live are started. Rows shown as PLAYING or STREAMING that
                            // are not the service's current track become STOPPED.
                            if (preDownloadQueue && status == CacheItem.CacheState.QUEUED) {
                                if (trackItem.isCacheable() && !trackItem.source.isLiveStream()) {
                                    activity.cacheService.downloadFile(trackItem.uri);
                                }
                            } else {
                                if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) {
                                    if (!audioQueueEquals || !isCurrentTrack) {
                                        activity.cacheService.setItemStatus(src, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                        // The service's current track gets STREAMING, PLAYING or PAUSED from the
                        // service's live state. A stopped service leaves the record as it is.
                        if (audioQueueEquals && isCurrentTrack) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setItemStatus(src, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.cacheService.setItemStatus(src, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            } else {
                                if (activity.audioService.isPaused()) {
                                    activity.cacheService.setItemStatus(src, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                    return changed;
                }
                count = activity.playlist.size();
                for (i = 0; i < count; i++) {
                    if (isCancelled()) break;
                    item = activity.playlist.getItem(i);
                    if (item == null) continue;
                    src = item.uri;
                    if (activity.cacheService.isItemLoaded(src)) {
                        CacheItem cacheItem = activity.cacheService.getCacheItem(src);
                        boolean isCached = false;
                        // A complete record whose file still exists needs no change, so the loop
                        // moves straight to the next row.
                        if (cacheItem.complete) {
                            if (cacheEnabled && activity.isFileCached(src)) {
                                isCached = true;
                                continue;
                            }
                            if (!isCached) {
                                activity.cacheService.setItemComplete(src, false);
                                changed = true;
                            }
                        } else {
                            if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheEnabled && activity.isFileCached(src)) {
                                    isCached = true;
                                }
                                if (isCached) {
                                    activity.cacheService.setItemComplete(src, true);
                                } else {
                                    activity.cacheService.setItemStatus(src, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }
    }

    private boolean isFileCached(String link) {
        // True only when the cache service is bound, the link is non-empty, and a file exists at
        // the path the cache service gives for it.
        return cacheService != null && link != null && link.length() > 0
                && new File(cacheService.getItemPath(link)).exists();
    }

    private boolean isNewBadHtml(String uri) {
        // True when the URI is non-null and differs from lastBadHtml. A null URI gives false.
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Appends the artist, album and year that are present, in brackets after the title. For
     * example, title "Song" with artist "Band" and album "B" gives "Song (Band, B)". A remote item
     * also gets its URI appended. A track without a title uses its URI. The result is always
     * wrapped in the "listening to" string.
     */
    private String buildTrackTitle(AudioItem item) {
        String title = "";
        if (item != null) {
            String trackTitle = item.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String new_title = trackTitle + " (";
                    if (hasArtist) {
                        new_title += artist;
                        if (hasAlbum) {
                            new_title += ", " + album;
                        }
                        if (hasYear) {
                            new_title += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            new_title += album;
                            if (hasYear) {
                                new_title += ", " + year;
                            }
                        } else if (hasYear) {
                            new_title += year;
                        }
                    }
                    new_title += ")";
                    title = new_title;
                } else {
                    title = trackTitle;
                }

                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
            } else {
                String src = item.uri;
                if (src != null && src.length() > 0) {
                    title = item.uri;
                }
            }
        }
        title = getString(R.string.listening_to, title);
        return title;
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BROADCAST_RINGTONE_SET.equals(action)) {
            } else if (BROADCAST_RINGTONE_ERROR.equals(action)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
                boolean playingThisPlaylist = false;
                if (audioService != null) {
                    // Worked out before the swap, because it compares the service's list with the
                    // playlist being replaced. A service with no playlist counts as playing this
                    // one.
                    playingThisPlaylist = audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist);
                }
                RepeatMode oldRepeatMode = getRepeatMode();
                ShuffleMode oldShuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1591125593_24e845cbea_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    applyPlaylist(playlist);
                    refreshList();
                    refreshModeIcons();
                    savePlaylistFile();
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlayerUi();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        AudioService.PlaybackState state = audioService.getState();
                        if (state == AudioService.PlaybackState.Paused) {
                            // A service that is paused on this playlist gets the blinking time
                            // again after the swap.
                            startBlinker();
                        }
                    }
                }
            } else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                // No usable saved file exists, so the list is rebuilt from the resource arrays.
                expandPlaylist();
            } else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                boolean playingThisPlaylist = false;
                if (audioService != null) {
                    playingThisPlaylist = audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist);
                }
                RepeatMode oldRepeatMode = getRepeatMode();
                ShuffleMode oldShuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1591125593_24e845cbea_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    applyPlaylist(playlist);
                    refreshList();
                    refreshModeIcons();
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshAnimation();
            } else if (BROADCAST_PLAYLIST_SAVED.equals(action)) {
            } else if (BROADCAST_PLAYLIST_ERROR.equals(action)) {
                String statusStr = intent.getStringExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // Enum.valueOf throws on a name that PlaylistStatus does not define. Only
                    // ERROR_EXPANDING has an effect: it stops the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Every broadcast is ignored unless the service is bound and playing this screen's
         * playlist.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if (BROADCAST_STATE_CHANGED.equals(action)) {
                String stateStr = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.STATE");
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                // The STATE extra must hold a PlaybackState name, since Enum.valueOf throws on
                // null or an unknown name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
                switch (state) {
                    // Preparing shows the now-playing text and the pause button and zeroes the
                    // position. Stopped resets the seek bar and blanks a real title. Playing
                    // refreshes everything. Paused shows the play button and starts the blinking
                    // time.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        hideTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        break;
                    }
                    case Stopped: {
                        resetSeekBar();
                        updatePlayButtons(false);
                        hideTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        refreshPlayerUi();
                        updatePlayButtons(true);
                        hideTitleBlink();
                        break;
                    }
                    case Paused: {
                        updatePlayButtons(false);
                        startBlinker();
                        break;
                    }
                    default:
                        break;
                }
                // The list is redrawn after any state change so that row indicators follow the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (BROADCAST_POSITION_CHANGED.equals(action)) {
                if (seekBar != null) {
                    int progress = intent.getIntExtra("com.ixlerel.dev538025.app769247.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(progress);
                    setTimeCurrent(TimeFormat.format(progress));
                }
            } else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                // This local variable shadows the field. Empty text becomes "no track". While the
                // service is stopped and a real title is showing, the title is blanked instead of
                // replaced.
                String statusText = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.NOW_PLAYING_TEXT");
                if (statusText == null || statusText.length() == 0) {
                    statusText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && Audioplayer_1591125593_24e845cbea.this.statusText != null &&
                        !Audioplayer_1591125593_24e845cbea.this.statusText.equals(getString(R.string.no_track))) {
                    statusText = "";
                }
                setTrackTitle(statusText);
            } else if (BROADCAST_TRACK_CHANGED.equals(action)) {
            } else if (BROADCAST_ERROR.equals(action)) {
                String error_message = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.ERROR_MESSAGE");
                if (error_message != null) {
                    setTrackTitle(error_message);
                }
            }
        }
    }

    /**
     * The same listener serves OK and Cancel and tells them apart by the which argument. Back or a
     * tap outside reaches cancelListener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, listener);
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, listener);
        alertDialogBuilder.setOnCancelListener(cancelListener);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Kept apart from the permission request codes 1 to 3, so the write-settings screen's result
     * cannot be mistaken for a storage permission result.
     */
    static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    /**
     * The playlist file is read and written by the playlist manager. The cache file is merged into
     * the cache service's records when it connects.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1591125593_24e845cbea_playlist.json";
    private static final String CACHE_FILENAME = "Audioplayer_1591125593_24e845cbea_cache.dat";

    private boolean isPlayingThisPlaylist() {
        // True when the service is bound, a playlist exists, and isSamePlaylist matches the two.
        // It decides whether the transport controls talk to the service or only move the local
        // list.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Used as defaults until applyToolbarColors runs. iconColor marks active controls and modes,
     * and tintColor marks inactive shuffle and repeat indicators.
     */
    private int iconColor = 0xdfffffff;
    private int tintColor = 0xdfffffff;

    /**
     * These codes serve both as pendingType values and as storage permission request codes, and
     * they never equal -1, the "nothing pending" marker.
     */
    private static final int REQUEST_CODE_RINGTONE = 1;
    private static final int REQUEST_CODE_NOTIFICATION = 2;
    private static final int REQUEST_CODE_ALARM = 3;

    /**
     * The ids that showDialog, onCreateDialog and onPrepareDialog use for the two managed dialogs.
     */
    static final int TRACK_INFO_DIALOG_ID = 2;
    static final int PROGRESS_TRACK_INFO_ID = 3;

    /**
     * Keys in the instance-state bundle. Renaming one loses the value saved under the old key
     * across a recreation.
     */
    private static final String STATE_LAST_BAD_HTML = "LastBad7Html";
    private static final String STATE_TRACK_INFO_SHOWN = "ShowingTrackInfo";
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_TITLE_TEXT = "TrackInfoTitle";
    private static final String STATE_ALBUM_TEXT = "TrackInfoAlbum";
    private static final String STATE_ARTIST_TEXT = "TrackInfoArtist";
    private static final String STATE_YEAR_TEXT = "TrackInfoYear";
    private static final String STATE_SHOUTCAST_TEXT = "TrackInfoShoutcast";
    private static final String STATE_DESCRIPTION_TEXT = "TrackInfoDescription";
    private static final String STATE_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_PROGRESS_SPINNING = "StartProgressWhenActionReady";
    private static final String STATE_REQUEST_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

    private static final String STATUS = "StatusText";

    /**
     * Set when the info dialog opens and cleared by its OK and cancel actions. It also decides
     * whether onSaveInstanceState reads the scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * The list this screen shows. It may be replaced by the manager's loaded playlist or by the
     * service's instance when they are the same playlist.
     */
    private Playlist playlist;
    /**
     * Created lazily and reused by showToast.
     */
    private Toast toast = null;
    /**
     * Null until the options menu keeps the refresh item, and null whenever that item is removed.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh action belongs in the menu. It is set for expandable playlists and kept
     * across recreation.
     */
    private boolean needRefreshAction;

    private View trackInfoView;
    private CacheBinding cacheBinding;
    /**
     * Views cached after their first lookup. onStop nulls seekBar and trackTitleView so that the
     * next start finds them again.
     */
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    // ////////////////////////////////////////////////////////////////////////
    // ///////////////////////// Audio Service /////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////
    private int autoPlayTrack = -1;
    /**
     * The launching intent's extra naming a row to start automatically.
     */
    private static final String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";
    /**
     * serviceBound is true between a successful connection and onStop or a disconnect.
     * serviceBinding is true from bindService until onStop.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The service instance comes from the LocalBinder's serviceRef. This only works
            // because the service runs in the same process.
            audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
            serviceBound = true;
            refreshPlayerUi();

            if (audioService != null && isPlayingThisPlaylist()) {
                AudioService.PlaybackState state = audioService.getState();
                if (state == AudioService.PlaybackState.Paused) {
                    startBlinker();
                }
            }

            // A service with no playlist, or an empty one, gets this screen's list. If the service
            // already holds the same playlist, the screen adopts the service's instance, so both
            // share one current index and state.
            if (playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist); // set from startup
                    audioService.startPosition = 0;
                    audioService.setResumeRequested(false);
                } else {
                    if (playlist.isSamePlaylist(audioPlaylist)) {
                        playlist = audioPlaylist;
                        audioService.startPosition = 0;
                        audioService.setResumeRequested(false);
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                }
                // A requested autoplay row wins over a pending expansion start. Both are consumed
                // here so they run only once.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    expandPending = false;
                } else if (expandPending) {
                    playTrack(0);
                    expandPending = false;
                }
            }

            refreshModeIcons();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. The service reference stays until onDestroy.
            serviceBound = false;
        }
    };

    private void showToast(String toastText) {
        // Null or empty messages are ignored. A single Toast is reused and only its text changes
        // on each call.
        if (toastText == null || toastText.length() <= 0) return;
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(toastText);
            toast.show();
        }
    }

    /**
     * Each tick flips the visibility of the current-time text to show the paused state.
     * titleBlinkOn starts false, so the first tick hides the text.
     */
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                final int toVisibility = titleBlinkOn ? View.VISIBLE : View.INVISIBLE;
                timeCurrentView.setVisibility(toVisibility);
                titleBlinkOn = !titleBlinkOn;
            }
        }
    });
    private boolean titleBlinkOn = false;

    /**
     * Copies the service position to the seek bar and time text. It reposts itself one second
     * later only while the service is playing, so updates stop after a pause or stop. A position
     * of -1 shows "0:00".
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {

                    int progress = audioService.getCurrentPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setTimeCurrent(TimeFormat.format(progress));
                    } else {
                        seekBar.setProgress(progress);
                        setTimeCurrent("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    private void applyToolbarColors(int textColor) {
        // With -1, the icon colour comes from the toolbar theme's primary text colour, if that
        // attribute resolves. tintColor is the theme's secondary text colour, with iconColor as
        // its fallback. Transport buttons and time texts use iconColor, and the mode indicators
        // start in tintColor.
        if (textColor == -1) {
            int resId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (resId != 0) {
                iconColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.obtainThemeAttributes(this, resId));
            }
        } else {
            iconColor = textColor;
        }
        tintColor = iconColor;
        int resId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (resId != 0) {
            tintColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.obtainThemeAttributes(this, resId), iconColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView view = (TextView) findViewById(R.id.track_title);
        if (view != null) {
            view.setTextColor(iconColor);
        }
        view = (TextView) findViewById(R.id.time_current);
        if (view != null) {
            view.setTextColor(iconColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        view = (TextView) findViewById(R.id.time_total);
        if (view != null) {
            view.setTextColor(iconColor);
        }
    }

    private void refreshPlayerUi() {
        // The seek bar is looked up again on each call. Without one, nothing is updated.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        // When this screen's list is playing, the seek bar is enabled. Once the service is
        // prepared, its duration becomes the bar's maximum, and position and duration of -1 show
        // "0:00". Otherwise everything is reset and "no track" is shown.
        if (audioService != null && isPlayingThisPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());
                // The title is rewritten only when the view was not cached yet or no real status
                // is shown. A status set by a broadcast is therefore not overwritten on every
                // refresh.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setTimeCurrent(TimeFormat.format(position));
                } else {
                    seekBar.setProgress(0);
                    setTimeCurrent("0:00");
                }

                int duration = audioService.getDuration();
                if (duration != -1) {
                    setTimeTotal(TimeFormat.format(duration));
                } else {
                    setTimeTotal("0:00");
                }

                // Starts the once-a-second position updates only while the service is playing.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek the service. The progress updates above pass
                    // fromUser false, so they do not trigger seekTo.
                    if (fromUser && audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setTimeCurrent(TimeFormat.format(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            boolean playing = audioService.isPlaying();
            updatePlayButtons(playing);
        } else {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayButtons(false);
            setTimeCurrent("0:00");
            setTimeTotal("0:00");
            setTrackTitle(getString(R.string.no_track));
            hideTitleBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    private void updatePlayButtons(boolean isPlaying) {
        // The pause button shows only while the service is playing this screen's playlist. In
        // every other case the play button shows, so exactly one of them is visible.
        boolean showPauseButtonVisible = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButtonVisible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButtonVisible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void setTimeTotal(String timeStr) {
        // Looked up lazily and cached, and silently skipped when the layout lacks the view.
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeStr);
        }
    }

    private void setTimeCurrent(String timeStr) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeStr);
        }
    }

    private void setTrackTitle(String title) {
        // The text is stored even when no title view exists, so it can still be saved and
        // compared.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void hideTitleBlink() {
        // The blinker may have left the time text invisible, so stopping it also forces the text
        // visible. Nothing happens before the time view has been found.
        if (blinker != null && timeCurrentView != null) {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinker() {
        if (blinker != null) {
            blinker.start();
        }
    }

    private void updateShuffleIcon(ShuffleMode shuffleMode) {
        // SEQUENTIAL, and any other mode, shows the shuffle icon dimmed with tintColor. SHUFFLE
        // keeps the icon and tints it iconColor.
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (shuffleMode) {
                default:
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    imageButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIcon(RepeatMode repeatMode) {
        // OFF shows the repeat icon dimmed. ONE_TRACK shows the repeat-one icon and ALL_TRACKS the
        // repeat icon, both ending tinted with iconColor.
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                default:
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * A private preferences file that holds the repeat and shuffle modes as enum names under these
     * two keys.
     */
    private static final String PLAYER_MODE_PREFS_FILENAME = "com.ixlerel.dev538025.app769247.AudioActivity";

    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PLAYER_MODE_PREFS_FILENAME, MODE_PRIVATE);
    }

    private RepeatMode loadRepeatPref() {
        // Returns the stored mode, or OFF when none is stored. Enum.valueOf throws if the stored
        // name is not a RepeatMode constant.
        RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String name = prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(name);
        }
        return mode;
    }

    private RepeatMode getRepeatMode() {
        // The stored preference comes first. The playlist, the service and finally OFF are used
        // only when that lookup gives null.
        RepeatMode mode = null;
        mode = loadRepeatPref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // Pushes the mode to the service and the playlist, updates the icon, and stores it with
        // commit, which writes synchronously. A toast appears only for a non-empty message.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private ShuffleMode loadShufflePref() {
        // Returns the stored mode, or SEQUENTIAL when none is stored. An unknown stored name makes
        // Enum.valueOf throw.
        ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String name = prefs.getString(PLAYLIST_MODE_KEY, ShuffleMode.SEQUENTIAL.name());
            mode = ShuffleMode.valueOf(name);
        }
        return mode;
    }

    private ShuffleMode getShuffleMode() {
        // Same fallback order as getRepeatMode, ending at SEQUENTIAL.
        ShuffleMode mode = null;
        mode = loadShufflePref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void setShuffleMode(ShuffleMode shuffleMode, String message) {
        // Turning shuffle on reshuffles this screen's playlist. The service's list is reshuffled
        // too, unless sharesOrderWith reports it shares its order with this screen's list. The
        // mode is then persisted and the icon updated.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            Playlist pl = audioService.getPlaylist();
            if (pl != null) {
                pl.shuffleMode = shuffleMode;
                if (shuffleMode == ShuffleMode.SHUFFLE) {
                    if (playlist == null || !pl.sharesOrderWith(playlist)) {
                        pl.shuffle();
                    }
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void refreshList() {
        // The adapter is created once with the row layout. Later calls only swap its playlist. The
        // saved scroll row is restored each time.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            AudioListAdapter.ItemClickListener itemListener = this;
            AudioListAdapter listAdapter = new AudioListAdapter(this, itemListener, this,
                    Audioplayer_1591125593_24e845cbea.this.playlist,
                    R.layout.audio_list_row_audioplayer_1591125593_24e845cbea);
            recyclerView.setAdapter(listAdapter);
        } else {
            AudioListAdapter listAdapter = (AudioListAdapter) recyclerView.getAdapter();
            if (listAdapter != null) {
                listAdapter.setPlaylist(playlist);
            }
        }
        restoreListIndex();
        // An autoplay row, or track 0 for a pending expansion, starts only when the service is
        // stopped, or paused on a different playlist. A request to play row 3 while the service is
        // paused on this same list is dropped, and autoPlayTrack becomes -1.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean sameQueue = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameQueue)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (expandPending) {
                boolean sameQueue = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameQueue)) {
                    playTrack(0);
                }
            } else {
                // With nothing pending, expandPending stays as it is. Without a service,
                // autoPlayTrack is kept for onServiceConnected.
                return;
            }
            expandPending = false;
        }
    }

    private void refreshModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    private void saveListState() {
        // Stores the first fully visible row (-1 becomes 0), and the playback state name and
        // current index when a playlist exists. They go to this activity's own preferences from
        // getPreferences.
        if (layoutManager == null) {
            return;
        }
        int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstPos == -1) {
            firstPos = 0;
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                final String LIST_INDEX = "listIndex";
                editor.putInt(LIST_INDEX, firstPos);
                if (playlist != null) {
                    final String PLAYER_STATE = "playerState";
                    final String CURRENT_TRACK = "currentTrack";
                    editor.putString(PLAYER_STATE, playlist.playbackState.name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private void restoreListIndex() {
        // Scrolls to the saved row, or row 0 when none is saved.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final String LIST_INDEX = "listIndex";
            int firstPos = prefs.getInt(LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstPos);
            }
        }
    }

    /**
     * The refresh action view can only be animated once the options menu exists. Until then the
     * request is kept in startProgressWhenReady, and onCreateOptionsMenu starts the animation
     * when it builds the refresh item.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        // Also clears any spin that was waiting for the menu, so a menu built later does not start
        // it.
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    private boolean canWriteSettings() {
        // From API 23 (M) writing system settings needs an explicit grant that
        // Settings.System.canWrite reports. Older versions always allow it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Intent keys and actions shared with the playlist manager, the cache service and the playback
     * service. Both sides must use the same strings.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev538025.app769247" + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev538025.app769247" + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String ACTION_PLAYLIST_LOAD = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.action.LOAD";
    private static final String ACTION_CACHE_DOWNLOAD = "com.ixlerel.dev538025.app769247.AudioCache.action.DOWNLOAD";

    private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev538025.app769247.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev538025.app769247.extra.PLAYER_TYPE";
    private static final String EXTRA_FROM_URI = "com.ixlerel.dev538025.app769247.extra.FROM_URI";
    private static final String EXTRA_AUTOPLAY = "com.ixlerel.dev538025.app769247.extra.AUTOPLAY";

    private static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev538025.app769247.broadcast.STATE_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev538025.app769247.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev538025.app769247.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev538025.app769247.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev538025.app769247.broadcast.ERROR";

    private static final String BROADCAST_RINGTONE_SET = "com.ixlerel.dev538025.app769247.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCAST_RINGTONE_ERROR = "com.ixlerel.dev538025.app769247.SetRingtoneService.ERROR";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_ERROR = "com.ixlerel.dev538025.app769247.Audioplayer_1591125593_24e845cbea.PlaylistManager.broadcast.ERROR";

    private boolean hasTelephony() {
        // True unless the phone type is PHONE_TYPE_NONE. A missing TelephonyManager also counts as
        // having telephony.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private ServiceConnection cacheConnection = new ServiceConnection() {
        // After connecting, this screen's cache file is merged into the service's records, and a
        // CacheSyncTask is started to reconcile them with the list.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((LocalBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeCacheFile(CACHE_FILENAME);
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1591125593_24e845cbea.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the bound flag and the cacheBinding field, while cacheService keeps its
            // reference.
            cacheBound = false;
            cacheBinding = null;
        }
    };

    private boolean cacheBound;
    private CacheSyncTask cacheSyncTask;

    private AudioCacheService cacheService;

    /**
     * Rotation recorded in onCreate, or -1 when no display was found.
     */
    private int lastRotation = -1;

    /**
     * Group ids of the context-menu entries. The item id of each entry carries the row position,
     * so onContextItemSelected recovers both.
     */
    private static final int CONTEXT_GROUP_RINGTONE = 1;
    private static final int CONTEXT_GROUP_NOTIFICATION = 2;
    private static final int CONTEXT_GROUP_ALARM = 3;
    private static final int CONTEXT_GROUP_SHARE = 4;
    private static final int CONTEXT_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUP_PLAY = 14;
    private static final int CONTEXT_GROUP_PLAY_IN_CACHE_MODE = 15;
    private static final int CONTEXT_GROUP_PAUSE_TRACK = 16;
    private static final int CONTEXT_GROUP_STOP_TRACK = 17;
    private static final int CONTEXT_GROUP_RESET_POSITION = 18;
    private static final int CONTEXT_GROUP_DELETE_CACHE = 19;

}
