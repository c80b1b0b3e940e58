/*
 * Downloads one URL per queued intent to a file or directory, and reports each stage through local
 * broadcasts that carry the request's own extras plus the source URI and target path. As an
 * IntentService, onStartCommand sees every intent first and acts on cancel requests at once, by
 * setting the shared cancel flags. onHandleIntent then handles requests one at a time on a worker
 * thread: it resets the flag, records url and timestamp, and calls downloadFile. downloadFile
 * holds a Wi-Fi lock during the transfer, announces DOWNLOADING and passes a ProgressListener to
 * DownloadUtils, which sends PROGRESS. Afterwards onHandleIntent sends CANCELLED or DOWNLOADED,
 * and ERROR goes out for missing parameters or an IOException.
 */
package com.ixlerel.dev538025.app769247;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * onHandleIntent runs on the IntentService worker thread while onStartCommand and onDestroy run on
 * the main thread, so the volatile fields below are shared across threads.
 */
public class FileDownloader extends IntentService {
    /**
     * Set in onCreate; every broadcast from this service and its listener goes through it.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * URL of the request being handled; onStartCommand compares a cancel's FROM_URI against it.
     */
    private volatile String url;
    /**
     * Timestamp of the request being handled; 0 when the intent carried none, which lets any
     * cancel timestamp match.
     */
    private volatile long timestamp;
    private volatile boolean cancelled;
    /**
     * Listener of the current transfer, kept in a field so a cancel or onDestroy can flag it while
     * the download runs.
     */
    ProgressListener progressListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the downloaded or already present file, or null when either path is null or the
     * download throws an IOException.
     */
    private File downloadFile(String fromUri, String toPath,
                              String acceptHeader, Collection<String> unacceptableMimeTypes,
                              boolean overwrite,
                              Intent srcIntent) {
        File file = null;

        if (fromUri != null && toPath != null) {
            File toFile = new File(toPath);
            // For a directory target, a file name is derived from the URL and the file is placed
            // inside that directory.
            if (toFile.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                toFile = new File(toFile, filename);
            }

            // With overwrite false and an existing file, nothing is fetched and the existing file
            // is returned, so the request is still reported as DOWNLOADED.
            if (overwrite || !toFile.exists()) {
                final WifiManager wm = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiManager.WifiLock lock = wm.createWifiLock(
                        WifiManager.WIFI_MODE_FULL, "Acme-FileDownloader");
                try {
                    if (lock != null) {
                        // Not reference counted, so the single release in finally frees the lock
                        // whatever happened to acquire.
                        lock.setReferenceCounted(false);
                        try {
                            lock.acquire();
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                    }

                    Intent intent = new Intent();
                    intent.setAction("com.ixlerel.dev538025.app769247.FileDownloader.broadcast.DOWNLOADING");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (srcIntent != null) {
                        // Copying the source extras lets receivers match this broadcast to their
                        // own request.
                        intent.putExtras(srcIntent.getExtras());
                    }
                    intent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", fromUri);
                    intent.putExtra("com.ixlerel.dev538025.app769247.extra.TO_PATH", toFile.getAbsolutePath());
                    broadcastManager.sendBroadcast(intent);

                    // Stored before the transfer starts, so a cancel arriving in onStartCommand
                    // can flag this listener mid-download.
                    progressListener = new ProgressListener(fromUri, new Intent(srcIntent));

                    DownloadUtils.download(fromUri, toFile, acceptHeader, unacceptableMimeTypes, progressListener);

                    // Reached only when download returns without an IOException; onHandleIntent
                    // still checks the cancel flag before using this result.
                    file = toFile;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Sends ERROR with the exception message; file stays null, so no DOWNLOADED
                    // broadcast follows.
                    sendErrorBroadcast(fromUri, e.getMessage(), srcIntent);
                } finally {
                    // Released only if held, since the lock may be null or its acquire may have
                    // failed.
                    if (lock != null && lock.isHeld()) {
                        lock.release();
                    }
                }
            } else {
                file = toFile;
            }
        }

        return file;
    }

    private void sendCancelledBroadcast(String fromUri, Intent srcIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev538025.app769247.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (srcIntent != null && srcIntent.getExtras() != null) {
            intent.putExtras(srcIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendErrorBroadcast(String fromUri, String errorMessage, Intent srcIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev538025.app769247.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (srcIntent != null && srcIntent.getExtras() != null) {
            intent.putExtras(srcIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev538025.app769247.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags both the service and the running listener so no more progress broadcasts go out
        // once the service is destroyed.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel was handled in onStartCommand; its queued copy only lets the service stop
        // once the downloads before it are done.
        if ("com.ixlerel.dev538025.app769247.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        // Cleared for each request so a cancel aimed at an earlier download does not carry over to
        // this one.
        cancelled = false;
        url = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.ixlerel.dev538025.app769247.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev538025.app769247.extra.UNACCEPTABLE_MIME_TYPES");
        // A missing OVERWRITE extra means the file is downloaded again even if it exists.
        boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev538025.app769247.extra.OVERWRITE", true);

        if (url != null && toPath != null) {
            File file = downloadFile(url, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

            // A cancel takes precedence over the result, so a returned file is not reported;
            // onStartCommand has already sent one CANCELLED broadcast by this point.
            if (cancelled) {
                sendCancelledBroadcast(url, intent);
            } else if (file != null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.ixlerel.dev538025.app769247.FileDownloader.broadcast.DOWNLOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    broadcastIntent.putExtras(intent.getExtras());
                }
                broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", url);
                broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.TO_PATH", file.getAbsolutePath());
                broadcastManager.sendBroadcast(broadcastIntent);
            }
        } else {
            // Reached when FROM_URI or TO_PATH is missing; url may be null in the broadcast.
            sendErrorBroadcast(url, getString(R.string.error_invalid_parameters), intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.ixlerel.dev538025.app769247.FileDownloader.action.CANCEL")) {
                    String fromUri = intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI");
                    long cancelTimestamp = intent.getLongExtra("com.ixlerel.dev538025.app769247.extra.TIMESTAMP", 0);
                    // Rejects only a cancel older than the running request: with a download
                    // stamped 1000, a cancel stamped 900 is ignored, while 0, 1000 or 1200 pass; a
                    // request stamped 0 accepts any cancel.
                    boolean timestampOK = (cancelTimestamp == 0 || timestamp == 0 || cancelTimestamp >= timestamp);
                    // A null FROM_URI cancels whatever is running; an empty one cancels nothing;
                    // otherwise it must equal the current url and pass the timestamp check.
                    if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(url) && timestampOK)) {
                        cancelled = true;
                        if (progressListener != null) {
                            progressListener.cancelled = true;
                        }
                        // Sent right away from the main thread, without waiting for the worker
                        // thread to stop the transfer.
                        sendCancelledBroadcast(url, intent);
                    }
                }
            }
        }

        // Every intent, cancels included, is still handed to the IntentService queue, so the
        // downloads queued after a cancelled one still run.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Callbacks for one transfer; cancelled is volatile because it is set from the main thread
     * while DownloadUtils calls onProgress on the worker thread.
     */
    final class ProgressListener implements DownloadUtils.DownloadListener {
        private String url;
        /**
         * Stays 0 until setTotalBytes is called, and is sent as TOTAL_BYTES in each PROGRESS
         * broadcast.
         */
        private long totalBytes;
        volatile boolean cancelled;
        private Intent intent;

        ProgressListener(String fromUri, Intent srcIntent) {
            url = fromUri;
            intent = srcIntent;
        }

        @Override
        public final boolean onProgress(long bytesRead) {
            if (!cancelled) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.ixlerel.dev538025.app769247.FileDownloader.broadcast.PROGRESS");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    broadcastIntent.putExtras(intent.getExtras());
                }
                broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.FROM_URI", url);
                broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.PROGRESS_BYTES", bytesRead);
                broadcastIntent.putExtra("com.ixlerel.dev538025.app769247.extra.TOTAL_BYTES", totalBytes);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        /**
         * Returns the number of bytes that should have been received
         * before the next progress update should be sent back to the UI.
         */
        @Override
        public final int getProgressInterval() {
            // A floor of 2 MiB applies: for 100 MiB total, 5% is 5,242,880 bytes and is used; for
            // 10 MiB, 5% is 524,288, so 2,097,152 is used; before setTotalBytes it is also 2 MiB.
            return Math.max((int) (0.05 * totalBytes), 2 * 1024 * 1024);
        }
    }
}
