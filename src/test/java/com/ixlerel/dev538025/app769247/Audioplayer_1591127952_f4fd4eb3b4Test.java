/*
 * Robolectric tests for the Audioplayer_1591127952_f4fd4eb3b4 screen, driven through an AppHost
 * that the tests create before the screen and destroy after each test. setUp starts the activity,
 * calls host.run() and then keeps the RecyclerView the tests act on. The tests tap rows, open the
 * row context menu and select menu items on the screen. They then check the AudioService state,
 * the visible views, the screen's showingTrackInfo and lastBadHtmlUrl fields, and how many times a
 * local TestHttpServer was asked for a page.
 */
package com.ixlerel.dev538025.app769247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1591127952_f4fd4eb3b4Test {
    private AppHost host;
    private Audioplayer_1591127952_f4fd4eb3b4 screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // setup() takes the activity through create, start and resume, so the layout and its
        // RecyclerView exist before findViewById below.
        screen = Robolectric.buildActivity(Audioplayer_1591127952_f4fd4eb3b4.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        host.run();
        list = screen.findViewById(R.id.recycler);
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    @Test
    public void opensItsOwnListAndPlaysATappedRow() throws Exception {
        // The adapter must hold one row per entry of this screen's own track_files array; a list
        // built from another screen's arrays would fail whenever the lengths differ.
        assertEquals(screen.getResources().getStringArray(R.array.Audioplayer_1591127952_f4fd4eb3b4_track_files).length,
                list.getAdapter().getItemCount());
        // Row index 1 is the second row, so the title view is expected to read "Track 2" once
        // host.service(AudioService.class) reports Playing.
        host.tapRow(screen, 1);
        AudioService service = host.service(AudioService.class);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals("Track 2", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void thePlayingRowsMenuOffersPauseAndItPauses() throws Exception {
        host.tapRow(screen, 0);
        // The menu is built the way the framework does for a long press: the row view of adapter
        // position 0 fills a real ContextMenuBuilder.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        list.findViewHolderForAdapterPosition(0).itemView.createContextMenu(menu);
        MenuItem pause = null;
        for (int i = 0; i < menu.size(); i++) {
            // The loop keeps the last item with group id 16; the assertion below then requires
            // that item's title to be the pause string, so a missing item would fail with a null
            // pointer instead.
            if (menu.getItem(i).getGroupId() == 16) {
                pause = menu.getItem(i);
            }
        }
        assertEquals(screen.getString(R.string.audio_context_menu_pause), pause.getTitle().toString());
        screen.onContextItemSelected(pause);
        host.run();
        assertEquals(AudioService.PlaybackState.Paused, host.service(AudioService.class).getState());
    }

    /**
     * This screen's own stream listener closes the lookup on a stream's bad page and keeps its
     * address, so the empty sheet that ends the lookup is followed by no second fetch.
     */
    @Test
    public void aStreamsBadStatusPageIsKeptAndNotFetchedAgain() throws Exception {
        AtomicInteger fetches = new AtomicInteger();
        byte[] page = "<html><body>not a status page</body></html>".getBytes(StandardCharsets.ISO_8859_1);
        try (TestHttpServer server = new TestHttpServer().serve("/7.html", exchange -> {
            fetches.incrementAndGet();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        })) {
            // Row 3 gets the test server's "/live" address, but the handler counts requests to
            // "/7.html" on the same host, so the lookup reaches the server by that path.
            int live = 3;
            ((AudioListAdapter) list.getAdapter()).getItem(live).uri = server.url("/live");
            // The same menu item, with item id 3 and group id 6, is selected twice, so both
            // selections act on the row whose address was replaced.
            RoboMenuItem trackInfo = new RoboMenuItem(live);
            trackInfo.setGroupId(6);

            screen.onContextItemSelected(trackInfo);
            host.await(() -> screen.showingTrackInfo);
            assertEquals(server.url("/live"), screen.lastBadHtmlUrl);
            // One request means the first selection fetched the status page exactly once.
            assertEquals(1, fetches.get());
            // The flag is reset by hand so that the second selection has to set it again for the
            // check below to pass.
            screen.showingTrackInfo = false;

            screen.onContextItemSelected(trackInfo);
            host.run();
            assertTrue(screen.showingTrackInfo);
            // The count stays at 1, so the second selection showed track info without another
            // request to the server.
            assertEquals(1, fetches.get());
        }
    }
}
