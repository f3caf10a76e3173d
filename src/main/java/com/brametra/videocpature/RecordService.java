/*
 * Starts screen recording when handed an approved screen-capture result, and stops it when sent a
 * "STOP_ACTION" intent. Both requests arrive through onStartCommand. For a stop, the current
 * recorder is quit, the service leaves the foreground and a completion broadcast is sent. For a
 * start, the "result" and "data" extras build a MediaProjection, which together with the real
 * display metrics and AppSettings values configures a new ScreenRecorder, and a RecordCountdown is
 * started. The recorder and timer fields persist between calls so a later stop or start can reach
 * them.
 */
package com.brametra.videocpature;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.talmetro.recordlibrary.recorder.ScreenRecorder;
import com.talmetro.screenrecord.R;

public class RecordService extends Service {
    private DisplayMetrics metrics = new DisplayMetrics();
    private boolean recording = false;
    ScreenRecorder recorder;
    Toast toast;
    private RecordCountdown timer;

    /**
     * Returning null means the service cannot be bound; it is driven only by start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("STOP_ACTION")) {
                recorder.quit();
                stopForeground(true);
                Intent we_finished_intent = new Intent();
                // Other components listening for this action learn that recording has finished;
                // the broadcast carries no extras.
                we_finished_intent.setAction("com.dchen.videocapture.complete");
                sendBroadcast(we_finished_intent);
                // Returning here keeps the stop intent from falling through to the start path
                // below.
                return START_NOT_STICKY;
            }
        }
        if (intent!=null) {
            int resultCode=intent.getIntExtra("result", -1);
            Intent data = intent.getParcelableExtra("data");

            // The screen capture permission request was approved
            if (resultCode==Activity.RESULT_OK) {
                MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                final MediaProjection projection = projectionManager.getMediaProjection(resultCode, data);

                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                // Real metrics cover the full physical display, including areas used by system
                // bars.
                windowManager.getDefaultDisplay().getRealMetrics(metrics);
                AppSettings settings = AppSettings.getInstance(this);
                int bitrate = settings.getVideoBitrate();
                boolean include_audio = settings.isRecordAudio();
                // A new start ends the recording or countdown of the previous one.
                if (recorder != null) {
                    recorder.quit();
                    timer.cancel();
                }
                recorder = new ScreenRecorder(settings.getVideoWidth(), settings.getVideoHeight(), metrics, projection, getResources().getString(R.string.save_dir), include_audio, settings.isRecordMode(), bitrate);
                recording = true;

                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                timer = new RecordCountdown(this, 10000L,  1000L);
                timer.start();
            }
        }
        // With START_NOT_STICKY, the system will not recreate the service after its process is
        // killed, so no null intent is redelivered.
        return START_NOT_STICKY;
    }
}
