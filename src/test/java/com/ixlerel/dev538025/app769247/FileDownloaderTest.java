/*
 * Exercises the FileDownloader service against a local TestHttpServer and checks the broadcasts it
 * sends. download builds the start Intent with the source URL, target path, Accept header and a
 * list of refused MIME types. start runs onCreate and onStartCommand with start id 1. A
 * BroadcastRecorder created with each test instance collects the downloader's broadcasts, and the
 * tests compare their order and extras. The slow handler and its latch hold a transfer open so
 * that a cancel can arrive while it is still running.
 */
package com.ixlerel.dev538025.app769247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    /**
     * Action and extra names are built from the package prefix P and the broadcast prefix B,
     * matching what FileDownloader sends.
     */
    private static final String P = "com.ixlerel.dev538025.app769247.";
    private static final String B = P + "FileDownloader.broadcast.";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The recorder is a field, so it is registered before any test starts the service and sees the
     * first DOWNLOADING broadcast.
     */
    private final BroadcastRecorder recorder = new BroadcastRecorder(context,
            B + "DOWNLOADING", B + "PROGRESS", B + "DOWNLOADED", B + "CANCELLED", B + "ERROR");

    private Intent download(String url, File to) {
        return new Intent(context, FileDownloader.class)
                .putExtra(P + "extra.FROM_URI", url)
                .putExtra(P + "extra.TO_PATH", to.getAbsolutePath())
                .putExtra(P + "extra.ACCEPT_HEADER", "audio/*")
                .putStringArrayListExtra(P + "extra.UNACCEPTABLE_MIME_TYPES",
                        new ArrayList<>(Arrays.asList("text/html")));
    }

    private ServiceController<FileDownloader> start(String url, File to) {
        // The start id passed to startCommand is 1; later commands to the same controller use 2
        // and 3.
        return Robolectric.buildService(FileDownloader.class, download(url, to)).create().startCommand(0, 1);
    }

    /** A download that sends one byte, then waits for the latch before the second. */
    private static HttpHandler slow(CountDownLatch release) {
        return exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // The declared length of 2 with only one byte written keeps the client reading, so the
            // download stays active until the latch is released.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(1);
                // Flushing pushes the first byte out before the wait, so the client has started
                // the transfer and DOWNLOADING can be broadcast.
                out.flush();
                // The wait is bounded at 10 seconds, so a test that never counts down still lets
                // the server thread finish.
                release.await(10, TimeUnit.SECONDS);
                out.write(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        };
    }

    @Test
    public void downloadsTheFileAndReportsProgress() throws Exception {
        // 3 MiB is 3,145,728 bytes, all set to 7, and the file's contents are compared byte for
        // byte at the end.
        byte[] body = new byte[3 * 1024 * 1024];
        Arrays.fill(body, (byte) 7);
        File to = new File(context.getCacheDir(), "track.mp3");
        try (TestHttpServer server = new TestHttpServer().serve("/track.mp3", "audio/mpeg", body)) {
            start(server.url("/track.mp3"), to);
            Intent done = recorder.await(B + "DOWNLOADED");
            assertEquals(to.getAbsolutePath(), done.getStringExtra(P + "extra.TO_PATH"));
        }
        // Exactly two PROGRESS broadcasts are expected for this size, between DOWNLOADING and
        // DOWNLOADED.
        assertEquals(Arrays.asList("DOWNLOADING", "PROGRESS", "PROGRESS", "DOWNLOADED"), recorder.actions());
        // Received index 1 is the first PROGRESS broadcast, and its TOTAL_BYTES must equal the
        // 3,145,728-byte body length sent by the server.
        assertEquals(body.length, recorder.received.get(1).getLongExtra(P + "extra.TOTAL_BYTES", 0));
        assertTrue(Arrays.equals(body, Files.readAllBytes(to.toPath())));
    }

    @Test
    public void anHtmlReplyEndsInError() throws Exception {
        File to = new File(context.getCacheDir(), "page.mp3");
        // The reply's type is "text/html; charset=utf-8", which carries parameters after the
        // "text/html" listed as refused, and the test still expects an ERROR.
        try (TestHttpServer server = new TestHttpServer().serve("/page", "text/html; charset=utf-8", "<html/>".getBytes())) {
            start(server.url("/page"), to);
            recorder.await(B + "ERROR");
        }
        assertFalse(recorder.actions().contains("DOWNLOADED"));
        // No file may be left at the target path after the refused reply.
        assertFalse(to.exists());
    }

    @Test
    public void cancelEndsInCancelled() throws Exception {
        CountDownLatch cancelled = new CountDownLatch(1);
        File to = new File(context.getCacheDir(), "slow.mp3");
        try (TestHttpServer server = new TestHttpServer().serve("/slow", slow(cancelled))) {
            String url = server.url("/slow");
            ServiceController<FileDownloader> controller = start(url, to);
            recorder.await(B + "DOWNLOADING");
            // The cancel names the same URL as the running download and goes to the same service
            // instance with start id 2.
            controller.withIntent(new Intent(P + "FileDownloader.action.CANCEL")
                    .putExtra(P + "extra.FROM_URI", url)).startCommand(0, 2);
            recorder.await(B + "CANCELLED");
            // The handler is released only after CANCELLED arrives, so the server can close
            // without waiting for the full 10 seconds.
            cancelled.countDown();
        }
        assertFalse(recorder.actions().contains("DOWNLOADED"));
    }

    @Test
    public void aCancelWithNoExtrasStopsTheRunningDownloadAndTheQueuedOneStillRuns() throws Exception {
        CountDownLatch cancelled = new CountDownLatch(1);
        File next = new File(context.getCacheDir(), "next.mp3");
        try (TestHttpServer server = new TestHttpServer().serve("/slow", slow(cancelled))
                .serve("/next", "audio/mpeg", "ID3".getBytes())) {
            ServiceController<FileDownloader> controller = start(server.url("/slow"), new File(context.getCacheDir(), "slow.mp3"));
            recorder.await(B + "DOWNLOADING");
            // A second download is queued behind the slow one before the cancel, which carries no
            // URL extra.
            controller.withIntent(download(server.url("/next"), next)).startCommand(0, 2);
            controller.withIntent(new Intent(P + "FileDownloader.action.CANCEL")).startCommand(0, 3);
            // When the service has stopped itself, the controller destroys it as the system would,
            // and the queued download must still finish.
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy(); // as the system does
            }
            recorder.await(B + "CANCELLED");
            cancelled.countDown();
            // The DOWNLOADED broadcast that is awaited must carry the queued file's path, not the
            // cancelled one's.
            assertEquals(next.getAbsolutePath(), recorder.await(B + "DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        }
        assertFalse(recorder.actions().contains("ERROR"));
    }
}
