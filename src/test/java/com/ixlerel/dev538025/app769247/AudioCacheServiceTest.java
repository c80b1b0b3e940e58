/*
 * Tests AudioCacheService and AudioCacheUpdater through their broadcasts: a BroadcastRecorder
 * listens for every cache, downloader and updater answer, and each test waits for the answer it
 * expects. connect builds the service, binds it and sets its cache file the way a screen does.
 * start and runStartedServices play the system's part by delivering intents and running the
 * services they start, while AudioService starts are held back in otherStarts. Downloads come from
 * a local TestHttpServer that counts its hits. setUp resets the static cache maps for the three
 * file names used here, and tearDown destroys every service created, because static state and the
 * broadcast manager outlive a single test.
 */
package com.ixlerel.dev538025.app769247;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * P prefixes every action and extra name; C is the prefix of the cache service's broadcasts.
     */
    private static final String P = "com.ixlerel.dev538025.app769247.";
    private static final String C = P + "AudioCache.broadcast.";
    /**
     * Name of the older cache file that every connect merges in.
     */
    private static final String OLD_FILE = "Audioplayer_1591105630_9e0fd3f851_cache.dat";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Set up with the test instance, before any service starts, so no answer sent during the test
     * is missed.
     */
    private final BroadcastRecorder recorder = new BroadcastRecorder(context, C + "DOWNLOADED",
            C + "ALREADY_IN_CACHE", C + "ERROR", C + "DELETED", C + "SAVED", C + "LOADED",
            P + "FileDownloader.broadcast.DOWNLOADED", P + "FileDownloader.broadcast.ERROR", P + "AudioCacheUpdater.broadcast.CANCELLED",
            P + "AudioCacheUpdater.broadcast.ERROR");
    /** Started intents for services other than the cache's own, such as the auto-play intent. */
    private final List<Intent> otherStarts = new ArrayList<>();
    /**
     * The bytes the server sends; downloaded files are compared against them.
     */
    private final byte[] body = "ID3 some audio".getBytes();
    /**
     * Counts requests for /track.mp3, so a test can prove that a cached track is not fetched
     * again.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * The service from the latest connect; start sends its intents here.
     */
    private ServiceController<AudioCacheService> controller;
    /**
     * Every controller a test built, so that tearDown can destroy them all.
     */
    private final List<ServiceController<AudioCacheService>> created = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String name : new String[] {"audio_cache.dat", "other.dat", OLD_FILE}) {
            // Each name used by these tests is reset to null, so a map left by an earlier test
            // does not carry over into this one.
            AudioCacheService.putCacheMap(name, null);
        }
    }

    /** The broadcast manager outlives a test: a service left running would answer the next. */
    @After
    public void tearDown() {
        for (ServiceController<AudioCacheService> service : created) {
            service.destroy();
        }
    }

    /** Creates the service and does what a screen does once it is connected. */
    private AudioCacheService connect(String cacheFile) {
        controller = Robolectric.buildService(AudioCacheService.class).create();
        created.add(controller);
        // The binder reaches the service through serviceRef, and the tests call that bound
        // instance directly.
        LocalBinder binder = (LocalBinder) controller.get().onBind(new Intent());
        AudioCacheService service = (AudioCacheService) binder.serviceRef.get();
        service.setCurrentFile(cacheFile);
        // Every connect merges OLD_FILE, which is why an OLD_FILE written before connect is loaded
        // and then removed in anOldScreenCacheIsMergedAndDeleted.
        service.mergeCacheFile(OLD_FILE);
        return service;
    }

    private void start(String action, String uri) {
        // Goes to the same service object that connect created, always with start id 1.
        controller.withIntent(new Intent(P + "AudioCache.action." + action)
                .putExtra(P + "extra.FROM_URI", uri)).startCommand(0, 1);
    }

    /** Runs the services that were started, the way the system would. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            // AudioService starts are recorded rather than run, so a test can check the auto-play
            // intent without running the player.
            if (intent.getComponent().getClassName().equals(P + "AudioService")) {
                otherStarts.add(intent);
            } else {
                // Every other service, such as the downloader or the saver, runs as a new instance
                // for its one intent.
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }
    }

    private TestHttpServer server() throws Exception {
        // Only /track.mp3 has a handler; the failed-download test asks for a path without one.
        return new TestHttpServer().serve("/track.mp3", exchange -> {
            hits.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // The length is sent in advance, so the client reads exactly body.length bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static AudioCacheMap load(String name) throws Exception {
        AudioCacheMap map = new AudioCacheMap();
        // Reads a saved map from disk with a new CancelFlag that nothing cancels, so the load runs
        // to the end.
        map.load(RuntimeEnvironment.getApplication(), name, new CancelFlag());
        return map;
    }

    @Test
    public void aDownloadIsKeptSavedAndPlayedAndNotFetchedAgain() throws Exception {
        try (TestHttpServer server = server()) {
            AudioCacheService service = connect("audio_cache.dat");
            String url = server.url("/track.mp3");
            // A PendingIntent for AudioService's PLAY action, passed as the auto-play intent; the
            // assert below finds it in otherStarts.
            PendingIntent play = PendingIntent.getService(context, 1, 
                    new Intent(P + "audio.action.PLAY").setClassName(context, P + "AudioService"), 0);
            controller.withIntent(new Intent(P + "AudioCache.action.DOWNLOAD")
                    .putExtra(P + "extra.FROM_URI", url)
                    .putExtra(P + "extra.AUTOPLAY", true)
                    .putExtra(P + "extra.AUTOPLAY_INTENT", play)).startCommand(0, 1);
            // Runs the downloader that the DOWNLOAD intent started.
            runStartedServices();
            // await blocks until DOWNLOADED arrives; its TO_PATH extra is where the file was
            // written.
            String path = recorder.await(C + "DOWNLOADED").getStringExtra(P + "extra.TO_PATH");
            assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
            assertEquals(path, service.getItemPath(url));
            assertTrue(service.hasCachedFile(url));
            assertEquals(CacheItem.CacheState.DOWNLOADED, service.getCacheItem(url).state);

            // A second pass runs the starts that follow the finished download, which the asserts
            // below show include the PLAY intent and a save of audio_cache.dat.
            runStartedServices();
            assertEquals(P + "audio.action.PLAY", otherStarts.get(0).getAction());
            assertEquals("audio_cache.dat", recorder.await(C + "SAVED").getStringExtra(P + "extra.FILENAME"));
            assertTrue(load("audio_cache.dat").hasCachedFile(url));

            // The same url again: the answer is ALREADY_IN_CACHE with the same path, and the hit
            // count stays at one.
            start("DOWNLOAD", url);
            runStartedServices();
            assertEquals(path, recorder.await(C + "ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
            assertEquals(1, hits.get());
            // The service has left the foreground once no download is left.
            assertTrue(shadowOf(service).isForegroundStopped());
        }
    }

    @Test
    public void aFailedDownloadLeavesTheTrackNotCached() throws Exception {
        try (TestHttpServer server = server()) {
            AudioCacheService service = connect("audio_cache.dat");
            // /missing.mp3 has no handler, so this download fails.
            String url = server.url("/missing.mp3");
            start("DOWNLOAD", url);
            runStartedServices();
            recorder.await(P + "FileDownloader.broadcast.ERROR");
            assertFalse(service.hasCachedFile(url));
            assertEquals(CacheItem.CacheState.ERROR, service.getCacheItem(url).state);
            // A path is still recorded for the failed item, but no file exists there.
            assertFalse(new File(service.getItemPath(url)).exists());
        }
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        File file = new File(context.getCacheDir(), "kept.mp3");
        Files.write(file.toPath(), body);
        AudioCacheMap map = new AudioCacheMap();
        // The map is put straight into the static cache for audio_cache.dat, so connect uses this
        // very object, and the last assert can check it directly.
        map.setItemPaths("http://x/kept.mp3", file.getPath());
        map.setItemComplete("http://x/kept.mp3", true);
        AudioCacheService.putCacheMap("audio_cache.dat", map);
        connect("audio_cache.dat");

        start("DELETE", "http://x/kept.mp3");
        // Removed from created so that tearDown does not destroy it a second time.
        created.remove(controller);
        controller.destroy(); // before the delete ends
        // The DELETED answer still arrives after the service is gone, and the shared map object no
        // longer has the entry.
        assertEquals(file.getPath(), recorder.await(C + "DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(file.exists());
        assertFalse(map.hasCachedFile("http://x/kept.mp3"));
    }

    @Test
    public void entriesAddedBeforeTheFirstFileIsChosenAreKept() throws Exception {
        AudioCacheMap saved = new AudioCacheMap();
        saved.setItemStatus("http://x/saved.mp3", CacheItem.CacheState.DOWNLOADED);
        // Saved to disk first, so loading audio_cache.dat has to bring in this entry.
        saved.save(context, "audio_cache.dat", new CancelFlag());
        controller = Robolectric.buildService(AudioCacheService.class).create();
        created.add(controller);
        AudioCacheService service = controller.get();
        // Set before any cache file is chosen; the load that follows must keep this entry rather
        // than replace it.
        service.setItemStatus("http://x/early.mp3", CacheItem.CacheState.QUEUED);
        service.setCurrentFile("audio_cache.dat");
        // Runs the loader that setCurrentFile started.
        runStartedServices();
        recorder.await(C + "LOADED");
        assertTrue(service.isItemLoaded("http://x/saved.mp3"));
        assertEquals(CacheItem.CacheState.QUEUED, service.getCacheItem("http://x/early.mp3").state);
    }

    @Test
    public void aChangeMadeWhileASaveRunsIsSavedAgain() throws Exception {
        AudioCacheService service = connect("audio_cache.dat");
        runStartedServices();
        service.setItemStatus("http://x/a.mp3", CacheItem.CacheState.QUEUED);
        controller.withIntent(new Intent(P + "AudioCache.action.SAVE_CACHE")).startCommand(0, 1);
        runStartedServices();
        // Waits up to five seconds for the save to create the file, then a little more so the save
        // is still running when b is added.
        for (int i = 0; i < 500 && !context.getFileStreamPath("audio_cache.dat").exists(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(5);
        // Added while the saver is writing; the saved file must not contain it.
        service.setItemStatus("http://x/b.mp3", CacheItem.CacheState.QUEUED);
        recorder.await(C + "SAVED");
        assertFalse(load("audio_cache.dat").contains("http://x/b.mp3"));

        // With ONLY_IF_CHANGED set, the change to b that was never saved still makes the service
        // start a new AudioCacheSaver.
        controller.withIntent(new Intent(P + "AudioCache.action.SAVE_CACHE")
                .putExtra(P + "extra.ONLY_IF_CHANGED", true)).startCommand(0, 2);
        assertEquals(P + "AudioCacheSaver", shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theSavedMapIsLoadedByTheNextService() throws Exception {
        AudioCacheService service = connect("audio_cache.dat");
        service.setItemSizeAndStatus("http://x/a.mp3", 5, CacheItem.CacheState.QUEUED);
        controller.withIntent(new Intent(P + "AudioCache.action.SAVE_CACHE")).startCommand(0, 1);
        runStartedServices();
        recorder.await(C + "SAVED");

        created.remove(controller);
        controller.destroy();
        // Clearing the static map makes the next service read the file from disk.
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        // Old answers are dropped, so the await below sees only the new LOADED.
        recorder.received.clear();
        AudioCacheService next = connect("audio_cache.dat");
        runStartedServices();
        recorder.await(C + "LOADED");
        // The size of 5 and the QUEUED state have both made it through a save and a load.
        assertEquals(5, next.getCacheItem("http://x/a.mp3").size);
        assertEquals(CacheItem.CacheState.QUEUED, next.getCacheItem("http://x/a.mp3").state);
    }

    @Test
    public void anOldScreenCacheIsMergedAndDeleted() throws Exception {
        AudioCacheMap old = new AudioCacheMap();
        old.setItemStatus("http://x/old.mp3", CacheItem.CacheState.DOWNLOADED);
        // Written under OLD_FILE so that connect's merge finds it.
        old.save(context, OLD_FILE, new CancelFlag());
        AudioCacheService service = connect("audio_cache.dat");
        runStartedServices();
        // The LOADED answer names the merged file, not the current one.
        assertEquals(OLD_FILE, recorder.await(C + "LOADED").getStringExtra(P + "extra.FILENAME"));
        assertEquals(CacheItem.CacheState.DOWNLOADED, service.getCacheItem("http://x/old.mp3").state);
        // Waits up to five seconds, idling the main looper each round, for the merged file to be
        // removed.
        for (int i = 0; i < 500 && context.getFileStreamPath(OLD_FILE).exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(context.getFileStreamPath(OLD_FILE).exists());

        // Merging again after the file is gone starts no service.
        service.mergeCacheFile(OLD_FILE);
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void aDownloadForAnotherCacheFileIsSavedThereByTheUpdater() throws Exception {
        try (TestHttpServer server = server()) {
            AudioCacheService service = connect("other.dat");
            String url = server.url("/track.mp3");
            // The download starts while other.dat is current; switching to audio_cache.dat before
            // it ends leaves the result for a file that is no longer loaded.
            service.downloadFile(url);
            service.setCurrentFile("audio_cache.dat");
            runStartedServices();
            // The first pass runs a save and the downloader.
            recorder.await(C + "SAVED");
            recorder.await(P + "FileDownloader.broadcast.DOWNLOADED");

            // The second pass runs the updater, which writes the finished item into other.dat.
            runStartedServices();
            String path = recorder.await(C + "DOWNLOADED").getStringExtra(P + "extra.TO_PATH");
            CacheItem item = load("other.dat").getCacheItem(url);
            assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
            assertTrue(item.complete);
            assertEquals(path, item.filePath);
            // The loaded map, now the one for audio_cache.dat, never gets the entry.
            assertFalse(service.isItemLoaded(url));
        }
    }

    /** Starts the updater that marks http://x/a.mp3 downloaded in other.dat. */
    private static ServiceController<AudioCacheUpdater> startUpdater() {
        // Built and started directly, not through runStartedServices, so the test holds its
        // controller and can cancel it.
        return Robolectric.buildService(AudioCacheUpdater.class,
                new Intent(P + "AudioCacheUpdater.action.SET_DOWNLOADED")
                        .putExtra(P + "extra.AUDIO_CACHE_FILENAME", "other.dat")
                        .putExtra(P + "extra.KEY", "http://x/a.mp3")
                        .putExtra(P + "extra.PATH", "/a.mp3")).create().startCommand(0, 1);
    }

    /** Cancels the updater; the system then ends the service that stopped itself. */
    private static void cancel(ServiceController<AudioCacheUpdater> updater) {
        // Start id 2 sets this start apart from the first start, which had id 1.
        updater.withIntent(new Intent(P + "AudioCacheUpdater.action.CANCEL")).startCommand(0, 2);
        updater.destroy();
    }

    @Test
    public void cancelStopsTheUpdaterBeforeItSaves() throws Exception {
        // other.dat is made a named pipe, so the updater's load blocks until the test writes to
        // it.
        File fifo = context.getFileStreamPath("other.dat");
        fifo.getParentFile().mkdirs();
        // mkfifo needs a Unix host; exit code 0 means the pipe was made.
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
        ServiceController<AudioCacheUpdater> updater = startUpdater();
        try (OutputStream out = new FileOutputStream(fifo)) {
            // open returns once the updater is reading the map
            cancel(updater);
            // These bytes let the blocked read go on, and only after the cancel, so the updater
            // meets the cancel before it saves.
            out.write(new byte[] {0, 0, 0, 1});
        }
        assertEquals("http://x/a.mp3", recorder.await(P + "AudioCacheUpdater.broadcast.CANCELLED")
                .getStringExtra(P + "extra.KEY"));
        // No temporary file shows that the save never began.
        assertFalse(new File(fifo.getPath() + ".tmp").exists());
    }

    @Test
    public void aCancelDuringTheUpdatersSaveLeavesTheFileAsItWas() throws Exception {
        AudioCacheMap map = new AudioCacheMap();
        // A thousand entries with keys padded to 100 digits make the saved map large, so writing
        // it fills the pipe's buffer.
        for (int i = 0; i < 1000; i++) {
            map.setItemPaths("http://x/" + String.format("%0100d", i) + ".mp3", "/a.mp3");
        }
        map.save(context, "other.dat", new CancelFlag());
        // Length of the complete file, compared after the cancel.
        long saved = context.getFileStreamPath("other.dat").length();
        // other.dat.tmp is made a pipe, so the updater's write blocks until the test reads from
        // it.
        File fifo = context.getFileStreamPath("other.dat.tmp");
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
        ServiceController<AudioCacheUpdater> updater = startUpdater();
        try (InputStream in = new FileInputStream(fifo)) {
            // open returns once the updater writes; the pipe fills before the map is written
            cancel(updater);
            // Draining the pipe lets the blocked write go on, so the updater can see the cancel
            // and stop.
            while (in.read(new byte[8192]) >= 0) {
            }
        }
        recorder.await(P + "AudioCacheUpdater.broadcast.CANCELLED");
        // other.dat keeps its old length, so the half-written map never replaced it.
        assertEquals(saved, context.getFileStreamPath("other.dat").length());
    }

    @Test
    public void anUpdateWithoutItsExtrasEndsInError() throws Exception {
        // No file name, key or path extras; the updater has to answer ERROR for this start.
        Robolectric.buildService(AudioCacheUpdater.class,
                new Intent(P + "AudioCacheUpdater.action.SET_DOWNLOADED")).create().startCommand(0, 1);
        recorder.await(P + "AudioCacheUpdater.broadcast.ERROR");
    }
}
