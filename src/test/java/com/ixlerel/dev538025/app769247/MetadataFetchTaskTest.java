/*
 * Runs MetadataFetchTask against a local server and checks what its ResultListener hears. The
 * listener records each LookupResult as it comes and each error as a "code html" string, in the
 * order they arrive. lookUp waits for the task and idles the main looper so the callbacks run,
 * then removes the last entry, leaving any earlier error at index 0. The tests show that a stream
 * address such as "/stream" is looked up through "/7.html" on the same host.
 */
package com.ixlerel.dev538025.app769247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MetadataFetchTaskTest {
    private final List<Object> heard = new ArrayList<>();
    private final MetadataFetchTask.ResultListener listener = new MetadataFetchTask.ResultListener() {
        public void onResult(LookupResult result) {
            heard.add(result);
        }

        public void onError(String html, int errorCode) {
            // Errors become strings such as "-1 <html>…", so tests compare the code and the
            // returned page in one value.
            heard.add(errorCode + " " + html);
        }
    };

    /** What the listener heard last, after an error if one came first. */
    private Object lookUp(String streamUrl) throws Exception {
        MetadataFetchTask task = new MetadataFetchTask(listener);
        // get waits for the background work to finish, for at most 10 seconds, but the listener
        // runs on the main thread, hence the idle on the next line.
        task.execute(new String[]{streamUrl}).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // heard.remove(size - 1) takes the last callback; an error heard before a result stays in
        // the list for the test to check.
        return heard.remove(heard.size() - 1);
    }

    @Test
    public void readsTheStreamStatusFromItsServers7Html() throws Exception {
        List<String> agents = new ArrayList<>();
        // The six comma-separated numbers fill currentListeners 12, online 1, peakListeners 40,
        // maxListeners 100, uniqueListeners 9 and bitrate 128.
        byte[] page = "<html><body>12,1,40,100,9,128,Band &amp; Co - Song, Part 2</body></html>".getBytes();
        try (TestHttpServer server = new TestHttpServer().serve("/7.html", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        })) {
            LookupResult result = (LookupResult) lookUp(server.url("/stream"));
            // The title keeps the commas that come after the sixth field, and "&amp;" is decoded
            // to "&".
            assertEquals("Band & Co - Song, Part 2", result.getSongTitle());
            assertEquals(12, result.currentListeners);
            assertEquals(1, result.online);
            assertEquals(40, result.peakListeners);
            assertEquals(100, result.maxListeners);
            assertEquals(9, result.uniqueListeners);
            assertEquals(128, result.bitrate);
        }
        // The request must carry the User-Agent "Mozilla/5.0".
        assertEquals("Mozilla/5.0", agents.get(0));
    }

    @Test
    public void failuresAreReportedWithTheirCodeBeforeTheResult() throws Exception {
        String url;
        try (TestHttpServer server = new TestHttpServer().serve("/7.html", "text/html",
                "<html><body>Not a status</body></html>".getBytes())) {
            url = server.url("/stream");
            // A page without the status fields gives an empty result, preceded by error -1 that
            // carries the page's HTML.
            assertEquals(LookupResult.empty(), lookUp(url));
            assertEquals("-1 <html><body>Not a status</body></html>", heard.remove(0));
        }
        try (TestHttpServer server = new TestHttpServer().serve("/7.html", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        })) {
            assertEquals(LookupResult.empty(), lookUp(server.url("/stream")));
            // A 404 gives error -3 with empty HTML, followed again by an empty result.
            assertEquals("-3 ", heard.remove(0));
        }
        // The first server is closed by now, so its address fails to connect: the result is null
        // and the error code is -2.
        assertNull(lookUp(url));
        assertTrue(((String) heard.remove(0)).startsWith("-2 "));
    }
}
