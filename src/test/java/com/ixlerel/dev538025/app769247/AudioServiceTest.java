/*
 * Drives AudioService directly by starting it with action intents, fakes playback through
 * Robolectric's ShadowMediaPlayer, and checks the service's state, playlist position and
 * broadcasts. setUp installs a player-create listener before the service exists, then gives the
 * service a three-track list. send starts one command and idles the main looper so that posted
 * callbacks finish before the next assertion. Track ends and errors are raised by hand on
 * shadowPlayer, and each is followed by an idle for the same reason.
 */
package com.ixlerel.dev538025.app769247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Shared prefix of the three broadcast actions the recorder listens for; states() and the
     * error test match on the suffixes.
     */
    private static final String B = "com.ixlerel.dev538025.app769247.broadcast.";

    private final Context context = RuntimeEnvironment.getApplication();
    private final BroadcastRecorder recorder = new BroadcastRecorder(context,
            B + "STATE_CHANGED", B + "ERROR", B + "NOW_PLAYING_TEXT_CHANGED");
    private AudioService service;
    private ShadowMediaPlayer shadowPlayer;

    @Before
    public void setUp() {
        // Must be set before buildService so that a player created during create or on the first
        // PLAY is caught; each later creation overwrites the field.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadowPlayer = shadow);
        service = Robolectric.buildService(AudioService.class).create().get();
        service.setPlaylist(playlist("Screen", 3));
    }

    private static Playlist playlist(String id, int size) {
        List<AudioItem> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String path = "/music/" + id + i + ".mp3";
            // ShadowMediaPlayer only accepts a data source it has media info for; each file here
            // lasts 60000 ms and prepares with no delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
            items.add(new AudioItem(path, AudioItem.TrackType.FILE, "Track " + i, ""));
        }
        // The id depends only on the name, so two calls with "Screen" give distinct lists with
        // equal ids, which the reload test relies on.
        return new Playlist("com.example." + id, items);
    }

    private void send(String action, int index) {
        Intent intent = new Intent("com.ixlerel.dev538025.app769247.audio.action." + action);
        // A negative index leaves the extra out, which is how PAUSE, NEXT, PREVIOUS and STOP are
        // sent.
        if (index >= 0) {
            intent.putExtra("com.ixlerel.dev538025.app769247.extra.TRACK_INDEX", index);
        }
        service.onStartCommand(intent, 0, 1);
        // Without this idle, the Preparing-to-Playing step posted to the main looper would not
        // have run when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent intent : recorder.received) {
            if (intent.getAction().endsWith("STATE_CHANGED")) {
                states.add(intent.getStringExtra("com.ixlerel.dev538025.app769247.extra.STATE"));
            }
        }
        return states;
    }

    @Test
    public void playPreparesThenPlaysTheTrackInTheForeground() {
        send("PLAY", 1);
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        assertEquals("Track 1", service.getNowPlayingText());
        assertTrue(service.isPlaying());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        send("PAUSE", -1);
        assertTrue(service.isPaused());
        // Resuming from Paused goes straight to Playing, so the trace below has no second
        // Preparing.
        send("PLAY", 1);
        assertTrue(service.isPlaying());
        send("STOP", -1);
        assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing", "Stopped"), states());
        assertEquals(-1, service.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        // No repeat mode has been set yet, and from index 2 of 3, NEXT wraps to 0 and PREVIOUS
        // wraps back to 2.
        send("PLAY", 2);
        send("NEXT", -1);
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        send("PREVIOUS", -1);
        assertEquals(2, service.getPlaylist().getCurrentIndex());

        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        // Simulated end of track: with ONE_TRACK the index stays at 2 and playback restarts.
        shadowPlayer.invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        shadowPlayer.invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.getPlaylist().getCurrentIndex());

        // Playing index 2 again puts the list on its last track, so an end with repeat OFF has
        // nothing to advance to and stops.
        send("PLAY", 2);
        service.setRepeatMode(Playlist.RepeatMode.OFF);
        shadowPlayer.invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isStopped());
    }

    @Test
    public void shufflePlaysEveryTrackOnceBeforeRepeating() {
        Playlist list = playlist("Shuffled", 8);
        list.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        list.shuffle();
        service.setPlaylist(list);
        send("PLAY", 0);
        Set<Integer> played = new HashSet<>();
        // Eight track ends over eight tracks; eight distinct indices in the set show that no track
        // came back before all had played.
        for (int i = 0; i < 8; i++) {
            played.add(service.getPlaylist().getCurrentIndex());
            shadowPlayer.invokeCompletionListener();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(8, played.size());
    }

    @Test
    public void aPlayerErrorIsBroadcast() {
        send("PLAY", 0);
        shadowPlayer.invokeErrorListener(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent error = recorder.received.stream().filter(i -> i.getAction().endsWith(".ERROR")).findFirst().get();
        assertEquals("Unable to play Track 0", error.getStringExtra("com.ixlerel.dev538025.app769247.extra.ERROR_MESSAGE"));
        assertTrue(service.isStopped());
    }

    @Test
    public void aLoadedCopyOfTheListTakesOverAtTheSameTrack() {
        send("PLAY", 1);
        Playlist reloaded = playlist("Screen", 3);
        // onPlaylistLoaded is static and only takes effect once the looper idles; a list with the
        // playing list's id replaces it and inherits index 1, while one with another id is
        // ignored.
        AudioService.onPlaylistLoaded(reloaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(reloaded, service.getPlaylist());
        assertEquals(1, reloaded.getCurrentIndex());
        AudioService.onPlaylistLoaded(playlist("Other", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(reloaded, service.getPlaylist());
    }

    @Test
    public void aDownloadThenPlayRequestLoadsItsListAndPlaysWhenItArrives() {
        Intent load = new Intent("LOAD").setClassName(context, "Manager");
        Intent play = new Intent("com.ixlerel.dev538025.app769247.audio.action.PLAY")
                .putExtra("com.ixlerel.dev538025.app769247.extra.TRACK_INDEX", 1)
                .putExtra("com.ixlerel.dev538025.app769247.extra.PLAYLIST_ID", "com.example.Saved")
                .putExtra("com.ixlerel.dev538025.app769247.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(context, 0, load, 0));
        // The requested id differs from the current list's "com.example.Screen", so the service
        // starts the load intent and stays stopped until the list arrives.
        service.onStartCommand(play, 0, 1);
        assertEquals("LOAD", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertTrue(service.isStopped());
        Playlist saved = playlist("Saved", 2);
        // This list's id matches PLAYLIST_ID, so the service adopts it, moves to TRACK_INDEX 1 and
        // starts playing.
        AudioService.onPlaylistLoaded(saved);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(saved, service.getPlaylist());
        assertEquals(1, saved.getCurrentIndex());
        assertTrue(service.isPlaying());
    }
}
