/*
 * Runs in the background to mark one audio cache entry as downloaded: it loads the cache map from
 * a named file, sets the entry's path, complete flag and DOWNLOADED state, and saves the map back.
 * onStartCommand runs on the main thread for each request. On Android O and later it promotes the
 * service to the foreground, and it handles CANCEL by cancelling whatever step the task field
 * holds. The queued request then reaches onHandleIntent on the worker thread. Most outcomes end
 * with a local broadcast (saved, error or cancelled) that carries the request's extras, and each
 * path drops the foreground state before returning.
 */
package com.ixlerel.dev538025.app769247;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.FileNotFoundException;
import java.io.IOException;

// Marks a cached audio entry as downloaded and saves the cache map in the background.
public class AudioCacheUpdater extends IntentService {

    /**
     * The load or save step now in progress, or null. It is volatile because the worker thread
     * writes it while onStartCommand and onDestroy read and cancel it from the main thread.
     */
    private volatile CancelableTask task;

    private static String channelId = "audio_cache";
    /**
     * The same id is used for every startForeground call, so later starts replace one notification
     * instead of stacking new ones.
     */
    private static int notificationId = R.id.audio_cache_save_notification;
    // true while the service runs in the foreground
    private boolean foreground;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    private static final String BROADCAST_SAVED = "com.ixlerel.dev538025.app769247.AudioCacheUpdater.broadcast.SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev538025.app769247.AudioCacheUpdater.broadcast.ERROR";
    private static final String BROADCAST_CANCELLED = "com.ixlerel.dev538025.app769247.AudioCacheUpdater.broadcast.CANCELLED";

    /**
     * The request's extras are copied so that a receiver can tell which key and path the
     * cancellation belongs to.
     */
    private void sendCancelledBroadcast(Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_CANCELLED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null)
            broadcastIntent.putExtras(intent.getExtras());
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void sendErrorBroadcast(Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null && intent.getExtras() != null)
            broadcastIntent.putExtras(intent.getExtras());
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set up before any request is delivered, so the broadcast helpers can rely on it
        // being non-null.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        final NotificationManager notificationManager =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from O onward; the notification built in onStartCommand
        // posts to this same channelId, and IMPORTANCE_LOW keeps it silent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(
                    channelId,
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here makes a stopSelf from CANCEL, or a stop by the system, end a load or
        // save that is still running on the worker thread.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // The extras are checked in a fixed order: file name, then key, then path. The first
            // one that is null or empty sends an error broadcast, and no file is read or written.
            if (ACTION_SET_DOWNLOADED.equals(action)) {
                final String cacheFileName = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
                if (cacheFileName == null || cacheFileName.length() <= 0) {
                    sendErrorBroadcast(intent);
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }
                final String key = intent.getStringExtra(EXTRA_KEY);
                if (key == null || key.length() <= 0) {
                    sendErrorBroadcast(intent);
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }
                final String path = intent.getStringExtra(EXTRA_PATH);
                if (path == null || path.length() <= 0) {
                    sendErrorBroadcast(intent);
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }
                AudioCacheMap cacheMap = new AudioCacheMap();
                // A fresh flag per step lets onStartCommand cancel the load before the save
                // starts. The step keeps its own reference, since onDestroy clears the field.
                final CancelableTask loadTask = new CancelFlag();
                // The flag is published before load starts, so a CANCEL arriving on the main
                // thread during the load can reach it.
                task = loadTask;
                try {
                    cacheMap.load(this, cacheFileName, loadTask);
                    // load can return normally after being cancelled. The flag is checked so that
                    // a cancelled load reports CANCELLED and never saves a partly read map.
                    if (loadTask.isCancelled()) {
                        sendCancelledBroadcast(intent);
                        task = null;
                        if (foreground) {
                            stopForeground(true);
                            foreground = false;
                        }
                        return;
                    }
                    task = null;
                } catch (FileNotFoundException e) {
                    // No cache file yet.
                } catch (IOException e) {
                    e.printStackTrace();
                    sendErrorBroadcast(intent);
                    task = null;
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }
                // This is reached after a good load, or when the file is missing; in that case the
                // entry is written into the map exactly as the constructor left it.
                cacheMap.setItemPaths(key, path);
                cacheMap.setItemComplete(key, true);
                cacheMap.setItemStatus(key, CacheItem.CacheState.DOWNLOADED);
                if (cacheFileName != null && cacheFileName.length() > 0) {
                    // The save gets its own flag, so a cancel aimed at the save is not confused
                    // with the already finished load.
                    final CancelableTask saveTask = new CancelFlag();
                    task = saveTask;
                    try {
                        cacheMap.save(this, cacheFileName, saveTask);
                        // A save whose flag was set reports CANCELLED rather than SAVED, whatever
                        // save managed to write.
                        if (saveTask.isCancelled()) {
                            sendCancelledBroadcast(intent);
                            if (foreground) {
                                stopForeground(true);
                                foreground = false;
                            }
                            return;
                        }
                        task = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendErrorBroadcast(intent);
                        if (foreground) {
                            stopForeground(true);
                            foreground = false;
                        }
                        return;
                    }
                } else {
                    sendErrorBroadcast(intent);
                    if (foreground) {
                        stopForeground(true);
                        foreground = false;
                    }
                    return;
                }
                // Saved successfully.
                Intent broadcastIntent = new Intent();
                // The SAVED broadcast carries the original extras, so a listener can match it to
                // the key and path it asked for.
                broadcastIntent.setAction(BROADCAST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null)
                    broadcastIntent.putExtras(intent.getExtras());
                broadcastManager.sendBroadcast(broadcastIntent);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
        // Final cleanup for paths that fall through here, such as success, CANCEL or an unknown
        // action, so the notification never outlives the request.
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before super queues the intent. That is why a CANCEL
        // handled here can interrupt a step that is blocking the worker thread.
        if (intent != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                final Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                foreground = true;
                // On O and later every start posts the saving notification, even a CANCEL start.
                // The cancel branch below removes it straight away.
                startForeground(notificationId, notification);
            }
            final String action = intent.getAction();
            // Cancel marks the current task and leaves the foreground. stopSelf() without a start
            // id stops the service even if other requests are still queued, and that in turn
            // reaches onDestroy.
            if (action != null && action.equals(ACTION_CANCEL)) {
                if (task != null) {
                    task.cancel();
                }
                stopForeground(true);
                foreground = false;
                stopSelf();
            }
        }
        // super hands the intent to the worker queue, CANCEL intents included; onHandleIntent
        // ignores those. It returns IntentService's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Callers must use these exact action strings, because onStartCommand and onHandleIntent
     * compare against them with equals.
     */
    private static final String ACTION_SET_DOWNLOADED = "com.ixlerel.dev538025.app769247.AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String ACTION_CANCEL = "com.ixlerel.dev538025.app769247.AudioCacheUpdater.action.CANCEL";

    /**
     * onHandleIntent requires all three extras to be present and non-empty before it touches the
     * cache file.
     */
    private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.ixlerel.dev538025.app769247.extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_KEY = "com.ixlerel.dev538025.app769247.extra.KEY";
    private static final String EXTRA_PATH = "com.ixlerel.dev538025.app769247.extra.PATH";

}
