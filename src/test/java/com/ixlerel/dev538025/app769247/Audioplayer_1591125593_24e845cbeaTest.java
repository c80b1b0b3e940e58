/*
 * Exercises the Audioplayer_1591125593_24e845cbea screen together with the AudioService held by
 * its AppHost: the player controls, the shuffle and repeat preferences, sharing, track info,
 * ringtones, downloads and an expandable podcast list. setUp takes the service from the host
 * before it builds the screen, and the test uses that one service throughout. click and the row
 * helpers always call host.run afterwards so the service work they start has finished. The feed
 * tests swap in subclasses of the screen and its playlist manager whose resources add one podcast
 * row. They reach a local feed server through the static field feed.
 */
package com.ixlerel.dev538025.app769247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The first audio screen as the app starts it, with its services running in AppHost. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1591125593_24e845cbeaTest {
    /**
     * Package prefix shared by the preference file names and the ringtone broadcast action.
     */
    private static final String P = "com.ixlerel.dev538025.app769247.";

    private AppHost host;
    private ActivityController<Audioplayer_1591125593_24e845cbea> controller;
    private Audioplayer_1591125593_24e845cbea screen;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        service = host.service(AudioService.class);
        controller = Robolectric.buildActivity(Audioplayer_1591125593_24e845cbea.class).setup();
        screen = controller.get();
        host.run();
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    /**
     * Every control click is followed by host.run, so the assertions that follow see the service's
     * updated state.
     */
    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        host.run();
    }

    private String trackTitle() {
        return ((TextView) screen.findViewById(R.id.track_title)).getText().toString();
    }

    private AudioItem item(int position) {
        return ((AudioListAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter()).getItem(position);
    }

    @Test
    public void theListShowsTheTracksAndARowTapPlays() throws Exception {
        // The screen's resources list four tracks, and the expandable-list test below counts from
        // that.
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
        host.tapRow(screen, 1);
        assertTrue(service.isPlaying());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals("Track 2", trackTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void theControlsPlayPauseSkipAndSeek() throws Exception {
        click(R.id.play);
        assertTrue(service.isPlaying());
        click(R.id.pause);
        assertTrue(service.isPaused());
        click(R.id.next);
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        click(R.id.prev);
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        // Calls the listener as if the user had dragged to 30000 ms; the service seeks there, and
        // the time label formats it as "0:30".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        host.run();
        assertEquals(30000, service.getCurrentPosition());
        assertEquals("0:30", ((TextView) screen.findViewById(R.id.time_current)).getText().toString());
    }

    @Test
    public void shuffleAndRepeatAreSetAndKept() throws Exception {
        // Modes are saved in the "AudioActivity" preference file: one shuffle click stores
        // SHUFFLE, and one repeat click moves from the default to ONE_TRACK.
        SharedPreferences prefs = screen.getSharedPreferences(P + "AudioActivity", Context.MODE_PRIVATE);
        click(R.id.indicator_shuffle);
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        click(R.id.indicator_repeat);
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        // Choosing from the menu overrides the clicked modes; the saved repeat mode only reaches
        // the service once play is pressed.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_all));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_off));
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
        click(R.id.play);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
    }

    @Test
    public void shareSendsThePlayingTrack() throws Exception {
        host.tapRow(screen, 0);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser may carry the send intent in EXTRA_INTENT; if it carries none, the text is
        // read from the chooser intent itself.
        assertEquals("Listening to Track 1", (send == null ? chooser : send).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoOfAFileAStreamAndAFailedLookup() throws Exception {
        // Group 6 on row 0, a plain file, gives its title, an empty stream text and a hidden
        // shoutcast view.
        host.rowMenu(screen, 6, 0);
        host.await(() -> "Track 1".equals(screen.trackInfoTitle) && screen.pendingTrackItem == null);
        assertEquals("", screen.trackInfoShoutcast);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text).getVisibility());
        try (TestHttpServer server = new TestHttpServer()
                .serve("/7.html", "text/html", "<html><body>12,1,30,100,9,128,Song</body></html>".getBytes())) {
            item(3).uri = server.url("/");
            host.rowMenu(screen, 6, 3);
            host.await(() -> screen.trackInfoShoutcast.contains("Bitrate: 128 kbps"));
        }
        // Port 1 on localhost is not expected to accept connections, so the lookup ends with no
        // pending item and empty stream text.
        item(3).uri = "http://127.0.0.1:1/";
        host.rowMenu(screen, 6, 3);
        host.await(() -> screen.pendingTrackItem == null);
        assertEquals("", screen.trackInfoShoutcast);
    }

    @Test
    public void aLookupGoesOnWhenTheScreenIsRecreatedWhileItsListExpands() throws Exception {
        // A pending list and an EXPANDING status make the recreated screen treat the list as still
        // being expanded while the lookup for row 0 is open.
        Audioplayer_1591125593_24e845cbea_PlaylistManager.setPendingPlaylist(service.getPlaylist());
        screen.getSharedPreferences(P + "Audioplayer_1591125593_24e845cbea.PlaylistManager", 0)
                .edit().putString("STATUS", "EXPANDING").commit();
        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);
        controller.recreate();
        screen = controller.get();
        // the framework shows the open progress dialog again
        screen.showDialog(Audioplayer_1591125593_24e845cbea.PROGRESS_TRACK_INFO_ID);
        // The lookup finishes on the new screen instance, which shows row 0's title and clears the
        // pending item.
        host.await(() -> "Track 1".equals(screen.trackInfoTitle) && screen.pendingTrackItem == null);
    }

    @Test
    public void aTrackInfoDialogWithNothingToLookUpEndsInTheFailureToast() throws Exception {
        // With no row selected there is nothing to look up, so opening the progress dialog alone
        // ends in the failure toast.
        screen.showDialog(Audioplayer_1591125593_24e845cbea.PROGRESS_TRACK_INFO_ID);
        host.run();
        assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsNotificationSoundWithPermissionsAndWithout() throws Exception {
        BroadcastRecorder answers = new BroadcastRecorder(screen, P + "SetRingtoneService.RINGTONE_SET");
        // WRITE_SETTINGS is granted and storage is denied, so group 2 on row 0 has to ask for
        // WRITE_EXTERNAL_STORAGE before it sets anything.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        shadowOf(screen.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.rowMenu(screen, 2, 0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Answers request code 2 with a denial; no RINGTONE_SET broadcast may follow.
        screen.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        host.run();
        assertTrue(answers.received.isEmpty());

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both permissions granted, the same menu item sends RINGTONE_SET and the
        // notification sound setting is written.
        host.rowMenu(screen, 2, 0);
        answers.await(P + "SetRingtoneService.RINGTONE_SET");
        assertTrue(Settings.System.getString(screen.getContentResolver(), Settings.System.NOTIFICATION_SOUND) != null);
    }

    @Test
    public void downloadAndDeleteFromTheRowMenu() throws Exception {
        byte[] audio = new byte[4096];
        AudioCacheService cache = host.service(AudioCacheService.class);
        try (TestHttpServer server = new TestHttpServer().serve("/track3.mp3", "audio/mpeg", audio)) {
            item(2).uri = server.url("/track3.mp3");
            host.rowMenu(screen, 12, 2);
            host.await(() -> cache.getCacheItem(item(2).uri).complete);
        }
        File file = new File(cache.getItemPath(item(2).uri));
        // The cached file has exactly the 4096 bytes served; group 19 then removes the file and
        // clears the item's complete flag.
        assertEquals(audio.length, file.length());
        host.rowMenu(screen, 19, 2);
        host.await(() -> !file.exists() && !cache.getCacheItem(item(2).uri).complete);
    }

    /** The screen's track arrays with a podcast feed added, which makes its list expandable. */
    static Resources withFeed(Resources base) {
        // Builds Resources on the base's assets, metrics and configuration; only getStringArray is
        // overridden, and every other lookup behaves as in the base.
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                String[] tracks = super.getStringArray(id);
                // Each array grows by one entry: track_files gets the feed URL, track_types gets
                // "podcast", and every other array gets "Feed", which keeps the arrays the same
                // length.
                String added = id == R.array.Audioplayer_1591125593_24e845cbea_track_files ? feed.url("/feed")
                        : id == R.array.Audioplayer_1591125593_24e845cbea_track_types ? "podcast" : "Feed";
                String[] more = Arrays.copyOf(tracks, tracks.length + 1);
                more[tracks.length] = added;
                return more;
            }
        };
    }

    /**
     * Static because withFeed is static and the subclasses are built by Robolectric and the host
     * rather than by the test; it must be set before either is created.
     */
    static TestHttpServer feed;

    /**
     * Public and static so Robolectric can build it as an activity in place of the screen.
     */
    public static class ScreenWithFeed extends Audioplayer_1591125593_24e845cbea {
        @Override
        public Resources getResources() {
            return withFeed(super.getResources());
        }
    }

    /**
     * Installed through host.replaced, so the host runs this subclass whenever the manager's class
     * is asked for.
     */
    public static class ManagerWithFeed extends Audioplayer_1591125593_24e845cbea_PlaylistManager {
        @Override
        public Resources getResources() {
            return withFeed(super.getResources());
        }
    }

    /**
     * Builds an RSS body with items "Episode 1" to "Episode count", each with an mp3 enclosure;
     * episodes(2) gives two items.
     */
    private static byte[] episodes(int count) {
        StringBuilder rss = new StringBuilder("<rss><channel>");
        for (int i = 1; i <= count; i++) {
            rss.append("<item><title>Episode ").append(i).append("</title><enclosure url=\"https://example.org/")
                    .append(i).append(".mp3\"/></item>");
        }
        return rss.append("</channel></rss>").toString().getBytes();
    }

    @Test
    public void anExpandableListIsExpandedAndRefreshed() throws Exception {
        // Held in an array so the handler reads the current count on every request, which lets the
        // refresh see 3.
        int[] count = {2};
        feed = new TestHttpServer().serve("/feed", exchange -> {
            byte[] body = episodes(count[0]);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            host.replaced.put(Audioplayer_1591125593_24e845cbea_PlaylistManager.class.getName(), ManagerWithFeed.class);
            controller.pause().stop().destroy(); // one screen answers the manager
            screen = Robolectric.buildActivity(ScreenWithFeed.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.recycler);
            // Four tracks plus the feed row make five, and expanding replaces the feed row with
            // its 2 episodes, so 4 + 2 = 6 rows with Episode 2 last at index 5; after a refresh
            // with 3 episodes there are 7.
            host.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
            assertEquals("Episode 2", item(5).title);
            count[0] = 3;
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
            host.await(() -> list.getAdapter().getItemCount() == 7);
        } finally {
            // The server is static, so it is closed in finally even when a wait fails.
            feed.close();
        }
    }

    @Test
    public void thePlayingTrackIsKeptOverRecreation() throws Exception {
        host.tapRow(screen, 1);
        // Recreating the screen leaves the service playing, and the new instance shows the track
        // that was playing.
        controller.recreate();
        screen = controller.get();
        host.run();
        assertEquals("Track 2", trackTitle());
        assertTrue(service.isPlaying());
    }
}
