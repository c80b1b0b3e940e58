/*
 * Static helper with no instances. download() checks the HTTP status and content type before
 * touching the file, then streams the body in 8 KB reads and reports progress every
 * getProgressInterval() bytes. It deletes the file unless the whole body was read and the listener
 * let it finish, and it always disconnects.
 */
package com.ixlerel.dev538025.app769247;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Blocking HTTP download of a URL to a file.
 */
public final class DownloadUtils {

    public interface DownloadListener {
        /** Called with the bytes read so far; returns true to stop the download. */
        boolean onProgress(long bytesRead);

        /** The reply's content length, 0 when unknown. */
        void setTotalBytes(long totalBytes);

        /** Bytes to read between two onProgress calls. */
        int getProgressInterval();
    }

    private DownloadUtils() {
    }

    /**
     * Downloads fromUri to toFile. A failed reply, or a content type in unacceptableMimeTypes,
     * throws IOException. A download stopped by the listener returns early. Neither leaves a
     * partial file behind.
     */
    public static void download(String fromUri, File toFile, String acceptHeader,
                                Collection<String> unacceptableMimeTypes,
                                DownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            // Only 2xx passes; any other code, a 3xx included, throws before any file is created.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // Parameters after ';' are dropped, so "text/html; charset=utf-8" is compared as
                // "text/html", ignoring case.
                String mimeType = contentType.split(";")[0].trim();
                for (String unacceptable : unacceptableMimeTypes) {
                    if (unacceptable.equalsIgnoreCase(mimeType)) {
                        throw new IOException("Unacceptable content type: " + mimeType);
                    }
                }
            }
            // getContentLength gives -1 when the length is unknown, which becomes 0 as
            // setTotalBytes expects.
            long total = Math.max(connection.getContentLength(), 0);
            if (listener != null) {
                listener.setTotalBytes(total);
            }
            File parent = toFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            boolean complete = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(toFile);
            try {
                byte[] buffer = new byte[8192];
                long bytesRead = 0;
                // With no listener the threshold is Long.MAX_VALUE, so the check inside the loop
                // never fires.
                long nextProgress = listener != null ? listener.getProgressInterval() : Long.MAX_VALUE;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    bytesRead += n;
                    if (listener != null && bytesRead >= nextProgress) {
                        // The next threshold counts from the bytes actually read. With an interval
                        // of 10000 and full 8192-byte reads, the calls come at 16384, 32768 and
                        // 49152.
                        nextProgress = bytesRead + listener.getProgressInterval();
                        if (listener.onProgress(bytesRead)) {
                            // Returning here leaves complete false, so the finally block deletes
                            // the partial file.
                            return;
                        }
                    }
                }
                // One last onProgress with the final count, even right after an in-loop call.
                // Returning true here still deletes the fully read file.
                if (listener != null && listener.onProgress(bytesRead)) {
                    return;
                }
                complete = true;
            } finally {
                out.close();
                in.close();
                if (!complete) {
                    toFile.delete();
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
