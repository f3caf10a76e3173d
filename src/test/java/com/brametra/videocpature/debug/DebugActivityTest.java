/*
 * Registers DeviceMediaExtractor through @Config and gives ShadowMediaExtractor fixed tracks for
 * the two paths DebugActivity reads. It then clicks the test button and compares the bytes of the
 * output file. The shadow changes readSampleData and seekTo, so the activity's read loop and its
 * rewinds work on the given sample bytes.
 */
package com.brametra.videocpature.debug;

import static org.junit.Assert.*;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.talmetro.screenrecord.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The test button muxes the fixed recording and AAC file into ttest.mp4. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DebugActivityTest.DeviceMediaExtractor.class)
public class DebugActivityTest {

    /**
     * As on a device, readSampleData fills the buffer from offset and leaves it positioned on the
     * sample (ShadowMediaExtractor appends at the buffer's position), and seekTo rewinds (only to 0
     * here; ShadowMediaExtractor leaves it out).
     */
    @Implements(MediaExtractor.class)
    public static class DeviceMediaExtractor extends ShadowMediaExtractor {
        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // Clears the buffer and sets its position to offset, so the parent writes the sample
            // there.
            buffer.clear().position(offset);
            int size = super.readSampleData(buffer, offset);
            // A negative size at the end of a track leaves the limit at offset, an empty sample;
            // otherwise the buffer covers exactly the sample bytes.
            buffer.limit(offset + Math.max(size, 0)).position(offset);
            return size;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // The time and mode are ignored, and every track's read position is set back to 0
            // through the parent's private field.
            Arrays.fill(ReflectionHelpers.<int[]>getField(this, "trackSampleReadPositions"), 0);
        }
    }

    @Test
    public void testButtonMuxesVideoAndFivePassesOfAudio() throws Exception {
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
        // A maximum input size of 4 bytes caps the samples the activity reads.
        video.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4);
        // The audio track is given a 1000 µs duration.
        audio.setLong(MediaFormat.KEY_DURATION, 1000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(
                "/sdcard/screenrecorder/record-2018-7-16-22-47-17.mp4"), video, "VVVVvv".getBytes());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/storage/emulated/0/Download/bs.aac"),
                audio, "a".getBytes());
        File out = new File("/sdcard/screenrecorder/ttest.mp4");
        out.getParentFile().mkdirs();
        // Deletes any earlier output so a stale file cannot pass the check.
        out.delete();

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        debug.findViewById(R.id.test).performClick();

        // Expects the six video bytes followed by the one audio byte five times; the rewind in
        // seekTo lets each pass read the audio track from its start.
        assertEquals("VVVVvvaaaaa", new String(Files.readAllBytes(out.toPath())));
        out.delete();
    }
}
