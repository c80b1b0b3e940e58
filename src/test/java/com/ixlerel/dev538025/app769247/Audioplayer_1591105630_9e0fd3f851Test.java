/*
 * Exercises the Audioplayer_1591105630_9e0fd3f851 screen with its services hosted by an AppHost.
 * Each test builds and resumes the screen, and calls host.run after setup and after actions. Row
 * actions go through host.rowMenu with a menu group and a row position, and asynchronous results
 * are waited for with host.await. Rows are read and changed through item(), and tests point a
 * row's uri at a local TestHttpServer before acting on it. restartAndSync pushes the screen
 * through a stop-start cycle and then waits for the cache sync that this cycle queues.
 */
package com.ixlerel.dev538025.app769247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The screen Audioplayer_1591105630_9e0fd3f851 where it differs from the first screen. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1591105630_9e0fd3f851Test {
    private AppHost host;
    private ActivityController<Audioplayer_1591105630_9e0fd3f851> controller;
    private Audioplayer_1591105630_9e0fd3f851 screen;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        controller = Robolectric.buildActivity(Audioplayer_1591105630_9e0fd3f851.class).setup();
        screen = controller.get();
        host.run();
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    private AudioItem item(int position) {
        // Returns the adapter's own AudioItem, so changing its uri in a test changes what the
        // screen will fetch or play for that row.
        return ((AudioListAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter()).getItem(position);
    }

    /** Stops and starts the screen, which syncs the list with the cache once the cache service connects. */
    private void restartAndSync() throws Exception {
        controller.pause().stop().restart().resume();
        host.run();
        CountDownLatch synced = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks in order, so once this no-op has run, every task queued
        // before it, including the sync, has finished; the 10-second bound makes a stuck sync fail
        // instead of hang.
        AsyncTask.SERIAL_EXECUTOR.execute(synced::countDown);
        assertTrue(synced.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void theListShowsItsTracksAndARowTapPlays() throws Exception {
        RecyclerView list = screen.findViewById(R.id.recycler);
        // The row count comes from the track_files resource array, so the assertion holds whatever
        // that array's length is.
        assertEquals(screen.getResources().getStringArray(R.array.Audioplayer_1591105630_9e0fd3f851_track_files).length,
                list.getAdapter().getItemCount());
        // Rows are zero-based while titles count from 1, so row 1 plays index 1 and shows "Track
        // 2".
        host.tapRow(screen, 1);
        AudioService service = host.service(AudioService.class);
        assertTrue(service.isPlaying());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals("Track 2", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void aScreenRecreatedWhileItsListLoadsShowsTheListItsManagerHolds() throws Exception {
        // Gives the manager a list and marks its saved status LOADING, so the recreated screen
        // finds a load in progress and must show the list the manager already holds.
        Audioplayer_1591105630_9e0fd3f851_PlaylistManager.setPendingPlaylist(host.service(AudioService.class).getPlaylist());
        screen.getSharedPreferences("com.ixlerel.dev538025.app769247.Audioplayer_1591105630_9e0fd3f851.PlaylistManager", 0)
                .edit().putString("STATUS", "LOADING").commit();
        controller.recreate();
        screen = controller.get();
        host.run();
        assertEquals("Track 2", item(1).title);
    }

    @Test
    public void shuffleOnThenOffPlaysNextInSequence() throws Exception {
        host.tapRow(screen, 0);
        // Two clicks turn shuffle on and back off, leaving SEQUENTIAL, so NEXT then moves 0, 1, 2
        // in order.
        screen.findViewById(R.id.indicator_shuffle).performClick();
        screen.findViewById(R.id.indicator_shuffle).performClick();
        AudioService service = host.service(AudioService.class);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service.getPlaylist().shuffleMode);
        screen.findViewById(R.id.next).performClick();
        host.run();
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        screen.findViewById(R.id.next).performClick();
        host.run();
        assertEquals(2, service.getPlaylist().getCurrentIndex());
    }

    @Test
    public void streamInfoIsShownAndABadPageShowsItEmptyAndClearsTheLastBadPage() throws Exception {
        try (TestHttpServer server = new TestHttpServer()
                .serve("/7.html", "text/html", "<html><body>12,1,30,100,9,128,Song</body></html>".getBytes())) {
            item(3).uri = server.url("/");
            host.rowMenu(screen, 6, 3);
            host.await(() -> screen.trackInfoShoutcast != null);
            assertTrue(screen.trackInfoShoutcast, screen.trackInfoShoutcast.contains("Bitrate: 128 kbps"));
        }
        try (TestHttpServer server = new TestHttpServer().serve("/7.html", "text/html", "<html>busy</html>".getBytes())) {
            item(3).uri = server.url("/");
            // A stale bad-page URL for another stream is preset; on this screen a bad page for the
            // current stream leaves the info empty, the title "Live", and lastBadHtml cleared to
            // null.
            screen.lastBadHtml = "http://127.0.0.1:1/";
            host.rowMenu(screen, 6, 3);
            host.await(() -> "".equals(screen.trackInfoShoutcast));
            assertEquals("Live", screen.trackInfoTitle);
            assertNull(screen.lastBadHtml);
        }
    }

    @Test
    public void aMissingAssetGivesAnErrorAlertInsteadOfTheInfo() throws Exception {
        // A name with no matching asset gives the not-on-server alert, clears gettingTrackItem and
        // leaves the info dialog unshown.
        item(0).uri = "missing.wav";
        host.rowMenu(screen, 6, 0);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.track_info_error_not_on_server), shadowOf(alert).getMessage().toString());
        assertNull(screen.gettingTrackItem);
        assertFalse(screen.showingTrackInfo);
    }

    @Test
    public void aDownloadedTrackPlaysFromItsCachedFileUntilTheDownloadIsDeleted() throws Exception {
        AudioCacheService cache = host.service(AudioCacheService.class);
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Replaces the create listener and stores the shadow in a one-element array, because a
        // lambda can only write through an effectively final reference.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
        try (TestHttpServer server = new TestHttpServer().serve("/track3.mp3", "audio/mpeg", new byte[12345])) {
            item(2).uri = server.url("/track3.mp3");
            host.rowMenu(screen, 12, 2);
            // Group 12 starts the download; the wait ends when the cache marks the item complete.
            host.await(() -> cache.getCacheItem(item(2).uri).complete);
        }
        // The cached path is read before the delete so it can be checked against later.
        String path = cache.getItemPath(item(2).uri);
        host.rowMenu(screen, 15, 2);
        // Once downloaded, the row plays from the cached file rather than from the URL.
        assertEquals(DataSource.toDataSource(path), player[0].getDataSource());
        host.rowMenu(screen, 19, 2);
        // Group 19 deletes the download; after that, group 14 plays from the row's URL again.
        host.await(() -> !new File(path).exists());
        host.rowMenu(screen, 14, 2);
        assertEquals(DataSource.toDataSource(item(2).uri), player[0].getDataSource());
    }

    @Test
    public void theCacheSyncKeepsADownloadedTrackAndDropsOneWhoseFileIsGone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AudioCacheService cache = host.service(AudioCacheService.class);
        try (TestHttpServer server = new TestHttpServer().serve("/track3.mp3", "audio/mpeg", new byte[4096])) {
            item(2).uri = server.url("/track3.mp3");
            host.rowMenu(screen, 12, 2);
            host.await(() -> cache.getCacheItem(item(2).uri).complete);
        }
        // The first sync keeps the item complete because its file is still there; once the file is
        // deleted, the second sync marks it incomplete.
        restartAndSync();
        assertTrue(cache.getCacheItem(item(2).uri).complete);
        assertTrue(new File(cache.getItemPath(item(2).uri)).delete());
        restartAndSync();
        assertFalse(cache.getCacheItem(item(2).uri).complete);
    }
}
