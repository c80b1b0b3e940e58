/*
 * Opens one track with MediaMetadataRetriever on a background thread and passes it to readTags,
 * releasing the retriever whatever happens; a source that cannot be opened yields null.
 */
package com.ixlerel.dev538025.app769247;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.HashMap;

/**
 * Reads the own tags of a track on the device or on a server. execute takes its path or URL.
 */
public class FileInfoTask extends BackgroundTask<String> {

    public FileInfoTask(MetadataFetchTask.ResultListener listener) {
        super(listener);
    }

    @Override
    protected LookupResult doInBackground(String... uris) {
        String uri = uris[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri);
            }
            return readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
        }
    }
}
