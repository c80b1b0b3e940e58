/*
 * Covers the seven Audioplayer_*_PlaylistManager services, which differ only in their action and
 * broadcast prefixes. Static methods such as setPendingPlaylist, createLoadIntent,
 * getLoadedPlaylist and getStatus are reached through reflection by name. Each service is then
 * started with a SAVE, LOAD, EXPAND or CANCEL Intent. The shared state is static: a test puts a
 * list in with setPendingPlaylist, and the service's work shows in getLoadedPlaylist, getStatus
 * and its broadcasts. FeedManager adds a podcast entry pointing at a TestHttpServer so that
 * expansion fetches a real RSS feed.
 */
package com.ixlerel.dev538025.app769247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String P = "com.ixlerel.dev538025.app769247.";
    private static final String X = P + "PlaylistManager.extra.";
    /**
     * A5 is the manager whose track arrays every test uses, and its name also forms the playlist
     * id P + A5.
     */
    private static final String A5 = "Audioplayer_1591126404_c0994bf3da";
    private static final String[] MANAGERS = {"Audioplayer_1591105630_9e0fd3f851",
            "Audioplayer_1591121556_028b8d8bc7", "Audioplayer_1591123986_7df9911668",
            "Audioplayer_1591125593_24e845cbea", A5, "Audioplayer_1591127952_f4fd4eb3b4",
            "Audioplayer_1591129110_e206312caf"};
    /**
     * The feed has two items whose enclosure URLs become the URIs of the expanded list.
     */
    private static final String FEED = "<rss><channel><title>Feed</title>"
            + "<item><title>Episode 1</title><enclosure url=\"http://127.0.0.1/e1.mp3\"/></item>"
            + "<item><title>Episode 2</title><enclosure url=\"http://127.0.0.1/e2.mp3\"/></item>"
            + "</channel></rss>";

    private final ContextWrapper context = RuntimeEnvironment.getApplication();

    /** A5's manager reading A5's track arrays with one more entry: the podcast feed at the test server. */
    public static class FeedManager extends Audioplayer_1591126404_c0994bf3da_PlaylistManager {
        static String feedUrl;

        @Override
        public Resources getResources() {
            final Resources real = super.getResources();
            return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    // Each array is cut or padded to five entries and entry 4 is replaced: the
                    // feed URL in the files array, "podcast" in the types array, and "Feed" in any
                    // other array.
                    String[] entries = Arrays.copyOf(real.getStringArray(id), 5);
                    entries[4] = id == R.array.Audioplayer_1591126404_c0994bf3da_track_files ? feedUrl
                            : id == R.array.Audioplayer_1591126404_c0994bf3da_track_types ? "podcast" : "Feed";
                    return entries;
                }
            };
        }
    }

    private static String action(String manager, String name) {
        return P + manager + ".PlaylistManager." + name;
    }

    private static Object call(String manager, String method, Object... args) throws Exception {
        // The first declared method with the name is invoked with a null receiver, so the named
        // method must be static and has to take the given arguments.
        for (java.lang.reflect.Method m : Class.forName(P + manager + "_PlaylistManager").getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                return m.invoke(null, args);
            }
        }
        throw new AssertionError(manager + " has no " + method);
    }

    private ServiceController<?> start(Class<? extends android.app.Service> manager, Intent intent) {
        return Robolectric.buildService(manager, intent).create().startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    private ServiceController<?> start(String manager, Intent intent) throws Exception {
        // The service class name is P + manager + "_PlaylistManager", the same class that call
        // reflects on.
        return start((Class<? extends android.app.Service>) Class.forName(P + manager + "_PlaylistManager"), intent);
    }

    /**
     * The list uses the application's own resources, so it never contains FeedManager's extra
     * entry; its id is P + A5.
     */
    private Playlist screenList() {
        return new Playlist.PlaylistBuilder(P + A5, "Screen").fromResources(context,
                R.array.Audioplayer_1591126404_c0994bf3da_track_files,
                R.array.Audioplayer_1591126404_c0994bf3da_track_titles,
                R.array.Audioplayer_1591126404_c0994bf3da_track_descriptions,
                R.array.Audioplayer_1591126404_c0994bf3da_track_types).build();
    }

    /**
     * Every id points at A5's arrays whichever manager gets the Intent; SAVE_AFTER_EXPANDING
     * decides whether a PLAYLIST_SAVED broadcast follows.
     */
    private Intent expandIntent(String manager, boolean save) {
        return new Intent(action(manager, "action.EXPAND"))
                .putExtra(X + "FILES_RES_ID", R.array.Audioplayer_1591126404_c0994bf3da_track_files)
                .putExtra(X + "TITLES_RES_ID", R.array.Audioplayer_1591126404_c0994bf3da_track_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1591126404_c0994bf3da_track_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1591126404_c0994bf3da_track_types)
                .putExtra(X + "FILENAME", "expanded.json").putExtra(X + "SAVE_AFTER_EXPANDING", save);
    }

    @Test
    public void everyManagerSavesItsListAndLoadsItBack() throws Exception {
        // A new recorder is made for each manager, so an await can only match that manager's
        // broadcasts.
        for (String m : MANAGERS) {
            BroadcastRecorder recorder = new BroadcastRecorder(context,
                    action(m, "broadcast.PLAYLIST_SAVED"), action(m, "broadcast.PLAYLIST_LOADED"));
            Playlist list = screenList();
            call(m, "setPendingPlaylist", list);
            start(m, new Intent(action(m, "action.SAVE")).putExtra(X + "FILENAME", m + ".json"));
            assertEquals(m + ".json", recorder.await(action(m, "broadcast.PLAYLIST_SAVED")).getStringExtra(X + "FILENAME"));

            start(m, (Intent) call(m, "createLoadIntent", context, m + ".json"));
            // The loaded file must carry the original playlist id, P + A5, whichever manager saved
            // it.
            assertEquals(P + A5, recorder.await(action(m, "broadcast.PLAYLIST_LOADED")).getStringExtra(X + "PLAYLIST_ID"));
            Playlist loaded = (Playlist) call(m, "getLoadedPlaylist");
            // The loaded list is a new object with the same content, so the check is on entry 2's
            // URI and not on identity.
            assertNotSame(list, loaded);
            assertEquals(list.getUri(2), loaded.getUri(2));
            assertEquals(PlaylistStatus.FRESH, call(m, "getStatus", context));
        }
    }

    @Test
    public void everyManagerHandsTheExpandedListToTheAudioService() throws Exception {
        // One AudioService is created for the whole loop and destroyed in the finally block, even
        // if a manager fails.
        ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class).create();
        try {
            for (String m : MANAGERS) {
                BroadcastRecorder recorder = new BroadcastRecorder(context, action(m, "broadcast.PLAYLIST_EXPANDED"));
                Playlist list = screenList();
                call(m, "setPendingPlaylist", list);
                audio.get().setPlaylist(list);
                start(m, expandIntent(m, false));
                recorder.await(action(m, "broadcast.PLAYLIST_EXPANDED"));
                // After expanding, the audio service no longer holds the list set on the line
                // before, but holds exactly the manager's loaded list; m is the failure message.
                assertNotSame(list, audio.get().getPlaylist());
                assertSame(m, call(m, "getLoadedPlaylist"), audio.get().getPlaylist());
            }
        } finally {
            audio.destroy();
        }
    }

    @Test
    public void loadHonoursTheMaxAgeAndReportsAMissingFile() throws Exception {
        BroadcastRecorder recorder = new BroadcastRecorder(context, action(A5, "broadcast.PLAYLIST_SAVED"),
                action(A5, "broadcast.PLAYLIST_LOADED"), action(A5, "broadcast.PLAYLIST_NOT_LOADED"));
        Audioplayer_1591126404_c0994bf3da_PlaylistManager.setPendingPlaylist(screenList());
        start(A5, new Intent(action(A5, "action.SAVE")).putExtra(X + "FILENAME", "list.json"));
        recorder.await(action(A5, "broadcast.PLAYLIST_SAVED"));
        // The 20 ms pause makes the saved file older than the 10 ms maximum age used next.
        Thread.sleep(20);

        start(A5, Audioplayer_1591126404_c0994bf3da_PlaylistManager.createLoadIntent(context, "list.json")
                .putExtra(X + "MAX_AGE_MILLISECS", 10L));
        Intent stale = recorder.await(action(A5, "broadcast.PLAYLIST_NOT_LOADED"));
        // The file is 20 ms or more old and the limit is 10 ms, so loading is refused with status
        // "STALE".
        assertEquals("STALE", stale.getStringExtra(X + "STATUS"));
        // Clearing is needed because await returns the first match: without it the NOT_LOADED wait
        // below would find this STALE broadcast again.
        recorder.received.clear();

        start(A5, Audioplayer_1591126404_c0994bf3da_PlaylistManager.createLoadIntent(context, "list.json")
                .putExtra(X + "MAX_AGE_MILLISECS", 60000L));
        recorder.await(action(A5, "broadcast.PLAYLIST_LOADED"));

        // No MAX_AGE extra is given here; the missing file alone must give NOT_FOUND, both in the
        // broadcast and in getStatus.
        start(A5, Audioplayer_1591126404_c0994bf3da_PlaylistManager.createLoadIntent(context, "none.json"));
        assertEquals("NOT_FOUND", recorder.await(action(A5, "broadcast.PLAYLIST_NOT_LOADED")).getStringExtra(X + "STATUS"));
        assertEquals(PlaylistStatus.NOT_FOUND, Audioplayer_1591126404_c0994bf3da_PlaylistManager.getStatus(context));
    }

    @Test
    public void expandReadsThePodcastFeedAndSavesTheList() throws Exception {
        BroadcastRecorder recorder = new BroadcastRecorder(context,
                action(A5, "broadcast.PLAYLIST_EXPANDED"), action(A5, "broadcast.PLAYLIST_SAVED"));
        try (TestHttpServer server = new TestHttpServer().serve("/feed", "application/rss+xml", FEED.getBytes("UTF-8"))) {
            FeedManager.feedUrl = server.url("/feed");
            Audioplayer_1591126404_c0994bf3da_PlaylistManager.setPendingPlaylist(screenList());
            // FeedManager is started with A5's action names, so its broadcasts use A5's prefix and
            // the recorder above hears them.
            start(FeedManager.class, expandIntent(A5, true));
            recorder.await(action(A5, "broadcast.PLAYLIST_EXPANDED"));
        }
        Playlist expanded = Audioplayer_1591126404_c0994bf3da_PlaylistManager.getLoadedPlaylist();
        // The service sees five entries with the feed at index 4; its two episodes take that
        // place, so 4 + 2 gives 6 entries, with Episode 2 at index 5.
        assertEquals(6, expanded.size());
        assertEquals("http://127.0.0.1/e2.mp3", expanded.getUri(5));
        recorder.await(action(A5, "broadcast.PLAYLIST_SAVED"));
        // The saved file is read back directly through Playlist.PlaylistStorage, so the check
        // covers what was written and not only the list in memory.
        Playlist.PlaylistStorage storage = new Playlist.PlaylistStorage();
        storage.load(context, "expanded.json");
        assertEquals("Episode 2", storage.readPlaylist(context).getItem(5).title);
    }

    @Test
    public void cancelWhileExpandingKeepsTheListAndEndsInCancelled() throws Exception {
        CountDownLatch requested = new CountDownLatch(1);
        CountDownLatch released = new CountDownLatch(1);
        BroadcastRecorder recorder = new BroadcastRecorder(context,
                action(A5, "broadcast.PLAYLIST_EXPANDED"), action(A5, "broadcast.ERROR"));
        try (TestHttpServer server = new TestHttpServer().serve("/feed", exchange -> {
            // The requested latch tells the test the feed request has arrived, so the cancel is
            // sent while expansion is in progress.
            requested.countDown();
            try {
                // The reply is held until the test has seen the ERROR broadcast, for at most 10
                // seconds.
                released.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Length 0 means a chunked reply of any length, so the feed bytes can be written
            // without a declared size.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(FEED.getBytes("UTF-8"));
            }
        })) {
            FeedManager.feedUrl = server.url("/feed");
            Playlist list = screenList();
            Audioplayer_1591126404_c0994bf3da_PlaylistManager.setPendingPlaylist(list);
            ServiceController<?> controller = start(FeedManager.class, expandIntent(A5, false));
            requested.await(10, TimeUnit.SECONDS);
            controller.withIntent(new Intent(action(A5, "action.CANCEL"))).startCommand(0, 2);
            Intent error = recorder.await(action(A5, "broadcast.ERROR"));
            // The handler is released only after the error, so the feed never arrives while the
            // cancel is being handled.
            released.countDown();
            assertEquals("CANCELLED_EXPANDING", error.getStringExtra(X + "STATUS"));
            assertEquals(P + A5, error.getStringExtra(X + "PLAYLIST_ID"));
            // The cancelled expansion must leave the pending list itself as the loaded list, the
            // very same object.
            assertSame(list, Audioplayer_1591126404_c0994bf3da_PlaylistManager.getLoadedPlaylist());
            assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audioplayer_1591126404_c0994bf3da_PlaylistManager.getStatus(context));
        }
        // ERROR is the only broadcast heard, so no PLAYLIST_EXPANDED came after the cancel.
        assertEquals(Arrays.asList("ERROR"), recorder.actions());
    }
}
