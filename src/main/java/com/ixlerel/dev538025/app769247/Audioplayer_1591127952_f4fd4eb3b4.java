/*
 * Runs a screen that shows one audio playlist, drives a bound playback service and a bound
 * download-cache service, and offers per-track actions such as setting a ringtone, sharing and
 * caching. The playlist is either built at once from resource arrays or loaded, expanded and saved
 * in the background by the playlist manager service, which reports back through local broadcasts
 * to PlaylistManagerReceiver. onStart binds both services and registers the receivers, and onStop
 * saves the list, unbinds and unregisters, so service references are only live between those two
 * calls. Playback changes travel from AudioService broadcasts through AudioServiceReceiver into
 * the seek bar, time labels, title and play/pause buttons. Shuffle and repeat choices are kept in
 * shared preferences, and track details use two managed dialogs: id 3 is a progress spinner while
 * metadata is fetched and id 2 shows the result.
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
 * Listens to its own control buttons through onClick, and to row taps and row context menus from
 * AudioListAdapter through onItemClick and onCreateContextMenu.
 */
public class Audioplayer_1591127952_f4fd4eb3b4 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
    private static boolean isFirstRun = true;
    /**
     * Static, so one checker serves every instance of this screen; isParentReachable asks it
     * whether the material theme is available.
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

    /**
     * Dominant toolbar swatch colour, applied as the background of the music controls strip when
     * onToolbarSwatchReady reports one.
     */
    private int swatchColor;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. Several places
     * compare it with the no_track string to decide whether a new title may replace it, and it is
     * saved across recreation.
     */
    private String statusText;

    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy. Almost every use is
     * null-checked because it may be absent before binding completes or after destruction.
     */
    private AudioService audioService;

    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Guards the cache service binding so onStart binds it once and onStop unbinds it only when
     * bound.
     */
    private boolean cacheBound;

    private AudioCacheService audioCacheService;

    private SetRingtoneReceiver setRingtoneReceiver;

    private PlaylistManagerReceiver playlistManagerReceiver;

    private LocalBroadcastManager broadcastManager;

    /**
     * Started each time the cache service connects and cancelled in onStop, so at most one sync
     * normally runs while the screen is visible.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Content view of the track info dialog, inflated once in onCreateDialog(2) and read by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Vertical scroll offset of the track info sheet. It is saved on recreation, restored after
     * layout, and reset to 0 whenever new info is shown.
     */
    int trackInfoScrollY;

    /**
     * These six strings hold the contents of the track info sheet. fillTrackInfo writes them, the
     * saved state restores them, and onPrepareDialog shows each one; a null or empty value hides
     * its section.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Item whose details are being fetched while the progress dialog is up. It is saved as a
     * parcelable, so after recreation onPrepareDialog(3) starts the fetch again for the same item.
     */
    AudioItem pendingInfoItem;

    /**
     * Running metadata fetch. Cancelling the progress dialog or destroying the screen cancels it.
     */
    BackgroundTask infoLoadTask;

    /**
     * URI of the last item whose metadata lookup failed. isNewHtml returns false for it, so a live
     * stream that failed once opens its sheet without a new fetch. It is written from task
     * callbacks and read on the main thread, hence volatile.
     */
    volatile String lastBadHtmlUrl;

    /**
     * True when the resource arrays describe a playlist the manager must expand. It decides
     * between asynchronous loading in onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistIsExpandable;

    /**
     * One-shot request to play the first track once both the playlist and the service are ready;
     * refreshList and onServiceConnected consume it and then clear it.
     */
    private boolean autoPlayFirst;

    private boolean retainingInstance;

    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    /**
     * Refresh menu item whose action view shows progress. It is null until the options menu is
     * built, and stays null when the refresh action is removed.
     */
    private MenuItem refreshItem;

    /**
     * Records a refresh animation requested before the menu existed, so onCreateOptionsMenu can
     * start it once refreshItem is found. It is also saved across recreation.
     */
    private boolean startProgressWhenReady;

    /**
     * Keeps the refresh item in the options menu; set whenever the playlist is expandable.
     */
    private boolean needRefreshAction;

    /**
     * True while the track info sheet is on screen. OK or cancel clears it, and it is saved so the
     * sheet's contents survive recreation.
     */
    boolean showingTrackInfo;

    /**
     * List this screen shows. It may be a different object from the service's list, so comparisons
     * go through isSamePlaylist rather than identity.
     */
    private Playlist playlist;

    private CacheBinding cacheTracker;

    /**
     * These view fields are looked up lazily on first use. onStop nulls seekBar and trackTitleView
     * so the next start looks them up afresh.
     */
    private SeekBar seekBar;

    private TextView timeCurrentView;

    private TextView timeTotalView;

    private TextView trackTitleView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * Index of the app name variant used in share text; -1 until onCreate asks AppInfo for the
     * default.
     */
    int appNameIndex = -1;

    /**
     * Remembers which sound action (1 ringtone, 2 notification, 3 alarm) and which row were
     * requested while permission dialogs or the system settings screen are up. -1 in either field
     * means nothing is pending, and every exit path resets both.
     */
    private int pendingRequestCode = -1;

    private int pendingPosition = -1;

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    /**
     * One toast reused for all short messages, so a new message replaces the text of the one still
     * showing instead of queueing another.
     */
    private Toast toast = null;

    /**
     * Tint for the main controls and the active shuffle and repeat indicators; applyThemeColors
     * replaces this default from the theme or the toolbar swatch.
     */
    private int controlColor = 0xdfffffff;

    /**
     * Tint for inactive indicators, derived from the toolbar theme's secondary text colour in
     * applyThemeColors.
     */
    private int indicatorColor = 0xdfffffff;

    /**
     * serviceBound turns true only in onServiceConnected. bindingService marks a bind call already
     * made, so onStart does not bind twice and onStop still unbinds when the connection never
     * arrived.
     */
    private boolean serviceBound = false;

    private boolean bindingService = false;

    private boolean ringtoneMenuEnabled = true;

    private boolean notificationMenuEnabled = true;

    private boolean alarmMenuEnabled = true;

    private boolean shareMenuEnabled = true;

    private boolean shareActionEnabled = true;

    private boolean timeVisible = false;

    /**
     * Created with the activity, so posted runnables run on its thread; fetch callbacks use it to
     * touch dialogs.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;

    /**
     * Track requested by the launch intent's AutoPlayTrack extra, or -1. It is consumed once by
     * refreshList or onServiceConnected, whichever finds both the playlist and the service first.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Bridges the bound AudioService into the screen, reconciles the two playlists and runs any
     * pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // serviceRef.get() can yield null, which is why every later step checks audioService
            // again.
            audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();
            // After rebinding, a paused track on this list resumes the blinking time label that
            // marks the pause.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }
            // When the service already holds a non-empty list that is the same playlist, the
            // screen adopts the service's instance so current index and shuffle order agree. When
            // the service has no list or an empty one, the screen's list is handed over. A
            // different non-empty list is left playing untouched.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Resets the service's start offset and resume flag so the adopted or
                        // handed-over list starts from the beginning of a track rather than
                        // resuming.
                        audioService.startPosition = 0;
                        audioService.setResumeRequested(false);
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setResumeRequested(false);
                }
                // An explicit track index from the launch intent wins over the play-first request.
                // Both are cleared so neither fires again on a later reconnection.
                if (autoPlayTrackIndex >= 0) {
                    playTrackAt(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrackAt(0);
                    autoPlayFirst = false;
                }
            }
            // Runs last because the effective shuffle and repeat modes can fall back to the
            // service's values.
            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * On connection, points the cache service at the shared cache file, merges this screen's own
     * cache file into it, and then starts a background sync of the playlist rows against the
     * cache.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((LocalBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeCacheFile("Audioplayer_1591127952_f4fd4eb3b4_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            // The task reads the activity's playlist and both services through this field, so it
            // must be set before execute.
            cacheSyncTask.activity = Audioplayer_1591127952_f4fd4eb3b4.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheTracker = null;
        }
    };

    // Toggles the current time label on and off while playback is paused.
    private Blinker blinkTimer = new Blinker(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                if (timeVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Polls the service once per second while playing. Each run reschedules itself only while
     * isPlaying is true, so the loop ends by itself when playback pauses or stops. A position of
     * -1 means the service has no position, and the label shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeCurrent("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Audioplayer_1591127952_f4fd4eb3b4.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds the share line for one item. Example: title Song, artist A, no album, year 1999 gives
     * "Song (A, 1999)". A remote item adds a space and its URI, an item without a title falls back
     * to its URI alone, and the result goes into the listening_to format string.
     */
    private String describeItem(AudioItem audioItem) {
        String str = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                str = audioItem.isRemote() ? (title.length() > 0 ? title + " " : title) + audioItem.uri : title;
            } else {
                String url = audioItem.uri;
                if (url != null && url.length() > 0) {
                    str = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, str);
    }

    /**
     * Second step of the ringtone, notification and alarm actions. It stores the request, then
     * asks for the storage write permission when it is missing, showing a rationale dialog first
     * if the platform suggests one. When the permission is already held it acts at once. The
     * permission request uses the same code 1 to 3, so the answer comes back to
     * onRequestPermissionsResult with the sound type intact.
     */
    private void runWithStoragePermission(int requestCode, int position) {
        this.pendingRequestCode = requestCode;
        this.pendingPosition = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The positive button requests the permission with pendingRequestCode; any other
                // choice clears the pending request.
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // The negative button,
                            // any other button, or cancelling drops the pending request.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1591127952_f4fd4eb3b4.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingPosition = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return;
        }
        // Permission already held, so act at once. Request codes 1, 2 and 3 map to the ringtone,
        // notification and alarm types. The same mapping is repeated in
        // onRequestPermissionsResult and must stay in step.
        switch (requestCode) {
            case 1:
                setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSound(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingRequestCode = -1;
        this.pendingPosition = -1;
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing a maximum age in
     * milliseconds. The reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
     * triggers a full expansion.
     */
    private void loadPlaylistFromCache(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591127952_f4fd4eb3b4_playlist.json");
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Called from fetch callbacks. The task fields are cleared at once, and the dialog swap is
     * posted to the handler so the progress dialog is removed and the info sheet shown on the
     * activity's thread.
     */
    private void showTrackInfo(final AudioItem item, final LookupResult trackData) {
        this.infoLoadTask = null;
        this.pendingInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1591127952_f4fd4eb3b4.this.removeDialog(3);
                    fillTrackInfo(item, trackData);
                    // A fresh sheet always starts at the top; only recreation restores a saved
                    // scroll offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    Audioplayer_1591127952_f4fd4eb3b4.this.showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the sheet fields from a stream lookup result. The item title is followed by two line
     * separators and the current song title when there is one, for example "Radio X", a blank
     * line, then "Now Song". The status block lists online state, current and unique listeners,
     * peak, maximum and bitrate on separate lines. Artist, album and year are always cleared, so
     * those sections stay hidden.
     */
    private void fillTrackInfo(AudioItem item, LookupResult trackData) {
        String status;
        // LookupResult.empty() is compared by identity. The empty instance and null both give a sheet
        // with just the title and description.
        if (trackData != null && trackData != LookupResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            this.trackInfoTitle = trackData.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + trackData.getSongTitle() : item.title;
            status = new StringBuilder()
                    .append(getString(trackData.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            trackData.currentListeners, trackData.uniqueListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, trackData.peakListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, trackData.maxListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, trackData.bitrate)).toString();
        } else {
            this.trackInfoTitle = item.title;
            status = "";
        }
        this.trackInfoShoutcast = status;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * Sequential mode shows the shuffle icon in the dimmer indicator colour. Shuffle mode keeps
     * the current drawable and tints it with the control colour, so the icon reads as active.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.indicatorColor;
                    break;
                case SHUFFLE:
                    color = this.controlColor;
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to this screen's list, reshuffling it for SHUFFLE, and also to the
     * service's list. The service list is reshuffled only when it does not already share this
     * list's order, so one shared order is not shuffled twice. The choice is then shown, saved
     * under PLAYLIST_MODE with a synchronous commit, and announced if a message is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            // With no local playlist the service list is shuffled unconditionally.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (this.playlist != null ? !servicePlaylist.sharesOrderWith(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Off shows the plain repeat icon in the indicator colour. One-track shows the repeat-one icon
     * and all-tracks the plain icon, both finally tinted with the control colour.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.indicatorColor;
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.controlColor;
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = this.controlColor;
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Pushes the mode to the service, then to this screen's list, updates the icon and saves it
     * under REPEAT_MODE. The options menu passes a null message, so choosing a mode there shows no
     * toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both buttons share okListener, which tells them apart by the which argument. The cancel
     * listener covers dismissal by back or outside touch, where no button is pressed.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The pause button shows only when the service is playing this screen's list; in every other
     * case the play button shows, even if the service is playing another list.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingCurrentPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URL is non-empty and the file at the cache
     * path exists. CacheSyncTask calls this from its background thread.
     */
    private boolean isCachedFileAvailable(String url) {
        return this.audioCacheService != null && url != null && url.length() > 0
                && new File(this.audioCacheService.getItemPath(url)).exists();
    }

    /**
     * False for null and for the URI whose last lookup failed, so callers can skip a fetch that is
     * known to fail.
     */
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(this.lastBadHtmlUrl);
    }

    /**
     * First step for sound actions on systems where WRITE_SETTINGS needs user approval. The
     * positive button opens the system's write-settings screen for this package with request code
     * 50. onActivityResult then checks again and continues with the storage permission step.
     */
    private void showWriteSettingsPermission(int requestCode, int position) {
        this.pendingRequestCode = requestCode;
        this.pendingPosition = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI must name this app's own package, or the settings screen
                        // will not open on its entry.
                        intent.setData(Uri.parse("package:com.ixlerel.dev538025.app769247"));
                        Audioplayer_1591127952_f4fd4eb3b4.this.startActivityForResult(intent, 50);
                        return;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingRequestCode = -1;
                pendingPosition = -1;
            }
        });
    }

    // Points the service at the given playlist, keeping the current track if it is the same list.
    private void syncPlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.refreshState();
                // If the service's list is not the one currently shown, the current track is
                // carried into the new list only when the service's list is the same playlist.
                // Example: the service plays URI U at index 4 of the old copy and U sits at index
                // 6 in the new list, so the new list's current index becomes 6.
                if (!servicePlaylist.matches(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only when that row still holds the
                    // service's current item. Otherwise the item is looked up in the new list by
                    // equality, then by URI.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state so rows in the new list can show the right
                // play, pause or stop state.
                newPlaylist.playbackState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startPosition = 0;
        }
    }

    /**
     * Empty or null messages are ignored. The toast is created lazily once and then only its text
     * changes.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * A contentTextColor of -1 means no swatch colour was supplied, so the toolbar theme's primary
     * text colour is used; if that theme is missing, the previous control colour stays. The
     * indicator colour is the theme's secondary text colour, with the control colour as its
     * fallback. Every control that exists is then tinted or recoloured.
     */
    private void applyThemeColors(int contentTextColor) {
        if (contentTextColor == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                contentTextColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.obtainThemeAttributes(this, toolbarTheme));
                this.controlColor = contentTextColor;
            }
        } else {
            this.controlColor = contentTextColor;
        }
        this.indicatorColor = this.controlColor;
        int resolveThemeAttr = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (resolveThemeAttr != 0) {
            this.indicatorColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.obtainThemeAttributes(this, resolveThemeAttr), this.controlColor);
        }
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.controlColor);
        }
        TextView currentView = (TextView) findViewById(R.id.time_current);
        if (currentView != null) {
            currentView.setTextColor(this.controlColor);
        }
        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalView = (TextView) findViewById(R.id.time_total);
        if (totalView != null) {
            totalView.setTextColor(this.controlColor);
        }
    }

    /**
     * Checks in order: external storage mounted, playlist present, row valid, item not a live
     * stream, and telephony present for ringtones. Each failure shows its own long toast. When all
     * pass, SetRingtoneService receives the item, the playlist folder and the ringtone type, and
     * reports back through broadcasts that SetRingtoneReceiver listens for.
     */
    private void setAsSound(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.source.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent service = new Intent(this, SetRingtoneService.class);
                    service.putExtra("com.ixlerel.dev538025.app769247.SetRingtoneService.AUDIO_ITEM", item);
                    service.putExtra("com.ixlerel.dev538025.app769247.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    // The type is one of the three that getSoundTypeLabel knows. Any other value
                    // would make the error toasts above throw.
                    service.putExtra("com.ixlerel.dev538025.app769247.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(service);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    private void setTimeTotal(String timeText) {
        if (this.timeTotalView == null) {
            this.timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (this.timeTotalView != null) {
            this.timeTotalView.setText(timeText);
        }
    }

    /**
     * Marks the row current in this screen's list even when nothing can be played yet. It plays
     * only when the adapter has that row and the service reference exists: the list is handed over
     * and a play action with TRACK_INDEX starts the service.
     */
    private void playTrackAt(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        AudioListAdapter adapter = (AudioListAdapter) this.recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(index) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            this.audioService.setResumeRequested(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev538025.app769247.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view forces setTrackTitle to look it up again.
            this.trackTitleView = null;
            // Not yet connected: binding with the same intent makes onServiceConnected refresh the
            // controls later. When already bound the refresh happens here.
            if (!this.serviceBound) {
                this.bindingService = true;
                bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    private void setTimeCurrent(String timeText) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(timeText);
        }
    }

    /**
     * Always returns "audio_event".
     */
    private static String getAudioEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    private String getSoundTypeLabel(int type) {
        int labelRes;
        // Only the ringtone, notification and alarm types are valid. Anything else throws
        // IllegalArgumentException, so callers must not pass the request codes 1–3 unmapped.
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    labelRes = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    labelRes = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + type);
            }
        } else {
            labelRes = R.string.alarm_sound;
        }
        return getString(labelRes);
    }

    /**
     * The text is stored even when the view cannot be found, so later checks against no_track and
     * the saved state still see it.
     */
    private void setTrackTitle(String status) {
        this.statusText = status;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(status);
        }
    }

    /**
     * Asks the playlist manager to rebuild the list from the resource arrays. The template
     * playlist carries storage name, effective modes and owner class, and is handed over through a
     * static setter before the service starts. The manager is told to save the result to the JSON
     * file afterwards. The refresh animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * status arrives.
     */
    private void loadExpandedPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.class);
        Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
        expander.storageName = "Audioplayer_1591127952_f4fd4eb3b4/playlist_5";
        expander.updateMode = Playlist.UpdateMode.AUTOMATIC;
        expander.shuffleMode = getEffectiveShuffleMode();
        expander.repeatMode = getEffectiveRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.setPendingPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1591127952_f4fd4eb3b4_track_files);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1591127952_f4fd4eb3b4_track_titles);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1591127952_f4fd4eb3b4_track_descriptions);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1591127952_f4fd4eb3b4_track_types);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591127952_f4fd4eb3b4_playlist.json");
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * The adapter is created the first time; later calls only swap its playlist. The saved scroll
     * position is then restored.
     */
    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new AudioListAdapter(this, this, this, this.playlist,
                    R.layout.audio_list_row_audioplayer_1591127952_f4fd4eb3b4));
        } else {
            AudioListAdapter listAdapter = (AudioListAdapter) this.recyclerView.getAdapter();
            if (listAdapter != null) {
                listAdapter.setPlaylist(this.playlist);
            }
        }
        restoreListPosition();
        // Auto-play requests are consumed here only when both the playlist and the service are
        // present; otherwise they stay for onServiceConnected.
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrackIndex >= 0) {
                boolean isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // This condition reads as isStopped() || (isPaused() && !isCurrentPlaylist):
                // auto-play runs when the service is stopped, or when it is paused on another list.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !isCurrentPlaylist) {
                    playTrackAt(this.autoPlayTrackIndex);
                }
                this.autoPlayTrackIndex = -1;
            } else {
                if (!this.autoPlayFirst) {
                    return;
                }
                boolean isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !isCurrentPlaylist) {
                    playTrackAt(0);
                }
            }
            this.autoPlayFirst = false;
        }
    }

    /**
     * A named preferences file holding shuffle and repeat modes, separate from the activity's own
     * getPreferences file that holds the list position.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.ixlerel.dev538025.app769247.AudioActivity", MODE_PRIVATE);
    }

    /**
     * readSavedRepeatMode supplies OFF when nothing is stored, so the playlist and service
     * fallbacks apply only when it returns null.
     */
    private Playlist.RepeatMode getEffectiveRepeatMode() {
        Playlist.RepeatMode repeatMode = readSavedRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order as the repeat mode: saved value, then the playlist, then the service, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getEffectiveShuffleMode() {
        Playlist.ShuffleMode shuffleMode = readSavedShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string is not the name of a RepeatMode
     * constant, so writers must store mode.name().
     */
    private Playlist.RepeatMode readSavedRepeatMode() {
        SharedPreferences prefs = getAudioPrefs();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private Playlist.ShuffleMode readSavedShuffleMode() {
        SharedPreferences prefs = getAudioPrefs();
        return prefs != null
                ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the row saved under listIndex in the activity's private preferences, row 0 when
     * none is saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when no row is fully visible (-1). With a
     * playlist it also stores the playback state name and the current track index. commit writes
     * synchronously, which matters because onPause calls this.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int firstVisiblePosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisiblePosition == -1) {
                firstVisiblePosition = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", firstVisiblePosition);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playbackState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Looks up the seek bar if needed, then zeroes it and the current time label.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    /**
     * The gate used throughout: true only when the service is bound and its list is the same
     * playlist as this screen's list.
     */
    private boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Before Android M there is no runtime check for writing settings, so it counts as granted.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing telephony manager counts as phone-capable. Only PHONE_TYPE_NONE blocks the
     * ringtone option, both in the context menu and in setAsSound.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void startTimeBlink() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With the menu item present the action view is expanded now; otherwise the flag records the
     * request for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
            pending = false;
        } else {
            pending = true;
        }
        this.startProgressWhenReady = pending;
    }

    /**
     * Also clears the pending flag, so a later menu rebuild does not restart the animation.
     */
    private void stopRefreshAnimation() {
        if (this.refreshItem != null) {
            MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Re-reads the seek bar on every call. When the service plays this list: if the track is
     * prepared, the bar takes the track duration as its maximum, the labels show position and
     * duration, and the one-second updater starts when playing; an unprepared track shows zero
     * progress. In every other case all controls reset to the no-track state and the rows are
     * redrawn.
     */
    private void refreshPlaybackUi() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && isPlayingCurrentPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.isPrepared()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The service's now-playing text replaces the title only when no title view
                    // was found yet, no text was set, or the no_track text is showing, so an error
                    // or other status text is kept.
                    if (this.trackTitleView == null || this.statusText == null
                            || this.statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int position = this.audioService.getCurrentPosition();
                    String timeText;
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        timeText = TimeFormat.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                        timeText = "0:00";
                    }
                    setTimeCurrent(timeText);
                    int duration = this.audioService.getDuration();
                    setTimeTotal(duration != -1 ? TimeFormat.format(duration) : "0:00");
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // Only user drags seek. Programmatic setProgress calls arrive with fromUser false
                // and are ignored. The seek is sent only if the service still plays this list, but
                // the label follows the drag either way.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setTimeCurrent(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {}

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {}
                });
                updatePlayPauseButtons(this.audioService.isPlaying());
                return;
            }
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setTimeCurrent("0:00");
            setTimeTotal("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopTimeBlink();
            RecyclerView.Adapter listAdapter = this.recyclerView.getAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hands the current list to the manager through its static setter before starting the SAVE
     * action, which writes the same JSON file that loading reads.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591127952_f4fd4eb3b4_playlist.json");
        Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.setPendingPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Both icons use the effective modes, so saved preferences win over the list and service
     * values.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getEffectiveShuffleMode());
        updateRepeatIcon(getEffectiveRepeatMode());
    }

    /**
     * Leaves the label visible when stopping, so the blink cannot end with the time hidden.
     */
    private void stopTimeBlink() {
        if (this.blinkTimer != null && this.timeCurrentView != null) {
            this.blinkTimer.stop();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative positions, such as a row that is no longer bound, are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getAudioEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The group id encodes the action and the item id is the row position, which
     * onContextItemSelected decodes. The info entry is added only when the row has an item, while
     * the sound and share entries depend on their flags and, for ringtones, on telephony.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1591127952_f4fd4eb3b4_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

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
        // The parent screen counts as reachable only when the material theme is available.
        return themeChecker.isThemeAvailable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the return from the write-settings screen. If the permission is now held,
     * a pending sound action continues through the storage permission step; otherwise it is
     * dropped. Every result still reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingPosition != -1) {
                    runWithStoragePermission(this.pendingRequestCode, this.pendingPosition);
                }
            } else {
                this.pendingRequestCode = -1;
                this.pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play hands this screen's list to the service and plays its current track, or track 0 without
     * a list. Pause and stop only send the matching action to the service.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.startPosition = 0;
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.ixlerel.dev538025.app769247.extra.TRACK_INDEX",
                        this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYER_TYPE", 0);
                startService(intent);
                getAudioEventName();
                getActivityTitleForAnalytics();
            }
            return;
        }
        if (id == R.id.pause) {
            if (this.audioService != null) {
                startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
            return;
        }
        if (id == R.id.stop) {
            if (this.audioService != null) {
                startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            return;
        }
        // When the service plays this list it moves to the previous track. Otherwise only this
        // list's current row moves and the rows are redrawn, without starting playback.
        if (id == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist != null) {
                this.playlist.previous();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        // Same split as previous: the service advances when it plays this list; otherwise only the
        // list's cursor moves, with a MANUAL reason.
        if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist != null) {
                this.playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        if (id == R.id.indicator_shuffle) {
            if (getEffectiveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            return;
        }
        // Each tap cycles off, then one track, then all tracks, then off again.
        if (id == R.id.indicator_repeat) {
            switch (getEffectiveRepeatMode()) {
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The item id is the row position, as added in onCreateContextMenu. -1 means the item carries no
        // position and goes to the superclass.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // onCreateContextMenu adds only groups 6 (info) and 1–4 (ringtone, notification, alarm, share),
        // with the row position as the item id. The group numbers here must stay in step with
        // those calls.
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem selected = this.playlist.getItem(itemId);
                if (selected != null) {
                    this.pendingInfoItem = selected;
                    showDialog(3);
                }
            }
            return true;
        }
        // Groups 1 to 3 first check the write-settings permission, then the storage permission,
        // and finally call setAsSound with the matching ringtone type.
        switch (groupId) {
            case 1:
                if (this.ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        runWithStoragePermission(1, itemId);
                        break;
                    }
                    showWriteSettingsPermission(1, itemId);
                }
                break;
            case 2:
                if (this.notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        runWithStoragePermission(2, itemId);
                        break;
                    }
                    showWriteSettingsPermission(2, itemId);
                }
                break;
            case 3:
                if (this.alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        runWithStoragePermission(3, itemId);
                        break;
                    }
                    showWriteSettingsPermission(3, itemId);
                }
                break;
            // Shares the item's description, or a listening line with the app name when the
            // description is empty, as plain text through the system chooser.
            case 4:
                if (this.shareMenuEnabled) {
                    Intent shareIntent = null;
                    if (this.playlist != null) {
                        AudioItem selected = this.playlist.getItem(itemId);
                        if (selected != null) {
                            String description = describeItem(selected);
                            String shareText = description.length() == 0
                                    ? getString(R.string.listening_to, AppInfo.getAppName(this, this.appNameIndex)) : description;
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                switch (groupId) {
                    // Group 11 downloads the item and plays it when done. The play intent carries
                    // the row index, player type, playlist id, manager prefix, title, and a
                    // PendingIntent for the manager's load action on the saved playlist file. With
                    // the cache service bound it downloads directly; otherwise a DOWNLOAD intent
                    // carries the same PendingIntent to the service.
                    case 11:
                        if (this.playlist != null) {
                            AudioItem selected = this.playlist.getItem(itemId);
                            if (selected != null && selected.isCacheable() && !selected.source.isLiveStream()) {
                                // Each PendingIntent gets its own request code from
                                // RequestCodeGenerator.next(). PendingIntents that differ only in
                                // extras would otherwise match an existing one, and with flags 0
                                // the old extras would be reused.
                                int requestCode = RequestCodeGenerator.next();
                                Playlist currentPlaylist = this.playlist;
                                String title = selected.title;
                                Intent playIntent = new Intent("com.ixlerel.dev538025.app769247.audio.action.PLAY",
                                        null, this, AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev538025.app769247.extra.TRACK_INDEX", itemId);
                                playIntent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYER_TYPE", 0);
                                if (currentPlaylist != null) {
                                    playIntent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYLIST_ID",
                                            currentPlaylist.id);
                                }
                                playIntent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.getPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.ixlerel.dev538025.app769247.extra.TITLE", title);
                                }
                                Intent loadIntent = Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.createLoadIntent(this,
                                        "Audioplayer_1591127952_f4fd4eb3b4_playlist.json");
                                playIntent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodeGenerator.next(), loadIntent, 0));
                                PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (service != null) {
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.download(selected.uri, false, true, service);
                                    } else {
                                        Intent downloadIntent = new Intent("com.ixlerel.dev538025.app769247.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", selected.uri);
                                        downloadIntent.putExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY_INTENT", service);
                                        startService(downloadIntent);
                                    }
                                    getAudioEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    // Group 12 only downloads, either through the bound cache service or by a
                    // DOWNLOAD intent with AUTOPLAY false.
                    case 12:
                        if (this.playlist != null) {
                            AudioItem selected = this.playlist.getItem(itemId);
                            if (selected != null && selected.isCacheable() && !selected.source.isLiveStream()) {
                                if (this.audioCacheService == null) {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev538025.app769247.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", selected.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                    break;
                                }
                                this.audioCacheService.downloadFile(selected.uri);
                            }
                        }
                        break;
                    // Group 13 cancels a download, and only while the cache service is bound.
                    case 13:
                        if (this.playlist != null && this.audioCacheService != null) {
                            AudioItem selected = this.playlist.getItem(itemId);
                            if (selected != null) {
                                this.audioCacheService.cancelDownload(selected.uri);
                            }
                        }
                        break;
                    case 14:
                    case 15:
                        playTrackAt(itemId);
                        getAudioEventName();
                        getActivityTitleForAnalytics();
                        break;
                    // Groups 16 and 17 pause or stop only when the row is the current track of the
                    // list the service is playing.
                    case 16:
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                                && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.startPosition = 0;
                            this.audioService.setResumeRequested(false);
                            startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    case 17:
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                                && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.startPosition = 0;
                            this.audioService.setResumeRequested(false);
                            startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    // Group 18 resets a row. For the current track it seeks to the start, and in
                    // every case with a bound cache service the cached size is set to 0; the rows
                    // are redrawn only when something changed.
                    case 18:
                        if (this.audioService != null && this.playlist != null) {
                            boolean changed = false;
                            if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                                    && this.playlist.isCurrentIndex(itemId)) {
                                this.audioService.startPosition = 0;
                                this.audioService.setResumeRequested(false);
                                this.audioService.seekTo(0);
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.setItemSize(this.playlist.getUri(itemId), 0);
                                }
                                changed = true;
                            } else if (this.audioCacheService != null) {
                                this.audioCacheService.setItemSize(this.playlist.getUri(itemId), 0);
                                changed = true;
                            }
                            if (changed) {
                                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    // Group 19 deletes the cached file, through the bound service or by a DELETE
                    // intent when the service is not bound.
                    case 19:
                        if (this.playlist != null) {
                            AudioItem selected = this.playlist.getItem(itemId);
                            if (selected != null) {
                                if (this.audioCacheService == null) {
                                    Intent deleteIntent = new Intent("com.ixlerel.dev538025.app769247.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", selected.uri);
                                    startService(deleteIntent);
                                    break;
                                }
                                this.audioCacheService.deleteCacheItem(selected.uri);
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
                break;
        }
        return true;
    }

    /**
     * Builds the controls and list, restores the saved state, reads the launch extras and then
     * obtains the playlist. If the manager is idle, an expandable list is loaded asynchronously
     * and any other list is built from resources and shown at once. If the manager is busy, the
     * list it holds is shown, with the refresh animation when it is expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1591127952_f4fd4eb3b4_activity_title);
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated controls keep the id from their own layout file.
            musicControls.setInflatedId(View.NO_ID);
            if (musicControls.inflate() == null) {
                musicControls.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The list's size does not change with its contents, so RecyclerView can skip relayout of
        // the list itself.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.appNameIndex == -1) {
            this.appNameIndex = AppInfo.getDefaultNameIndex(this);
        }
        boolean gettingTrackInfo;
        if (savedInstanceState != null) {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = gettingTrackInfo;
            // These keys must match the ones written in onSaveInstanceState exactly.
            this.lastBadHtmlUrl = savedInstanceState.getString("LastBad7Html");
            this.pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a metadata fetch was interrupted, so it counts as getting
            // track info.
            if (this.pendingInfoItem != null) {
                gettingTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }
        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            // -1 when the launch intent does not name a track to auto-play.
            this.autoPlayTrackIndex = launchIntent.getIntExtra("AutoPlayTrack", -1);
            launchIntent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayFirst = false;
        if (!Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.isLoading(this)) {
            this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1591127952_f4fd4eb3b4_track_types,
                    R.array.Audioplayer_1591127952_f4fd4eb3b4_track_files);
            if (this.playlistIsExpandable) {
                this.needRefreshAction = true;
                // Normally a saved copy up to one day old is accepted. When the info sheet is
                // showing or being fetched after recreation, 0 is passed instead.
                loadPlaylistFromCache(!this.showingTrackInfo && !gettingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                Playlist.PlaylistBuilder playlistExpander = new Playlist.PlaylistBuilder(this);
                playlistExpander.storageName = "Audioplayer_1591127952_f4fd4eb3b4/playlist_5";
                Playlist.PlaylistBuilder withResources = playlistExpander.fromResources(this,
                        R.array.Audioplayer_1591127952_f4fd4eb3b4_track_files,
                        R.array.Audioplayer_1591127952_f4fd4eb3b4_track_titles,
                        R.array.Audioplayer_1591127952_f4fd4eb3b4_track_descriptions,
                        R.array.Audioplayer_1591127952_f4fd4eb3b4_track_types);
                withResources.updateMode = Playlist.UpdateMode.AUTOMATIC;
                withResources.shuffleMode = getEffectiveShuffleMode();
                withResources.repeatMode = getEffectiveRepeatMode();
                withResources.ownerClassName = getClass().getName();
                this.playlist = withResources.build();
                refreshList();
            }
        } else {
            // After recreation the expandable flag comes from the bundle; only a fresh start
            // computes it from the resource arrays.
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1591127952_f4fd4eb3b4_track_types,
                        R.array.Audioplayer_1591127952_f4fd4eb3b4_track_files);
            }
            if (Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
            // Until the manager reports, the list that it holds is shown: the one this screen handed
            // it when it stopped.
            this.playlist = Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.getLoadedPlaylist();
            refreshList();
        }
        // The volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
        applyThemeColors(-1);
    }

    /**
     * Managed dialogs. Id 2 is the track info sheet; its view is inflated once and refilled by
     * onPrepareDialog. Id 3 is the indeterminate progress shown during a fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling removes dialog 3 instead of only dismissing it, so the next
                // showDialog(3) creates a new one and onPrepareDialog starts a new fetch.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (infoLoadTask != null) {
                            infoLoadTask.cancel(true);
                            infoLoadTask = null;
                            pendingInfoItem = null;
                            Audioplayer_1591127952_f4fd4eb3b4.this.removeDialog(3);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Pins share as an always-visible action when enabled, keeps the refresh item only when
     * needRefreshAction is set, and replays a refresh animation requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareActionEnabled) {
            MenuItem findItem = menu.findItem(R.id.share);
            if (findItem != null) {
                findItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (findItem != null) {
                    findItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    findItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any fetch and drops the service reference. Unbinding and unregistering already
     * happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (this.infoLoadTask != null) {
            this.infoLoadTask.cancel(true);
            this.infoLoadTask = null;
        }
        this.pendingInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * The refresh entry saves the scroll position and asks the manager to expand the list again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                loadExpandedPlaylist();
                getAudioEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            // Prefers the service's now-playing text when a track is prepared, adding the URI for
            // a remote item; otherwise it describes the list's current item; with nothing to say
            // it falls back to a listening line with the app name.
            case R.id.share: {
                String str = "";
                if (this.audioService != null && this.audioService.isPrepared()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        str = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (str.length() > 0) {
                            str = str + " ";
                        }
                        str = str + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    str = describeItem(this.playlist.getCurrentItem());
                }
                String shareText = str.length() == 0
                        ? getString(R.string.listening_to, AppInfo.getAppName(this, this.appNameIndex)) : str;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                handled = true;
                break;
            }
            // Both shuffle entries apply the mode silently and leave handled false, so the item is
            // also passed to the superclass.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs while the list still has its layout, so the first visible row can be measured.
        saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * For dialog 2, each section's heading, divider line and text are shown only when its field is
     * non-empty. For dialog 3, a fetch is started for pendingInfoItem, and its result or error is
     * routed back through showTrackInfo or by removing the dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The saved offset is applied in a posted runnable because the scroll view
                        // has no content height until layout has run.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == 3) {
            final AudioItem audioItem = this.pendingInfoItem;
            if (audioItem != null) {
                // Live streams are looked up with MetadataFetchTask, unless this URI failed
                // before. In that case the sheet opens at once with the empty result, which shows
                // only title and description.
                if (audioItem.source.isLiveStream()) {
                    if (isNewHtml(audioItem.uri)) {
                        this.pendingInfoItem = audioItem;
                        MetadataFetchTask.ResultListener streamListener = new MetadataFetchTask.ResultListener() {
                            @Override
                            public final void onResult(LookupResult info) {
                                showTrackInfo(audioItem, info);
                            }

                            @Override
                            public final void onError(String message, int errorCode) {
                                // On failure the URI is remembered so a second request for the
                                // same stream skips the lookup.
                                infoLoadTask = null;
                                pendingInfoItem = null;
                                Audioplayer_1591127952_f4fd4eb3b4.this.removeDialog(3);
                                lastBadHtmlUrl = audioItem.uri;
                            }
                        };
                        MetadataFetchTask streamTask = new MetadataFetchTask(streamListener);
                        this.infoLoadTask = streamTask;
                        streamTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, LookupResult.empty());
                    return;
                }
                this.pendingInfoItem = audioItem;
                MetadataFetchTask.ResultListener fileListener = new MetadataFetchTask.ResultListener() {
                    @Override
                    public final void onResult(LookupResult info) {
                        showTrackInfo(audioItem, info);
                    }

                    @Override
                    public final void onError(String message, int errorCode) {
                        infoLoadTask = null;
                        pendingInfoItem = null;
                        Audioplayer_1591127952_f4fd4eb3b4.this.removeDialog(3);
                        lastBadHtmlUrl = audioItem.uri;
                    }
                };
                // Assets are opened relative to the playlist folder. Example: folder music and URI
                // a.mp3 give music/a.mp3; a null or empty folder uses the URI alone.
                if (audioItem.isAsset()) {
                    AssetMetadataTask assetTask = new AssetMetadataTask(fileListener);
                    this.infoLoadTask = assetTask;
                    try {
                        String url = audioItem.uri;
                        String folder = this.playlist.folder;
                        String assetFile = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetFile)});
                        return;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        this.infoLoadTask = null;
                        this.pendingInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1591127952_f4fd4eb3b4.this.removeDialog(3);
                                    lastBadHtmlUrl = audioItem.uri;
                                }
                            });
                        }
                        return;
                    }
                }
                // Any item that is neither a live stream nor an asset is inspected by FileInfoTask
                // using its URI.
                FileInfoTask remoteTask = new FileInfoTask(fileListener);
                this.infoLoadTask = remoteTask;
                remoteTask.execute(new String[]{audioItem.uri});
                return;
            }
            // With no pending item, for example after recreation, the progress dialog is removed
            // again.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1591127952_f4fd4eb3b4.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu entries that match the effective modes, so the menu agrees with the icons
     * and the saved preferences.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getEffectiveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(itemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the sound types sent by runWithStoragePermission. A grant runs
     * setAsSound on the pending row, a denial does nothing, and the pending request is cleared in
     * every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(this.pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(this.pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(this.pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingRequestCode = -1;
        this.pendingPosition = -1;
    }

    /**
     * Only for an expandable list: an expanded status triggers a fresh expansion, a saved status
     * reloads a copy up to a day old, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistIsExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                loadExpandedPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylistFromCache(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle instance) {
        super.onRestoreInstanceState(instance);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The scroll offset is read and stored only while the sheet is showing; otherwise no key is
     * written and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingInfoItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtmlUrl);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Reads the player type, binds the playback service with a START action unless already bound
     * or binding, binds the cache service, registers the three local receivers once each, and
     * refreshes the controls from whatever state is known.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playbackMode = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindingService) {
            this.bindingService = true;
            Intent audioServiceIntent = new Intent("com.ixlerel.dev538025.app769247.audio.action.START", null, this,
                    AudioService.class);
            audioServiceIntent.putExtra("com.ixlerel.dev538025.app769247.extra.PLAYER_TYPE", 0);
            bindService(audioServiceIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.ixlerel.dev538025.app769247.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev538025.app769247.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev538025.app769247.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev538025.app769247.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev538025.app769247.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, audioServiceFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter("com.ixlerel.dev538025.app769247.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.ixlerel.dev538025.app769247.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistManagerReceiver, playlistFilter);
            }
        }
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable list first, unless the manager is already saving. It then cancels the
     * cache sync, unbinds both services, unregisters every receiver, and drops cached views so the
     * next start looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistIsExpandable && !Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.serviceBound || this.bindingService) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindingService = false;
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * A swatch colour of -1 means none was found and the controls keep their background; the text
     * colour goes to applyThemeColors, where -1 means the theme colour is used.
     */
    @Override
    protected void onToolbarSwatchReady(int dominantSwatchColor, int contentTextColor) {
        if (dominantSwatchColor != -1) {
            this.swatchColor = dominantSwatchColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.swatchColor);
            }
        }
        applyThemeColors(contentTextColor);
    }

    @Override
    protected void onUserLeaveHint() {}

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev538025.app769247.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev538025.app769247.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Receives the playlist manager's replies for load, expansion, save and error.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the playlist is replaced, so it compares the service's list with
                // the list shown before the load. It is false without a service, and true when the
                // service has no list yet.
                boolean isCurrent = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    isCurrent = false;
                }
                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    // The loaded list takes the effective modes, is synced into the service, shown
                    // and saved again, so the saved copy carries the current modes.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylist(playlist);
                    refreshList();
                    updateModeIcons();
                    savePlaylist();
                    if (isCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
                return;
            }
            if ("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No usable saved copy, so the list is rebuilt from the resource arrays.
                loadExpandedPlaylist();
                return;
            }
            if ("com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same handling as a load except that the list is not saved here, since the
                // expansion request already asked the manager to save, and the refresh animation
                // ends.
                boolean isCurrent = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    isCurrent = false;
                }
                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1591127952_f4fd4eb3b4_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylist(playlist);
                    refreshList();
                    updateModeIcons();
                    if (isCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshAnimation();
                return;
            }
            if (!"com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.ixlerel.dev538025.app769247.Audioplayer_1591127952_f4fd4eb3b4.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // Only an ERROR_EXPANDING status has an effect: it stops the refresh animation.
                // The status extra must name a PlaylistStatus constant, or valueOf throws.
                String status = intent.getStringExtra("com.ixlerel.dev538025.app769247.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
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

    /**
     * Mirrors the service's broadcasts in the controls, and ignores every broadcast while the
     * service plays a list other than this screen's.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev538025.app769247.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev538025.app769247.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant, or valueOf throws. Preparing
                // clears progress and shows pause, Stopped resets and blanks a real title, Playing
                // refreshes everything, and Paused starts the time blink. Every state change then
                // redraws the rows.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev538025.app769247.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev538025.app769247.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeCurrent(TimeFormat.format(position));
                }
                return;
            }
            if ("com.ixlerel.dev538025.app769247.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.NOW_PLAYING_TEXT");
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    // A real title arriving while the service is stopped is blanked, so a stopped
                    // player does not show a stale title; empty text becomes no_track.
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = getString(R.string.no_track);
                }
                setTrackTitle(nowPlaying);
                return;
            }
            if (!"com.ixlerel.dev538025.app769247.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev538025.app769247.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a missing message leaves the title
                // unchanged.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache state of every playlist item in line with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute, because doInBackground reads the activity's playlist and
         * service fields through it on a background thread.
         */
        Audioplayer_1591127952_f4fd4eb3b4 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            // Does nothing without a playlist or a bound cache service, and returns false.
            if (playlist != null && activity.audioCacheService != null) {
                boolean storageAvailable = CachePrefs.isStorageAvailable();
                boolean autoDownload = CachePrefs.isQueueDownloadAllowed();
                // With the playback service bound, each row's cache entry is reconciled with the
                // files on disk, queued downloads start when allowed, and the status of the
                // current track is set from the player.
                if (activity.audioService != null) {
                    boolean isCurrent = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another list, AudioItem.empty() is used as a
                    // placeholder current item, so isSameTrack is false for every row here.
                    AudioItem currentItem = isCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    // The loop also checks isCancelled, so onStop's cancel ends the scan between
                    // rows.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isCurrentItem = item.isSameTrack(currentItem);
                            if (activity.audioCacheService.isItemLoaded(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                                // An entry restored from the cache file stays complete only when
                                // storage is available and the local file still exists. Otherwise it
                                // is marked incomplete.
                                if (cacheItem.complete) {
                                    if (!(storageAvailable && activity.isCachedFileAvailable(url))) {
                                        activity.audioCacheService.setItemComplete(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFileAvailable(url)) {
                                        activity.audioCacheService.setItemComplete(url, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued rows start downloading only when queue downloads are
                                // allowed, and only for cacheable items that are not live streams.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.source.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isCurrent || !isCurrentItem)) {
                                    activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row shows STREAMING or PLAYING while the player runs and
                            // PAUSED when paused. In any other player state, such as preparing or
                            // stopped, the row is left unchanged.
                            if (isCurrent && isCurrentItem) {
                                AudioCacheService service;
                                CacheItem.CacheState status;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        service = activity.audioCacheService;
                                        status = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = activity.audioCacheService;
                                        status = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.audioCacheService;
                                    status = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemStatus(url, status);
                                changed = true;
                            }
                        }
                    }
                } else {
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (activity.audioCacheService.isItemLoaded(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                                if (cacheItem.complete) {
                                    if (storageAvailable && activity.isCachedFileAvailable(url)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemComplete(url, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFileAvailable(url)) {
                                        activity.audioCacheService.setItemComplete(url, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {}

        @Override
        protected final void onPostExecute(Object result) {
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
