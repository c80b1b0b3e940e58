/*
 * Exercises the Radio screen with its services hosted by an AppHost: row taps, a row that fails to
 * play, and stream lookups whose replies are kept as bad. trackInfo opens the info item for one
 * row, waits until the screen has no pending lookup, then runs the host so that results posted
 * afterwards are applied. Stream rows are pointed at a local TestHttpServer, or at an address that
 * does not answer.
 */
package com.ixlerel.dev538025.app769247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/** The Radio screen as the app starts it, with its services running in AppHost. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1591126404_c0994bf3daTest {
    private AppHost host;
    private Audioplayer_1591126404_c0994bf3da screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        screen = Robolectric.buildActivity(Audioplayer_1591126404_c0994bf3da.class).setup().get();
        host.run();
        list = screen.findViewById(R.id.recycler);
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    private void trackInfo(int position) throws Exception {
        host.rowMenu(screen, 6, position);
        // The lookup is over once pendingTrackInfoItem is null; the following run applies what it
        // posted.
        host.await(() -> screen.pendingTrackInfoItem == null);
        host.run();
    }

    @Test
    public void theListShowsItsTracksAndARowTapPlays() throws Exception {
        assertEquals(screen.getResources().getStringArray(R.array.Audioplayer_1591126404_c0994bf3da_track_files).length,
                list.getAdapter().getItemCount());
        host.tapRow(screen, 1);
        AudioService service = host.service(AudioService.class);
        assertTrue(service.isPlaying());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals("Track 2", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void aRowThatCannotBePlayedLeavesTheErrorInTheTitle() throws Exception {
        AudioItem track = ((AudioListAdapter) list.getAdapter()).getItem(2);
        track.uri = "http://127.0.0.1:1/track3.mp3";
        // The shadow player throws an IOException for this source, so playing row 2 fails, the
        // service stops and the title shows the error for Track 3.
        ShadowMediaPlayer.addException(DataSource.toDataSource(track.uri), new IOException("no such file"));
        host.tapRow(screen, 2);
        assertTrue(host.service(AudioService.class).isStopped());
        assertEquals("Unable to play Track 3", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void aStreamThatAnswersBadHtmlShowsEmptyInfoAndIsNotAskedAgain() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        byte[] page = "<html><body>Not a status page</body></html>".getBytes();
        // The handler counts requests, showing whether a later lookup reaches the server again.
        try (TestHttpServer server = new TestHttpServer().serve("/7.html", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        })) {
            AudioItem stream = ((AudioListAdapter) list.getAdapter()).getItem(3);
            stream.uri = server.url("/");
            trackInfo(3);
            assertEquals(stream.uri, screen.lastBadHtml);
            assertEquals("", screen.trackInfoShoutcast);
            assertEquals("Live", screen.trackInfoTitle);
            // The title is cleared so that the second lookup has to set "Live" itself; a count of
            // 1 shows it used the saved bad URL without asking the server again.
            screen.trackInfoTitle = null;
            trackInfo(3);
            assertEquals("Live", screen.trackInfoTitle);
            assertEquals(1, asked.get());
        }
    }

    @Test
    public void onlyAStreamThatAnswersIsKeptAsBad() throws Exception {
        AudioItem stream = ((AudioListAdapter) list.getAdapter()).getItem(3);
        stream.uri = "http://127.0.0.1:1/";
        // A stream that never answers still gives "Live" but is not kept as bad; only an HTTP
        // reply, here 503 with no body, records the stream in lastBadHtml.
        trackInfo(3);
        assertNull(screen.lastBadHtml);
        assertEquals("Live", screen.trackInfoTitle);
        try (TestHttpServer server = new TestHttpServer().serve("/7.html", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        })) {
            stream.uri = server.url("/");
            trackInfo(3);
            assertEquals(stream.uri, screen.lastBadHtml);
        }
    }
}
