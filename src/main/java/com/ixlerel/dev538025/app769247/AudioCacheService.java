/*
 * Android service that keeps an in-memory map of cached audio items for the currently selected
 * cache file, starts downloads through a separate downloader service, and persists or reads those
 * maps through saver, loader and updater services whose results come back as local broadcasts. A
 * static table keyed by cache filename holds every map the service knows, and currentCache with
 * currentFilename marks the active one. Status changes stamp lastChangeTime, and saves run only
 * when that stamp is newer than lastSaveTime. activeDownloadCount and pendingDownloads keep one
 * foreground notification alive while downloads run, and each finished, cancelled or failed
 * download lowers the count until a save and stopForeground happen at zero. savingFilename and
 * loadingFilename drop duplicate requests, and each receiver acts only on the acknowledgement that
 * matches the request in flight.
 */
package com.ixlerel.dev538025.app769247;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clients reach it through the LocalBinder from onBind or through the action intents in
 * onStartCommand, and both paths work on the same currentCache.
 */
public class AudioCacheService extends Service implements CacheBinding {

    /**
     * Also serves as the SharedPreferences file name for the "notfound_" flags, so renaming the
     * class changes which preferences file markNotFound and mergeCacheFile use.
     */
    private static final String TAG = AudioCacheService.class.getSimpleName();
    
    /**
     * Static, so maps outlive any one service instance; created lazily by putCacheMap, and null
     * until the first put, which getCacheMap treats as "no map".
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * An empty name means no file has been chosen yet; setCurrentFile then merges the entries
     * gathered so far into the first file's map instead of saving them.
     */
    private String currentFilename = "";
    private AudioCacheMap currentCache;
    /**
     * Wall-clock milliseconds of the start of the last save the saver confirmed; compared with
     * lastChangeTime by hasChanged.
     */
    private long lastSaveTime;
    /**
     * Taken when a save request is sent and copied into lastSaveTime only when that save is
     * confirmed, so changes during the save still count as unsaved.
     */
    private long saveStartTime;
    /**
     * Stamped by every status change and by each finished load or merge, which is what makes
     * hasChanged true.
     */
    private long lastChangeTime;
    /**
     * Filename of the save in flight, or "" when none; saveCache refuses a second save of the same
     * file and the saver receiver acts only on replies for this name.
     */
    private String savingFilename;
    /**
     * Filename of the regular load in flight, or "" when none; merge loads from mergeCacheFile are
     * not tracked here.
     */
    private String loadingFilename;
    /**
     * Load to start once the current save ends; startLoading and the loader and saver receivers
     * clear it when it is served.
     */
    private String pendingLoadFilename = "";

    private LocalBroadcastManager localBroadcastManager;

    /**
     * When non-null, receives each status change after the STATUS_CHANGE broadcast has been sent.
     */
    private CacheBinding.StatusListener externalListener;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Number of started downloads still holding the service in the foreground; every decrement
     * clamps it at zero before saving and leaving the foreground.
     */
    private int activeDownloadCount;
    /**
     * Source URIs of downloads this service started or saw start; null rather than empty, since
     * each removal that empties the set resets it to null.
     */
    private Set<String> pendingDownloads;
    
    /**
     * Capacity given to every map this service creates.
     */
    static int getDefaultCapacity() {
        return 1024;
    }

    /**
     * Every call adds one to the count but reuses one notification id, so several downloads share
     * a single notification that the PROGRESS handler keeps updating.
     */
    private void startForegroundNotification(Notification notification) {
        activeDownloadCount += 1;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Ignores an empty or null filename; a null map removes that file's entry, which keeps null
     * values out of the ConcurrentHashMap.
     */
    public static void putCacheMap(String filename, AudioCacheMap cacheMap) {

        if (filename == null || filename.length() <= 0) {
            return;
        }
        
        if (cacheMaps == null) {
            cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
        }

        if (cacheMaps == null) {
            return;
        }

        if (cacheMap != null) {
            cacheMaps.put(filename, cacheMap);
        } else {
            cacheMaps.remove(filename);
        }
    }

    /**
     * Returns null for an empty name, before any map was stored, or when no map exists for that
     * name.
     */
    public static AudioCacheMap getCacheMap(String filename) {

        if (filename == null || filename.length() <= 0 || cacheMaps == null) {
            return null;
        }

        return cacheMaps.get(filename);
    }

    /**
     * Stores a persistent "notfound_" flag for this cache file, which mergeCacheFile checks so it
     * never asks the loader to merge that file again; apply writes it in the background.
     */
    private static void markNotFound(Context context, String filename) {

        if (filename == null || filename.length() <= 0) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }

        final SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }

        String key = "notfound_" + filename;
        editor.putBoolean(key, true);
        editor.apply();
    }

    /**
     * Handed to every map the service adopts; a successful deletion becomes a DELETED broadcast, a
     * failed one an ERROR broadcast carrying the file path in its message.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onDeleted(final String uri, final String path, final boolean deleted) {
            if (deleted) {
                broadcastDeleted(uri, path);
            } else {
                broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    
    /**
     * Attached to the active map as its status listener; each callback marks the cache as changed,
     * tells local receivers the item's new status by enum name, then forwards the callback.
     */
    private CacheBinding.StatusListener statusListener = new CacheBinding.StatusListener() {
        @Override
        public final void onStatusChanged(String uri, CacheItem.CacheState status) {
            // For example, a change at 5000 ms after a save that started at 4000 ms makes
            // hasChanged true, so the next saveIfChanged writes again.
            lastChangeTime = System.currentTimeMillis();
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.ixlerel.dev538025.app769247.AudioCache.broadcast.STATUS_CHANGE");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.STATUS", status.name());
            broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FILE", uri);
            localBroadcastManager.sendBroadcast(broadcastIntent);

            if (externalListener != null) {
                externalListener.onStatusChanged(uri, status);
            }
        }
    };

    /**
     * Field initializers run before this body, so deleteListener is already set here; the status
     * listener is attached only in onCreate.
     */
    public AudioCacheService() {
        super();
        currentFilename = "";
        currentCache = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), deleteListener);
        activeDownloadCount = 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made for every bind, each wrapping this same service instance.
        return new LocalBinder<>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel id "audio_cache" must match the one getNotificationBuilder uses; it is low
        // importance with no lights, vibration, badge or lock-screen content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel object
            NotificationChannel channel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        
        // Rebuilds the map if onDestroy cleared it or it is the shared EMPTY map, so the listener
        // set below never goes onto a map used elsewhere.
        if (currentCache == null || currentCache == AudioCacheMap.EMPTY) {
            currentCache = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), deleteListener);
        }
        currentCache.statusListener = statusListener;

        // Downloader broadcasts
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev538025.app769247.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev538025.app769247.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.ixlerel.dev538025.app769247.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.ixlerel.dev538025.app769247.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev538025.app769247.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }

        // Saver broadcasts
        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev538025.app769247.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev538025.app769247.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev538025.app769247.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
                // Starts with no save in flight so the first saveCache is not skipped.
                savingFilename = "";
            }
        }

        // Loader broadcasts
        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev538025.app769247.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.ixlerel.dev538025.app769247.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.ixlerel.dev538025.app769247.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev538025.app769247.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
                loadingFilename = "";
            }
        }

        // Updater broadcasts
        if (updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev538025.app769247.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev538025.app769247.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev538025.app769247.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {

        // Unregistering first means no saver, loader or downloader reply can reach the service
        // once it is torn down.
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }

        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }

        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        
        // Runs after savingFilename was reset to "", so a save of the current file is sent even if
        // an earlier one was still in flight; it must come before currentCache is nulled.
        saveIfChanged();
        if (currentCache != null) {
            // The map stays in the static table, so detaching the listeners keeps it from calling
            // back into this destroyed service.
            currentCache.statusListener = null;
            currentCache.deleteListener = null;
        }

        currentCache = null;
        super.onDestroy();
    }

    /**
     * If no map is in memory for this file, a new one is registered at once and the loader is
     * started to fill it. An existing map is reused and takes over the listeners. With merge, the
     * previous cache's entries are added to the new or reused map, and a map is never merged into
     * itself.
     */
    private void selectCache(String filename, boolean merge) {

        AudioCacheMap otherCache = getCacheMap(filename);

        if (otherCache == null) {

            // Held so its entries can be merged into the new map when merge is requested.
            final AudioCacheMap previousCache = currentCache;
            currentCache = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), deleteListener);
            currentCache.statusListener = statusListener;
            if (merge && previousCache != null) {
                currentCache.addAll(previousCache);
            }
            // Registered before loading so the LOADED handler's selectCache call finds this map
            // and takes the reuse branch.
            putCacheMap(filename, currentCache);

            startLoading(filename);

        } else {

            otherCache.deleteListener = deleteListener;
            otherCache.statusListener = statusListener;
            // The identity check stops a map from being merged into itself when the loaded map is
            // already the active one.
            if (merge && currentCache != null && otherCache != currentCache) {
                otherCache.addAll(currentCache);
            }
            currentCache = otherCache;
        }

        currentFilename = filename;
    }

    /**
     * Saves under currentFilename; saveCache then ignores an empty name or a save already in
     * flight for that file.
     */
    private void saveIfChanged() {
        if (hasChanged()) {
            saveCache(currentFilename, currentCache);
        }
    }

    /**
     * Reports that the file for fromUri already exists at toPath, so no download was started.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev538025.app769247.AudioCache.broadcast.ALREADY_IN_CACHE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Example: last change at 1500 ms and confirmed save started at 1000 ms gives true; after a
     * save starting at 2000 ms is confirmed it is false until the next change.
     */
    private boolean hasChanged() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Built once and reused, so each caller must set the content text and progress it wants before
     * build, as download and the PROGRESS handler do.
     */
    private NotificationCompat.Builder getNotificationBuilder() {

        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(
                    getApplicationContext(),
                    "audio_cache"
            )
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }

        return notificationBuilder;
    }

    /**
     * Returns the part after the last '/' or, only when there is no '/', after the last '\';
     * "/music/a.mp3" gives "a.mp3", "a/b\c" gives "b\c", no separator returns the input, null
     * returns "".
     */
    static String getFileName(String filePath) {

        if (filePath == null) {
            return "";
        }

        String fileName = filePath;
        int separator = filePath.lastIndexOf('/');
        if (separator < 0) {
            separator = filePath.lastIndexOf('\\');
        }
        if (separator >= 0) {
            fileName = filePath.substring(separator + 1);
        }

        return fileName;
    }

    /**
     * Skips an empty name, a null map or a file already being saved; the map is stored in the
     * static table first because the saver intent carries only the filename.
     */
    private void saveCache(String filename, AudioCacheMap cacheMap) {

        if (filename == null || filename.length() <= 0 || cacheMap == null || filename.equals(savingFilename)) {
            return;
        }

        Intent saverIntent = new Intent(this, AudioCacheSaver.class);

        putCacheMap(filename, cacheMap);
        saverIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FILENAME", filename);
        savingFilename = filename;
        // Recorded so the SAVED receiver can set lastSaveTime to when the save started, not when
        // it ended.
        saveStartTime = System.currentTimeMillis();
        ContextCompat.startForegroundService(this, saverIntent);
    }

    /**
     * Saves the active map under the given name, even if that name differs from currentFilename.
     */
    private void saveCurrentCache(final String filename) {
        saveCache(filename, currentCache);
    }

    /**
     * Skips an empty name or a file already loading; the result arrives as a loader broadcast
     * handled by AudioCacheLoaderReceiver.
     */
    final void startLoading(String filename) {

        if (filename == null || filename.length() <= 0 || filename.equals(loadingFilename)) {
            return;
        }

        Intent serviceIntent = new Intent(this, AudioCacheLoader.class);
        serviceIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FILENAME", filename);

        loadingFilename = filename;

        startService(serviceIntent);
        
        // A pending request for the same file is now being served, so it is cleared.
        if (filename.equals(pendingLoadFilename)) {
            pendingLoadFilename = "";
        }
    }

    /**
     * Each of these setters does nothing when no map is active, as after onDestroy.
     */
    @Override
    public final void setItemSize(String uri, int size) {
        if (currentCache != null) {
            currentCache.setItemSize(uri, size);
        }
    }

    @Override
    public final void setItemSizeAndStatus(String uri, int size, CacheItem.CacheState status) {
        if (currentCache != null) {
            currentCache.setItemSizeAndStatus(uri, size, status);
        }
    }

    @Override
    public final void setItemStatus(final String uri, final CacheItem.CacheState status) {
        if (currentCache != null) {
            currentCache.setItemStatus(uri, status);
        }
    }

    /**
     * Tells local receivers that fromUri is now stored at toPath.
     */
    final void broadcastDownloaded(String fromUri, final String toPath) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev538025.app769247.AudioCache.broadcast.DOWNLOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public final void setItemComplete(String uri, boolean completed) {
        if (currentCache != null) {
            currentCache.setItemComplete(uri, completed);
        }
    }
    
    /**
     * Returns true when the URI is already pending, its file already exists, or a new download was
     * started; false for an empty URI, no active map, or unavailable storage.
     */
    public final boolean download(String fromUri, boolean retryCancelled, boolean autoPlay, PendingIntent autoPlayIntent) {

        // A pending URI counts as success before any other check, so a second request never starts
        // a second download.
        if (isPending(fromUri)) {
            return true;
        }

        if (currentCache == null || fromUri == null || fromUri.length() <= 0) {
            return false;
        }

        // With retryCancelled true the cached-file shortcut is skipped; if the cached entry's file
        // is gone, the code falls through and downloads again.
        if (!retryCancelled && currentCache.hasCachedFile(fromUri)) {

            final String toPath = currentCache.getItemPath(fromUri);
            final File file = new File(toPath);
            
            if (file.exists()) {
                currentCache.setItemStatus(fromUri, CacheItem.CacheState.READY);
                broadcastAlreadyInCache(fromUri, toPath);
                return true;
            }
        }

        if (!CachePrefs.isStorageAvailable()) {
            return false;
        }

        // The notification and the count increment come after the checks above, so only a
        // download that is started holds the service in the foreground.
        startForegroundNotification(getNotificationBuilder()
                .setContentText("")
                .build()
        );

        // The item is marked QUEUED and given its path before the downloader starts, so its status
        // and path exist even before the first DOWNLOADING broadcast.
        currentCache.setItemStatus(fromUri, CacheItem.CacheState.QUEUED);
        (new File(currentCache.getCacheDirectory())).mkdirs();

        // The TO_PATH extra below is read back from the map after setItemPaths, so it carries the
        // path the map holds, not necessarily tempPath itself.
        final String tempPath = currentCache.generateItemPath(fromUri);
        currentCache.setItemPaths(fromUri, tempPath);

        Intent downloaderIntent = new Intent(this, FileDownloader.class);
        downloaderIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", fromUri);
        downloaderIntent.putExtra("com.ixlerel.dev538025.app769247.extra.TO_PATH", currentCache.getItemPath(fromUri));
        downloaderIntent.putExtra(
                "com.ixlerel.dev538025.app769247.extra.ACCEPT_HEADER",
                "audio/*"
        );

        downloaderIntent.putExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY", autoPlay);
        // Tags the download with its cache file so the receiver can tell whether it still belongs
        // to the active file when it ends.
        downloaderIntent.putExtra("com.ixlerel.dev538025.app769247.extra.AUDIO_CACHE_FILENAME", currentFilename);
        downloaderIntent.putExtra("com.ixlerel.dev538025.app769247.extra.TIMESTAMP", System.currentTimeMillis());

        if (autoPlayIntent != null) {
            downloaderIntent.putExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY_INTENT", autoPlayIntent);
        }

        downloaderIntent.putExtra("com.ixlerel.dev538025.app769247.extra.OVERWRITE", false);
        ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
        unacceptableMimeTypes.add("text/html");
        downloaderIntent.putStringArrayListExtra("com.ixlerel.dev538025.app769247.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

        startService(downloaderIntent);
        // Added after the service start; the DOWNLOADING handler adds it again, which the set
        // ignores.
        addPendingDownload(fromUri);

        return true;
    }

    /**
     * Returns "" when no map is active.
     */
    public final String getCacheDirectory() {

        if (currentCache != null) {
            return currentCache.getCacheDirectory();
        }

        return "";
    }

    /**
     * filename must not be null. Example: with no file chosen, setCurrentFile("a") merges the
     * entries gathered so far into "a"'s map; a later setCurrentFile("b") saves "a" and switches
     * to "b" without merging.
     */
    public final void setCurrentFile(String filename) {

        if (filename.length() <= 0) {
            return;
        }

        if (currentCache != null) {

            // Selecting the active file again neither saves nor reloads.
            if (filename.equals(currentFilename)) {
                return;
            }

            if (currentFilename == null || currentFilename.length() <= 0) {
                selectCache(filename, true);
                return;
            }

            // Re-registers the outgoing map under its name before the save request, which the
            // saver looks up by filename.
            putCacheMap(currentFilename, currentCache);
            saveCurrentCache(currentFilename);
        }

        // Also reached when no map is active, in which case nothing is saved first.
        selectCache(filename, false);
    }

    final void broadcastDeleted(String deletedUri, final String path) {

        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev538025.app769247.AudioCache.broadcast.DELETED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", deletedUri);
        broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Carries an empty FILE extra because no item or file is known for this error.
     */
    final void broadcastError() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev538025.app769247.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FILE", "");
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    final void broadcastErrorMessage(String fromUri, String errorMessage) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev538025.app769247.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.ERROR_MESSAGE", errorMessage);
        broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FILE", fromUri);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Asks the loader to read another cache file for merging into the active map; the reply is
     * handled by the merge branch of AudioCacheLoaderReceiver, and a file flagged not-found or
     * equal to the active file is skipped.
     */
    public final void mergeCacheFile(String filename) {

        if (filename.length() <= 0) {
            return;
        }

        boolean notFound = false;

        if (filename.length() > 0) {

            final SharedPreferences prefs = getSharedPreferences(TAG, MODE_PRIVATE);

            if (prefs != null) {
                notFound = prefs.getBoolean("notfound_" + filename, false);
            }
        }

        if (notFound) {
            return;
        }

        if (filename.equals(currentFilename)) {
            return;
        }

        // Not recorded in loadingFilename, so a merge neither blocks nor is blocked by a regular
        // load.
        Intent serviceIntent = new Intent(this, AudioCacheLoader.class);
        serviceIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FILENAME", filename);
        serviceIntent.putExtra("com.ixlerel.dev538025.app769247.extra.MERGE_AND_DELETE", true);

        startService(serviceIntent);
    }

    final void broadcastCancelled(String filename) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev538025.app769247.AudioCache.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Returns CacheItem.empty() when no map is active.
     */
    public final CacheItem getCacheItem(String uri) {

        if (currentCache != null) {
            return currentCache.getCacheItem(uri);
        }

        return CacheItem.empty();
    }

    /**
     * False for a null URI or when no download is pending.
     */
    final boolean isPending(String fromUri) {
        return pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri);
    }

    private void addPendingDownload(String fromUri) {

        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }

        pendingDownloads.add(fromUri);
    }

    /**
     * Plain download: uses the cached file if present, no autoplay.
     */
    public final boolean downloadFile(final String fromUri) {
        return download(fromUri, false, false, null);
    }

    /**
     * Only a QUEUED or DOWNLOADING item gets a cancel request; the downloader's CANCELLED
     * broadcast then updates status and the foreground count.
     */
    public final void cancelDownload(final String fromUri) {

        if (currentCache == null || fromUri == null || fromUri.length() <= 0) {
            return;
        }

        CacheItem.CacheState status = currentCache.getItemStatus(fromUri);

        if (status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING) {

            Intent cancelIntent = new Intent(
                    "com.ixlerel.dev538025.app769247.FileDownloader.action.CANCEL",
                    null,
                    getApplicationContext(),
                    FileDownloader.class
            );
            cancelIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", fromUri);
            cancelIntent.putExtra("com.ixlerel.dev538025.app769247.extra.TIMESTAMP", System.currentTimeMillis());
            cancelIntent.putExtra("com.ixlerel.dev538025.app769247.extra.AUDIO_CACHE_FILENAME", currentFilename);

            startService(cancelIntent);
        }
    }

    /**
     * Returns true when a deletion was started or the file was already gone; false for an empty
     * URI, no active map, unavailable storage, or an item with no cached file.
     */
    public final boolean deleteCacheItem(final String fromUri) {

        if (currentCache == null || fromUri == null || fromUri.length() <= 0) {
            return false;
        }

        if (!CachePrefs.isStorageAvailable()) {
            return false;
        }

        if (!currentCache.hasCachedFile(fromUri)) {
            return false;
        }

        final String path = currentCache.getItemPath(fromUri);
        // An entry with no path is reported as deleted and its status is left unchanged.
        if (path == null || path.length() <= 0) {
            return true;
        }
        
        final File file = new File(path);
        // Captured so the asynchronous callback updates the map that owned the item, even if
        // another map became active before deletion finished.
        final AudioCacheMap cache = currentCache;
        if (file.exists()) {
            (new FileDeleter(new FileDeleter.Listener() {
                @Override
                public final void onComplete(boolean result) {
                    if (result) {
                        cache.setItemComplete(fromUri, false);
                        cache.setItemStatus(fromUri, CacheItem.CacheState.READY);
                        broadcastDeleted(fromUri, path);
                    } else {
                        broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
                    }
                }
            })).execute(path);
        } else {
            // When the file is already gone, the item is reset at once and no DELETED broadcast is
            // sent.
            currentCache.setItemComplete(fromUri, false);
            currentCache.setItemStatus(fromUri, CacheItem.CacheState.READY);
        }

        return true;
    }
    
    /**
     * True when the map has an entry for the URI, whether or not its file was downloaded;
     * hasCachedFile below asks about the cached file instead.
     */
    public final boolean isItemLoaded(String uri) {
        
        if (currentCache != null) {
            return currentCache.contains(uri);
        }
        
        return false;
    }

    public final boolean hasCachedFile(String uri) {
        if (currentCache != null) {
            return currentCache.hasCachedFile(uri);
        }

        return false;
    }

    public final String getItemPath(String uri) {
        if (currentCache != null) {
            return currentCache.getItemPath(uri);
        }

        return "";
    }

    /**
     * Returns "" when no map is active.
     */
    public final String getItemTempPath(String uri) {
        if (currentCache != null) {
            return currentCache.getItemTempPath(uri);
        }

        return "";
    }

    final void broadcastLoaded(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev538025.app769247.AudioCache.broadcast.LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Every start intent must carry an action; unknown actions and START or SET_ITEM only keep the
     * service running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final String action = intent.getAction();

        if (action.equals("com.ixlerel.dev538025.app769247.AudioCache.action.START")) {
            // Service start
        } else if (action.equals("com.ixlerel.dev538025.app769247.AudioCache.action.SAVE_CACHE")) {

            String filename = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FILENAME");
            final boolean onlyIfChanged =
                    intent.getBooleanExtra("com.ixlerel.dev538025.app769247.extra.ONLY_IF_CHANGED", false);

            // A missing filename falls back to the active file; if neither exists, saveCache
            // ignores the empty name.
            if (filename == null || filename.length() == 0) {
                if (currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                }
            }

            // With ONLY_IF_CHANGED set and nothing changed since the last confirmed save, no save
            // is sent; without it, a save is always attempted.
            if (!onlyIfChanged || hasChanged()) {
                saveCurrentCache(filename);
            }

        } else if (action.equals("com.ixlerel.dev538025.app769247.AudioCache.action.LOAD_CACHE")) {

            String filename = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FILENAME");

            if (filename == null || filename.length() == 0) {
                if (currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                }
            }

            // startLoading ignores an empty name and a file already loading.
            startLoading(filename);

        } else if (action.equals("com.ixlerel.dev538025.app769247.AudioCache.action.SET_ITEM")) {
            // No action
        } else if (action.equals("com.ixlerel.dev538025.app769247.AudioCache.action.DOWNLOAD")) {
            final String fromUri = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI");
            final boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev538025.app769247.extra.OVERWRITE", false);
            final boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY", false);
            final PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY_INTENT");
            // The OVERWRITE extra is passed as retryCancelled, so true skips the already-cached
            // shortcut and downloads again.
            download(fromUri, overwrite, autoPlay, autoPlayIntent);
        } else if (action.equals("com.ixlerel.dev538025.app769247.AudioCache.action.DELETE")) {
            final String fromUri = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI");
            deleteCacheItem(fromUri);
        }

        // START_NOT_STICKY keeps the system from recreating the service just to resume after it is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }
    
    /**
     * Handles downloader replies; a reply counts when its cache file is the active one or its URI
     * is in the active map, and otherwise it is ignored, except DOWNLOADED, which is sent on to
     * the updater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            final String filename = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.AUDIO_CACHE_FILENAME");
            // False when the download was started under another cache file or without a filename.
            final boolean current = (filename != null && filename.equals(currentFilename));

            if ("com.ixlerel.dev538025.app769247.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

                final String fromUri = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI");

                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }

                if (!current && !currentCache.contains(fromUri)) {
                    return;
                }

                final String toPath = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.TO_PATH");

                currentCache.setItemStatus(fromUri, CacheItem.CacheState.DOWNLOADING);

                // Restores the pending entry if this download was started before the current
                // pending set was built.
                addPendingDownload(fromUri);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.ixlerel.dev538025.app769247.AudioCache.broadcast.DOWNLOADING");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", fromUri);
                broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.TO_PATH", toPath);
                localBroadcastManager.sendBroadcast(broadcastIntent);
            }

            if ("com.ixlerel.dev538025.app769247.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

                final String fromUri = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI");

                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }

                // Both current and a URI known to the active map update it, so a download tagged
                // with another file still marks an item the active map shares.
                if (current || currentCache.contains(fromUri)) {

                    final String toPath = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.TO_PATH");

                    currentCache.setItemComplete(fromUri, true);
                    currentCache.setItemStatus(fromUri, CacheItem.CacheState.DOWNLOADED);

                    final boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY",false);

                    if (autoPlay) {
                        final PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null) {
                            try {
                                // A cancelled PendingIntent is ignored so the bookkeeping below
                                // still runs.
                                autoPlayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }

                    // Decided before the URI leaves pendingDownloads, since isPending would be
                    // false afterwards.
                    boolean adjustFgCount = false;

                    if (current || isPending(fromUri)) {
                        adjustFgCount = true;
                    }

                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);

                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    broadcastDownloaded(fromUri, toPath);

                    if (adjustFgCount) {
                        // Example: two downloads raise the count to 2; the first to finish leaves
                        // 1 and the notification stays, the second brings it to 0, saves if
                        // changed and removes the foreground notification.
                        activeDownloadCount -= 1;

                        if (activeDownloadCount <= 0) {

                            activeDownloadCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
                
                // The download belongs to another cache file:
                // ask the audio cache updater to mark it as downloaded there

                if (!current) {
                    // Runs also when the branch above already updated the active map, so an item
                    // known to both still gets its own file updated.
                    final String path = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.TO_PATH");

                    if (filename != null && !filename.isEmpty()
                            && fromUri != null && !fromUri.isEmpty()
                            && path != null && !path.isEmpty()
                    ) {
                        Intent updaterIntent = new Intent(
                                "com.ixlerel.dev538025.app769247.AudioCacheUpdater.action.SET_DOWNLOADED",
                                null,
                                getApplicationContext(),
                                AudioCacheUpdater.class
                        );

                        // Copies the downloader's extras, including AUTOPLAY and AUTOPLAY_INTENT,
                        // before KEY and PATH are set for the updater.
                        if (intent != null) {
                            updaterIntent.putExtras(intent.getExtras());
                        }

                        updaterIntent.putExtra("com.ixlerel.dev538025.app769247.extra.AUDIO_CACHE_FILENAME", filename);
                        updaterIntent.putExtra("com.ixlerel.dev538025.app769247.extra.KEY", fromUri);
                        updaterIntent.putExtra("com.ixlerel.dev538025.app769247.extra.PATH", path);

                        // Its reply returns through AudioCacheUpdaterReceiver, which adjusts the
                        // pending set and foreground count.
                        ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                    }
                }
                return;
            }

            if ("com.ixlerel.dev538025.app769247.FileDownloader.broadcast.PROGRESS".equals(action)) {

                final String fromUri = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI");

                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }

                if (!current && !currentCache.contains(fromUri)) {
                    return;
                }

                // Both values default to 0 when absent and are cast to int for the notification's
                // progress bar; 1,000,000 of 4,000,000 bytes shows a quarter-filled bar.
                final long numBytes = intent.getLongExtra("com.ixlerel.dev538025.app769247.extra.PROGRESS_BYTES", 0);
                final long totalBytes = intent.getLongExtra("com.ixlerel.dev538025.app769247.extra.TOTAL_BYTES", 0);

                final String path = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.TO_PATH");
                final String fileName = (path != null ? getFileName(path) : "");

                final Notification notification = getNotificationBuilder()
                        .setContentText(fileName)
                        .setProgress((int) totalBytes, (int) numBytes, false)
                        .build();

                // Same id as startForeground, so this replaces the foreground notification instead
                // of adding one.
                notificationManager.notify(R.id.audio_download_notification, notification);
                return;
            }

            if ("com.ixlerel.dev538025.app769247.FileDownloader.broadcast.CANCELLED".equals(action)) {

                final String fromUri = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI");

                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }

                if (!current && !currentCache.contains(fromUri)) {
                    return;
                }

                // The status always changes; the count and pending set change only for downloads
                // this service counted.
                currentCache.setItemStatus(fromUri, CacheItem.CacheState.CANCELLED);

                if (current || isPending(fromUri)) {

                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);

                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    activeDownloadCount -= 1;

                    if (activeDownloadCount <= 0) {

                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
                return;
            }

            if ("com.ixlerel.dev538025.app769247.FileDownloader.broadcast.ERROR".equals(action)) {

                final String fromUri = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI");

                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }

                if (!current && !currentCache.contains(fromUri)) {
                    return;
                }

                currentCache.setItemStatus(fromUri, CacheItem.CacheState.ERROR);

                final String errorMessage = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.ERROR_MESSAGE");

                // A downloader message is forwarded with the URI; otherwise a generic ERROR with
                // an empty FILE extra is sent.
                if (errorMessage != null && errorMessage.length() > 0) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.ixlerel.dev538025.app769247.AudioCache.broadcast.ERROR");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.ERROR_MESSAGE", errorMessage);
                    broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FILE", fromUri);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    broadcastError();
                }

                if (current || isPending(fromUri)) {

                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);

                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    activeDownloadCount -= 1;

                    if (activeDownloadCount <= 0) {

                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    
    /**
     * Handles saver replies; each one for the save in flight clears savingFilename and then starts
     * any load deferred behind it, so a file is read only after its save has ended.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.ixlerel.dev538025.app769247.AudioCacheSaver.broadcast.SAVED".equals(action)) {

                final String filename = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FILENAME");

                // Only the acknowledgement for the save in flight counts. lastSaveTime takes the
                // time the save started, so a change made while it ran is saved again later.
                if (filename != null && filename.equals(savingFilename)) {

                    // Example: save started at 1000 ms, a change at 1500 ms, confirmation at 2000
                    // ms; lastSaveTime becomes 1000, so hasChanged stays true.
                    lastSaveTime = saveStartTime;

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.ixlerel.dev538025.app769247.AudioCache.broadcast.SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FILENAME", filename);
                    localBroadcastManager.sendBroadcast(broadcastIntent);

                    savingFilename = "";
                    
                    if (pendingLoadFilename != null && pendingLoadFilename.length() > 0) {
                        startLoading(pendingLoadFilename);
                        pendingLoadFilename = "";
                    }
                }
                return;
            }

            if ("com.ixlerel.dev538025.app769247.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {

                final String filename = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FILENAME");

                // A cancelled save leaves lastSaveTime unchanged, so hasChanged stays true and the
                // next saveIfChanged sends it again.
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";

                    if (pendingLoadFilename != null && pendingLoadFilename.length() > 0) {
                        startLoading(pendingLoadFilename);
                        pendingLoadFilename = "";
                    }
                }
                return;
            }

            if ("com.ixlerel.dev538025.app769247.AudioCacheSaver.broadcast.ERROR".equals(action)) {

                final String filename = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FILENAME");

                // A failed save likewise leaves the cache marked as changed.
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";

                    if (pendingLoadFilename != null && pendingLoadFilename.length() > 0) {
                        startLoading(pendingLoadFilename);
                        pendingLoadFilename = "";
                    }
                }
            }
        }
    }

    
    /**
     * Handles loader replies for regular loads and for merges started by mergeCacheFile; the
     * MERGE_AND_DELETE extra tells them apart.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.ixlerel.dev538025.app769247.AudioCacheLoader.broadcast.LOADED".equals(action)) {

                final String filename = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FILENAME");

                if (filename == null || filename.length() <= 0) {
                    return;
                }

                final boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev538025.app769247.extra.MERGE_AND_DELETE", false);

                if (mergeAndDelete) {

                    // Reads the map stored under the merged file's name; without one, or when that
                    // file is the active one, nothing changes.
                    final AudioCacheMap cacheMap = getCacheMap(filename);

                    if (filename.equals(currentFilename) || cacheMap == null) {
                        return;
                    }

                    if (cacheMap != null) {
                        cacheMap.deleteListener = deleteListener;
                        cacheMap.statusListener = statusListener;
                        if (cacheMap != currentCache && currentCache != null) {
                            // The active map's entries go into the loaded map, and that map then
                            // becomes the active one under currentFilename, taking over the
                            // listeners.
                            cacheMap.addAll(currentCache);
                        }
                        currentCache = cacheMap;
                        putCacheMap(currentFilename, currentCache);
                    }

                    // The merged file sits in the app's private files directory; it is deleted in
                    // the background and the outcome is not checked.
                    final File file = getFileStreamPath(filename);
                    final String path = file.getAbsolutePath();
                    if (file.exists()) {
                        (new FileDeleter(new FileDeleter.Listener() {
                            @Override
                            public final void onComplete(boolean result) {

                            }
                        })).execute(path);
                    }

                    // Flags the file so later mergeCacheFile calls skip it, even if the deletion
                    // above failed.
                    markNotFound(AudioCacheService.this, filename);

                    // Its entries now live under currentFilename, so the old key is dropped.
                    if (cacheMaps != null) {
                        cacheMaps.remove(filename);
                    }

                    // Marks the merged map as changed so the next save writes it under the active
                    // file's name.
                    lastChangeTime = System.currentTimeMillis();

                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.ixlerel.dev538025.app769247.AudioCache.broadcast.LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FILENAME", filename);
                    localBroadcastManager.sendBroadcast(broadcastIntent);

                } else {

                    // A regular load for a file that is no longer active is ignored, leaving the
                    // active map untouched.
                    if (!filename.equals(currentFilename)) {
                        return;
                    }

                    // Merging keeps entries added to the active map while the load ran, unless the
                    // loaded map is already that same map.
                    selectCache(filename, true);

                    if (filename.equals(pendingLoadFilename)) {
                        pendingLoadFilename = "";
                    }

                    // Marks the result as unsaved, so the next saveIfChanged writes the merged map
                    // back.
                    lastChangeTime = System.currentTimeMillis();
                    broadcastLoaded(filename);
                    loadingFilename = "";
                }
                return;
            }

            if ("com.ixlerel.dev538025.app769247.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {

                final String filename = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FILENAME");

                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
                return;
            }

            if ("com.ixlerel.dev538025.app769247.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {

                final String filename = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FILENAME");
                final boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev538025.app769247.extra.MERGE_AND_DELETE", false);

                // A missing file asked for by a merge is flagged so it is not requested again; for
                // a regular load only the matching request ends with an error.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
                return;
            }

            if ("com.ixlerel.dev538025.app769247.AudioCacheLoader.broadcast.ERROR".equals(action)) {

                final String filename = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FILENAME");
                final boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev538025.app769247.extra.MERGE_AND_DELETE", false);

                // A failed merge is dropped without a broadcast and without a not-found flag, so a
                // later mergeCacheFile may retry it.
                if (!mergeAndDelete) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }

    
    /**
     * Handles updater replies for downloads that finished under another cache file, completing the
     * pending set and foreground count the downloader receiver left open.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.ixlerel.dev538025.app769247.AudioCacheUpdater.broadcast.SAVED".equals(action)) {

                final String fromUri = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.KEY");

                if (fromUri == null || fromUri.length() <= 0) {
                    return;
                }

                final String toPath = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.PATH");
                final boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY",false);

                // Fires the autoplay intent that travelled to the updater with the copied extras;
                // a cancelled intent is ignored.
                if (autoPlay) {
                    final PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev538025.app769247.extra.AUTOPLAY_INTENT");
                    if (autoPlayIntent != null) {
                        try {
                            autoPlayIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                        }
                    }
                }

                // Only a pending download lowers the count; otherwise the result is still
                // announced but the count is left alone.
                if (isPending(fromUri)) {

                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);

                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    broadcastDownloaded(fromUri, toPath);

                    activeDownloadCount -= 1;

                    if (activeDownloadCount <= 0) {

                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }

                } else {
                    broadcastDownloaded(fromUri, toPath);
                }

                return;
            }

            if ("com.ixlerel.dev538025.app769247.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {

                final String fromUri = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.KEY");

                // Cancellations and errors for downloads not pending here are ignored and nothing
                // is broadcast.
                if (fromUri == null || fromUri.length() <= 0 || !isPending(fromUri)) {
                    return;
                }

                if (pendingDownloads != null) {
                    pendingDownloads.remove(fromUri);

                    if (pendingDownloads.isEmpty()) {
                        pendingDownloads = null;
                    }
                }

                activeDownloadCount -= 1;

                if (activeDownloadCount <= 0) {

                    activeDownloadCount = 0;
                    saveIfChanged();
                    stopForeground(true);
                }

                return;
            }

            if ("com.ixlerel.dev538025.app769247.AudioCacheUpdater.broadcast.ERROR".equals(action)) {

                final String fromUri = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.KEY");

                if (fromUri == null || fromUri.length() <= 0 || !isPending(fromUri)) {
                    return;
                }

                if (pendingDownloads != null) {
                    pendingDownloads.remove(fromUri);

                    if (pendingDownloads.isEmpty()) {
                        pendingDownloads = null;
                    }
                }

                // Same clamped decrement as the other handlers: at zero it saves if changed and
                // removes the foreground notification.
                activeDownloadCount -= 1;

                if (activeDownloadCount <= 0) {

                    activeDownloadCount = 0;
                    saveIfChanged();
                    stopForeground(true);
                }
            }
        }
    }
}
