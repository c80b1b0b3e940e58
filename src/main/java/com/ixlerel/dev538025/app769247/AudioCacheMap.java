package com.ixlerel.dev538025.app769247;

import android.content.Context;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cached tracks, keyed by track URI. It holds at most `capacity` entries: adding one more
 * drops the oldest, deletes its file and tells the deleteListener. Setting a status tells the
 * statusListener. Every method may be called from any thread.
 */
public class AudioCacheMap {

    /** Deletion of an evicted entry's file: whether the file at path is gone. */
    public interface DeleteListener {
        void onDeleted(String uri, String path, boolean deleted);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    public volatile CacheBinding.StatusListener statusListener;
    public volatile DeleteListener deleteListener;

    private final int capacity;
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>();

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCapacity(), null);
    }

    public AudioCacheMap(int capacity, DeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
    }

    /** The entry for uri, added with state NONE when there is none. */
    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
            if (items.size() > capacity) {
                evictOldest();
            }
        }
        return item;
    }

    private void evictOldest() {
        Map.Entry<String, CacheItem> oldest = items.entrySet().iterator().next();
        items.remove(oldest.getKey());
        final String uri = oldest.getKey();
        final String path = oldest.getValue().filePath;
        if (path != null && path.length() > 0 && new File(path).exists()) {
            new FileDeleter(new FileDeleter.Listener() {
                @Override
                public void onComplete(boolean result) {
                    DeleteListener listener = deleteListener;
                    if (listener != null) {
                        listener.onDeleted(uri, path, result);
                    }
                }
            }).execute(path);
        }
    }

    /** Adds the other map's entries; they replace entries for the same URIs. */
    public synchronized void addAll(AudioCacheMap other) {
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                items.remove(entry.getKey());
                items.put(entry.getKey(), entry.getValue());
                if (items.size() > capacity) {
                    evictOldest();
                }
            }
        }
    }

    public synchronized boolean contains(String uri) {
        return items.containsKey(uri);
    }

    /** True when the entry's file is complete; whether it still exists is not checked. */
    public synchronized boolean hasCachedFile(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.complete && item.filePath.length() > 0;
    }

    public synchronized CacheItem getCacheItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.CacheState getItemStatus(String uri) {
        return getCacheItem(uri).state;
    }

    public synchronized String getItemPath(String uri) {
        return getCacheItem(uri).filePath;
    }

    public synchronized String getItemTempPath(String uri) {
        return getCacheItem(uri).tempPath;
    }

    /** The app's folder on external storage that holds the cached tracks. */
    public String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + AudioCacheMap.class.getPackage().getName() + "/audio_cache").getPath();
    }

    /** A path in the cache directory for uri's file, named after the URI and unique to it. */
    public String generateItemPath(String uri) {
        String name = Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
        return new File(getCacheDirectory(), name).getPath();
    }

    /** The file is downloaded in place, so path is both the file and its download path. */
    public synchronized void setItemPaths(String uri, String path) {
        CacheItem item = item(uri);
        item.filePath = path;
        item.tempPath = path;
    }

    public synchronized void setItemSize(String uri, int size) {
        item(uri).size = size;
    }

    public void setItemSizeAndStatus(String uri, int size, CacheItem.CacheState status) {
        setItemSize(uri, size);
        setItemStatus(uri, status);
    }

    public void setItemStatus(String uri, CacheItem.CacheState status) {
        synchronized (this) {
            item(uri).state = status;
        }
        CacheBinding.StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(uri, status);
        }
    }

    public synchronized void setItemComplete(String uri, boolean complete) {
        item(uri).complete = complete;
    }

    /**
     * Adds the entries of the app-private file filename. A missing file throws
     * FileNotFoundException; a cancel stops reading at the next entry.
     */
    public void load(Context context, String filename, CancelableTask task) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
        try {
            int count = in.readInt();
            for (int i = 0; i < count && !task.isCancelled(); i++) {
                String uri = in.readUTF();
                CacheItem item = new CacheItem();
                item.filePath = in.readUTF();
                item.tempPath = in.readUTF();
                item.size = in.readInt();
                item.complete = in.readBoolean();
                item.state = CacheItem.CacheState.valueOf(in.readUTF());
                synchronized (this) {
                    items.remove(uri);
                    items.put(uri, item);
                    if (items.size() > capacity) {
                        evictOldest();
                    }
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes the entries to the app-private file filename. A cancelled save leaves the file as it
     * was.
     */
    public void save(Context context, String filename, CancelableTask task) throws IOException {
        String tempName = filename + ".tmp";
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                context.openFileOutput(tempName, Context.MODE_PRIVATE)));
        try {
            synchronized (this) {
                out.writeInt(items.size());
                for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                    if (task.isCancelled()) {
                        break;
                    }
                    CacheItem item = entry.getValue();
                    out.writeUTF(entry.getKey());
                    out.writeUTF(item.filePath);
                    out.writeUTF(item.tempPath);
                    out.writeInt(item.size);
                    out.writeBoolean(item.complete);
                    out.writeUTF(item.state.name());
                }
            }
        } finally {
            out.close();
        }
        if (task.isCancelled()) {
            context.deleteFile(tempName);
        } else if (!context.getFileStreamPath(tempName).renameTo(context.getFileStreamPath(filename))) {
            throw new IOException("Unable to write " + filename);
        }
    }
}
