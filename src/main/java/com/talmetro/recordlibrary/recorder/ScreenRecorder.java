package com.talmetro.recordlibrary.recorder;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records the screen mirrored by a MediaProjection into an MP4 file under the save folder.
 */
public class ScreenRecorder {

    private int width;
    private int height;
    private int dpi;
    private MediaProjection projection;
    private String saveDir;
    private boolean needAudio;
    private int bitRate;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private boolean quit;

    /**
     * A width or height of 0 takes the size of metrics. orientation true records landscape, so
     * the longer side becomes the width.
     */
    public ScreenRecorder(int width, int height, DisplayMetrics metrics, MediaProjection projection,
                          String saveDir, boolean needAudio, boolean orientation, int bitRate) {
        int w = width == 0 ? metrics.widthPixels : width;
        int h = height == 0 ? metrics.heightPixels : height;
        this.width = orientation ? Math.max(w, h) : w;
        this.height = orientation ? Math.min(w, h) : h;
        this.dpi = metrics.densityDpi;
        this.projection = projection;
        this.saveDir = saveDir;
        this.needAudio = needAudio;
        this.bitRate = bitRate;
    }

    /**
     * Starts writing <external storage>/saveDir/record-y-M-d-H-m-s.mp4, making the folder if
     * missing. Does nothing once quit has been called.
     */
    public void start() {
        if (quit) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
        dir.mkdirs();
        String name = "record-" + new SimpleDateFormat("yyyy-M-d-H-m-s").format(new Date()) + ".mp4";
        mediaRecorder = new MediaRecorder();
        if (needAudio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(new File(dir, name).getAbsolutePath());
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (needAudio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mediaRecorder.setVideoEncodingBitRate(bitRate);
        mediaRecorder.setVideoFrameRate(30);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Android 14 makes no virtual display for a projection without a callback.
        projection.registerCallback(new MediaProjection.Callback() {
        }, null);
        virtualDisplay = projection.createVirtualDisplay("screen-record", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
    }

    /**
     * Stops recording, finishes the file and releases the display and the projection. Before
     * start it only releases the projection; a second call does nothing.
     */
    public void quit() {
        if (quit) {
            return;
        }
        quit = true;
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.release();
            virtualDisplay.release();
        }
        projection.stop();
    }
}
