package com.ixlerel.dev538025.app769247;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads a cache map file in the background and puts the map in AudioCacheService's shared table
 * under the file's name before it broadcasts LOADED. Every answer carries the request's extras
 * (FILENAME, MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {

    private static final String BROADCAST = "com.ixlerel.dev538025.app769247.AudioCacheLoader.broadcast.";

    /** The running load, cancelled when the service is torn down. */
    private volatile CancelableTask task;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    private void sendBroadcast(String result, Intent intent) {
        Intent broadcastIntent = new Intent(BROADCAST + result);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        if (task != null) {
            task.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String filename = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FILENAME");
        if (filename == null || filename.length() <= 0) {
            return;
        }
        AudioCacheMap cacheMap = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
        task = new CancelFlag();
        try {
            cacheMap.load(this, filename, task);
            if (task.isCancelled()) {
                sendBroadcast("CANCELLED", intent);
            } else {
                AudioCacheService.putCacheMap(filename, cacheMap);
                sendBroadcast("LOADED", intent);
            }
        } catch (FileNotFoundException e) {
            sendBroadcast("FILE_NOT_FOUND", intent);
        } catch (IOException e) {
            e.printStackTrace();
            sendBroadcast("ERROR", intent);
        }
        task = null;
    }
}
