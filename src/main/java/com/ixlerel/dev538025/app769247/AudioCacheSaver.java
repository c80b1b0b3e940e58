package com.ixlerel.dev538025.app769247;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Saves the map that AudioCacheService's shared table holds under a file's name to that file, in
 * the foreground. It answers SAVED, CANCELLED or ERROR with the request's FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    private static final String BROADCAST = "com.ixlerel.dev538025.app769247.AudioCacheSaver.broadcast.";

    /** The running save, cancelled when the service is torn down. */
    private volatile CancelableTask task;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    private void sendBroadcast(String result, Intent intent) {
        Intent broadcastIntent = new Intent(BROADCAST + result);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so it must enter the foreground at once. The
        // "audio_cache" channel is made by AudioCacheService, the only sender.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(R.id.audio_cache_save_notification,
                    new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                            .setContentTitle(getString(R.string.audio_notification_saving))
                            .setCategory(NotificationCompat.CATEGORY_SERVICE)
                            .setSmallIcon(R.drawable.ic_save_white_24dp)
                            .setShowWhen(false)
                            .build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (task != null) {
            task.cancel();
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String filename = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FILENAME");
        final AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
        if (cacheMap == null) {
            sendBroadcast("ERROR", intent);
            return;
        }
        task = new CancelFlag();
        try {
            cacheMap.save(this, filename, task);
            sendBroadcast(task.isCancelled() ? "CANCELLED" : "SAVED", intent);
        } catch (IOException e) {
            e.printStackTrace();
            sendBroadcast("ERROR", intent);
        }
        task = null;
    }
}
