/*
 * Handles one request at a time on the IntentService worker thread. onHandleIntent reads the
 * track, ringtone type and asset folder from the intent. store copies the sound from open's stream
 * into a public sounds folder and enters it in the media store, and the returned content uri
 * becomes the default sound of that type. On Android Q and later the media store creates the file
 * and the bytes are written through the new entry; before Q the file is written directly and older
 * entries for its path are deleted first. An IOException or RuntimeException anywhere on that path
 * turns the answer into BROADCAST_ERROR instead of BROADCAST_RINGTONE_SET.
 */
package com.ixlerel.dev538025.app769247;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Stores a track where the system can use it, registers it as the ringtone, notification or
 * alarm sound as asked, and answers RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Every extra key and broadcast action is this prefix plus a suffix, so senders and receivers
     * must use the full prefixed strings.
     */
    private static final String PREFIX = "com.ixlerel.dev538025.app769247.SetRingtoneService.";
    /**
     * A Parcelable AudioItem; if it is missing or its uri is null or empty, nothing is stored and
     * ERROR is sent.
     */
    public static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    /** The playlist's asset folder, which a bundled track's uri is relative to. */
    public static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    /** RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. */
    public static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    /**
     * Both answers go through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers
     * registered in this process get them.
     */
    public static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    public static final String BROADCAST_ERROR = PREFIX + "ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays false unless the default uri was actually set, so an early exit, a null uri from
        // store, or a caught exception all end in the ERROR answer.
        boolean set = false;
        try {
            AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
            // An intent without a type sets the phone ringtone.
            int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            if (item != null && item.uri != null && item.uri.length() > 0) {
                Uri uri = store(item, intent.getStringExtra(EXTRA_AUDIO_FOLDER), type);
                if (uri != null) {
                    // Writing the default sound needs the system-settings write permission; a
                    // SecurityException here is a RuntimeException and is answered as ERROR.
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    set = true;
                }
            }
        } catch (IOException | RuntimeException e) {
            // Answered as ERROR below.
        }
        // Sent in every case, after the try, so a caller waiting for an answer always gets exactly
        // one.
        Intent answer = new Intent(set ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR);
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
    }

    /**
     * Copies the track into the shared sounds folder of its type and enters it in the media store
     * as a sound of that type.
     */
    private Uri store(AudioItem item, String folder, int type) throws IOException {
        // The stored file keeps the track's own file name, e.g. "song.mp3" for a uri ending in
        // "/music/song.mp3", so two tracks with the same name end up on the same path.
        String name = Uri.parse(item.uri).getLastPathSegment();
        // Alarm and notification types get their own public folders; any other type value falls
        // back to the Ringtones folder.
        String soundsFolder = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : Environment.DIRECTORY_RINGTONES;
        // The name is encoded first so that characters such as spaces don't stop
        // getFileExtensionFromUrl from finding the extension, e.g. "my song.ogg" still gives
        // "ogg"; an unknown extension gives null, and audio/mpeg is used below.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(Uri.encode(name)));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.title != null && item.title.length() > 0 ? item.title : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, item.artist);
        // For the three known types exactly one of these flags is true, and IS_MUSIC is false so
        // the sound is not listed as music.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The media store makes the file; it is written through the new entry.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, soundsFolder);
            // If the insert fails, the null uri skips the copy and is returned, and the caller
            // answers ERROR.
            Uri uri = resolver.insert(table, values);
            if (uri != null) {
                // The entry must exist before its output stream can be opened; copy closes both
                // streams.
                copy(open(item, folder), resolver.openOutputStream(uri));
            }
            return uri;
        }
        // Before Q the public folder is written directly.
        File dir = Environment.getExternalStoragePublicDirectory(soundsFolder);
        // The result of mkdirs is ignored; if the folder can't be made, the FileOutputStream below
        // throws and the request ends in ERROR.
        dir.mkdirs();
        File file = new File(dir, name);
        // An existing file with the same name in this folder is overwritten.
        copy(open(item, folder), new FileOutputStream(file));
        String path = file.getAbsolutePath();
        // An entry left by an earlier copy of the same file is replaced.
        Cursor old = resolver.query(table, new String[]{BaseColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        // Each entry found for this path is deleted by its id, and the cursor is closed even if a
        // delete throws.
        if (old != null) {
            try {
                while (old.moveToNext()) {
                    resolver.delete(ContentUris.withAppendedId(table, old.getLong(0)), null, null);
                }
            } finally {
                old.close();
            }
        }
        // DATA and SIZE are set only on this path, after the file has been written, so SIZE is the
        // copied length.
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // A null result from the insert is answered as ERROR by the caller.
        return resolver.insert(table, values);
    }

    /** The track's sound: a bundled asset, a file on the device, or a download of a remote one. */
    private InputStream open(AudioItem item, String folder) throws IOException {
        // An asset uri is relative to the playlist folder when one is given, e.g. folder "tracks"
        // and uri "a.mp3" open "tracks/a.mp3"; without a folder the uri is used as the asset path.
        if (item.isAsset()) {
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
        }
        if (item.isRemote()) {
            // Every remote track goes to the same cache file and overwrites the last download;
            // IntentService handles one intent at a time, so two downloads here never overlap.
            File download = new File(getCacheDir(), "ringtone.download");
            DownloadUtils.download(item.uri, download, "audio/*", Collections.singleton("text/html"), null);
            return new FileInputStream(download);
        }
        // Anything else is a local path: a file: uri gives its path part, and any other string is
        // opened as it stands.
        return new FileInputStream(item.uri.startsWith("file:") ? Uri.parse(item.uri).getPath() : item.uri);
    }

    /**
     * Closes both streams whatever happens, so the caller hands over freshly opened streams and
     * must not use them afterwards.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // Copies in chunks of 8 KiB until read returns -1, which happens only at the end of
            // the stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
