/*
 * A debug screen whose test button copies the video track of a fixed recording and the first audio
 * track of a fixed AAC file into a new MP4, with the audio played five times end to end.
 * MediaExtractor reads samples from each source and MediaMuxer writes them. Tracks are added
 * before the muxer starts; then all video samples are written, followed by the audio passes, each
 * shifted by the audio duration. The work runs on the UI thread inside the click.
 */
package com.brametra.videocpature.debug;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.talmetro.screenrecord.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class DebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_ly);

        findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muxAudioVideo();
            }
        });
    }

    private void muxAudioVideo() {
        Uri audioUri = Uri.fromFile(new File("/storage/emulated/0/Download/bs.aac"));
        Uri videoUri = Uri.fromFile(new File("/sdcard/screenrecorder/record-2018-7-16-22-47-17.mp4"));

        MediaExtractor audioMediaExtractor = new MediaExtractor();
        MediaExtractor videoMediaExtractor = new MediaExtractor();
        MediaMuxer mediaMuxer = null;

        try {
            mediaMuxer = new MediaMuxer("/sdcard/screenrecorder/ttest.mp4", MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            audioMediaExtractor.setDataSource("/storage/emulated/0/Download/bs.aac");
            videoMediaExtractor.setDataSource("/sdcard/screenrecorder/record-2018-7-16-22-47-17.mp4");

            Log.i("DJDJDJ", audioMediaExtractor.getTrackCount() + " " + videoMediaExtractor.getTrackCount());

            int videoTrackIndex = 0, audioTrackIndex = 0;
            int videoInputBufferSize = 0, audioInputBufferSize = 0;

            long audioTrackDuration = 0;

            // Every video track is added and selected with no break, so the index kept is that of
            // the last one; the audio loop below stops at the first.
            for (int i = 0; i < videoMediaExtractor.getTrackCount(); i++) {
                MediaFormat temp = videoMediaExtractor.getTrackFormat(i);

                Log.i("DJDJDJ", temp.toString());

                Log.i("DJDJDJ", "type is " + temp.getString("mime")
                        + (" size is " + temp.getInteger("max-input-size")));

                if (temp.getString("mime").startsWith("video")) {
                    videoTrackIndex = mediaMuxer.addTrack(temp);
                    videoMediaExtractor.selectTrack(i);
                    // max-input-size sizes the sample buffer below; getInteger throws if the
                    // format lacks that key.
                    videoInputBufferSize = temp.getInteger("max-input-size");
                }
            }

            for (int i = 0; i < audioMediaExtractor.getTrackCount(); i++) {
                MediaFormat temp = audioMediaExtractor.getTrackFormat(i);
                if (temp.getString("mime").startsWith("audio")) {
                    audioMediaExtractor.selectTrack(i);
                    audioTrackIndex = mediaMuxer.addTrack(temp);
                    audioInputBufferSize = temp.getInteger("max-input-size");
                    // durationUs is the offset added to each later pass of the audio.
                    audioTrackDuration = temp.getLong("durationUs");
                    break;
                }

            }

            // Heap buffers reused for every sample; readSampleData fills from offset 0 and returns
            // the sample size, or -1 once the selected tracks are exhausted.
            ByteBuffer videoByteBuffer = ByteBuffer.allocate(videoInputBufferSize);
            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();

            ByteBuffer audioByteBuffer = ByteBuffer.allocate(audioInputBufferSize);
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

            // MediaMuxer accepts tracks only before start and samples only after it.
            mediaMuxer.start();

            int frameSize = 0;
            while ((frameSize = videoMediaExtractor.readSampleData(videoByteBuffer, 0))!= -1){
                videoBufferInfo.offset = 0;
                videoBufferInfo.size = frameSize;
                videoBufferInfo.presentationTimeUs = videoMediaExtractor.getSampleTime();
                // Sample flags such as key frame are carried over so the output keeps its sync
                // points.
                videoBufferInfo.flags = videoMediaExtractor.getSampleFlags();

                mediaMuxer.writeSampleData(videoTrackIndex, videoByteBuffer, videoBufferInfo);
                videoMediaExtractor.advance();
            }

            int loop = 5;

            // The audio track is repeated, each pass shifted by its duration
            for (int i = 0; i < loop; i++) {
                while ((frameSize = audioMediaExtractor.readSampleData(audioByteBuffer, 0))!= -1){
                    audioBufferInfo.offset = 0;
                    audioBufferInfo.size = frameSize;
                    // With a 30,000,000 µs audio track, a sample at 1,000,000 µs in pass i = 2 is
                    // stamped 61,000,000 µs, so the five passes follow one another.
                    audioBufferInfo.presentationTimeUs = audioMediaExtractor.getSampleTime() + i * audioTrackDuration;
                    audioBufferInfo.flags = audioMediaExtractor.getSampleFlags();

                    mediaMuxer.writeSampleData(audioTrackIndex, audioByteBuffer, audioBufferInfo);
                    audioMediaExtractor.advance();
                }
                // Rewinds the source for the next pass; without it readSampleData would return -1
                // at once and later passes would write nothing.
                audioMediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }


            videoMediaExtractor.release();
            audioMediaExtractor.release();
            // stop finishes writing the file and has to come before release.
            mediaMuxer.stop();
            mediaMuxer.release();

        } catch (IOException e) {
            // Only IOException is caught here; other exceptions from the extractors or the muxer
            // pass through.
            e.printStackTrace();
            // A source that can't be read leaves nothing to write: all three are released.
            videoMediaExtractor.release();
            audioMediaExtractor.release();
            if (mediaMuxer != null) {
                mediaMuxer.release();
            }
        }

    }

}
