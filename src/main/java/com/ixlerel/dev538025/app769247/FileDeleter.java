/*
 * Deletes the given paths on a background thread and reports one combined outcome to an optional
 * listener on the main thread.
 */
package com.ixlerel.dev538025.app769247;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread and tells the listener, on the main thread, whether all of
 * them are gone.
 */
public class FileDeleter extends AsyncTask<String, Void, Boolean> {

    public interface Listener {
        void onComplete(boolean result);
    }

    private final Listener listener;

    public FileDeleter(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            File file = new File(path);
            // A path that does not exist counts as deleted; only an existing file that delete()
            // refuses makes the result false, and the loop still tries the rest.
            if (file.exists() && !file.delete()) {
                deleted = false;
            }
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onComplete(result);
        }
    }
}
