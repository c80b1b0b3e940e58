/*
 * Reads the tags of an opened bundled asset in the background: a MediaMetadataRetriever is pointed
 * at the asset's slice of its file, readTags builds the result, and the retriever and asset are
 * freed on every path.
 */
package com.ixlerel.dev538025.app769247;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads a bundled asset's own tags. execute takes the opened asset, which it closes.
 */
public class AssetMetadataTask extends BackgroundTask<AssetFileDescriptor> {

    public AssetMetadataTask(MetadataFetchTask.ResultListener listener) {
        super(listener);
    }

    @Override
    protected LookupResult doInBackground(AssetFileDescriptor... assets) {
        AssetFileDescriptor asset = assets[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length limit reading to the asset's own bytes within the file that
            // holds it.
            retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            // Data the retriever rejects yields null instead of an exception.
            return null;
        } finally {
            release(retriever);
            try {
                asset.close();
            } catch (IOException e) {
                // Already read.
            }
        }
    }
}
