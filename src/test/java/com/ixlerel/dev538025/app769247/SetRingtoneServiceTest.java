/*
 * Tests SetRingtoneService as the screens start it, with an AudioItem, the "tracks" folder and a
 * RingtoneManager type in the Intent. setAs starts the service and the recorder waits for
 * RINGTONE_SET or ERROR. The results are checked through RingtoneManager's default URI for the
 * given type and through the content stored behind that URI.
 */
package com.ixlerel.dev538025.app769247;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String P = "com.ixlerel.dev538025.app769247.SetRingtoneService.";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both outcomes are recorded, so a test can also check that the other one never came.
     */
    private final BroadcastRecorder recorder = new BroadcastRecorder(context, P + "RINGTONE_SET", P + "ERROR");

    /** Starts the service as the screens do. */
    private void setAs(AudioItem item, int type) {
        Intent intent = new Intent(context, SetRingtoneService.class);
        intent.putExtra(P + "AUDIO_ITEM", item);
        intent.putExtra(P + "AUDIO_FOLDER", "tracks");
        intent.putExtra(P + "RINGTONE_TYPE", type);
        // Each call builds a new service instance and sends it one command with start id 1.
        Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void storesAFileAndMakesItTheRingtone() throws Exception {
        byte[] sound = {1, 2, 3, 4};
        File track = new File(context.getFilesDir(), "tone.mp3");
        // The four bytes are written to an absolute file path and given as a FILE item, so the
        // service copies from the file system.
        Files.write(track.toPath(), sound);
        setAs(new AudioItem(track.getAbsolutePath(), AudioItem.TrackType.FILE, "Tone", ""), RingtoneManager.TYPE_RINGTONE);
        recorder.await(P + "RINGTONE_SET");
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        try (InputStream in = context.getContentResolver().openInputStream(ringtone)) {
            // The buffer holds eight bytes, so a stored copy with extra bytes could fill more than
            // four on this read.
            byte[] stored = new byte[8];
            // One read returning 4 and equal bytes shows the ringtone URI leads to a copy of the
            // track's contents.
            assertEquals(4, in.read(stored));
            assertArrayEquals(sound, Arrays.copyOf(stored, 4));
        }
    }

    @Test
    public void aMissingAssetAnswersError() throws Exception {
        // The ASSET item names a file that is not in the app's assets, and the ringtone type used
        // is alarm.
        setAs(new AudioItem("missing.mp3", AudioItem.TrackType.ASSET, "Gone", ""), RingtoneManager.TYPE_ALARM);
        recorder.await(P + "ERROR");
        // Exactly one broadcast means ERROR came alone, with no RINGTONE_SET.
        assertEquals(1, recorder.received.size());
        // The default alarm URI stays null, so a failed copy sets no ringtone.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM));
    }
}
