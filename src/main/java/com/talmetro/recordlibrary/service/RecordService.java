/*
 * Runs a screen recording as a started service. A start intent carrying the capture consent result
 * builds a ScreenRecorder, and a six-second countdown toasts the seconds left. When the countdown
 * ends, recording begins and the service goes foreground with a notification whose tap sends the
 * "com.record.stop" action back here. A stop comes from that action or, when the vibrate_on extra
 * is set, from a shake that posts to stopHandler, and each stop broadcasts "com.record.complete".
 * Both stop paths use recorder, and the shake path also uses countDown, so they expect a start to
 * have created them.
 */
package com.talmetro.recordlibrary.service;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.talmetro.recordlibrary.recorder.ScreenRecorder;
import com.talmetro.recordlibrary.RecordResources;

/**
 * 录屏服务
 */
public class RecordService extends Service {
    /**
     * 录屏对象
     */
    private ScreenRecorder recorder;
    /**
     * 传感器
     */
    private SensorManager sensorManager;
    /**
     * 震动
     */
    private Vibrator vibrator;
    /**
     * 屏幕参数
     */
    private DisplayMetrics metrics = new DisplayMetrics();
    /**
     * 倒计时提示
     */
    private Toast toast;
    /**
     * 是否已开始录制
     */
    private boolean recording = false;
    /**
     * 传感器是否启用
     */
    private boolean sensorRegistered = false;
    /**
     * 录制前的倒计时
     */
    private CountDownTimer countDown;

    /**
     * 传感器事件处理
     */
    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Values are acceleration along the device x, y and z axes in m/s², gravity included.
            // At rest one axis reads about 9.8, so only a jolt passes the limit of 15 below.
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            //如果有一个值大于15，停止录制
            if(Math.abs(x) > 15 || Math.abs(y) > 15 || Math.abs(z) > 15){
                // A 200 ms buzz tells the user the shake was taken as a stop.
                vibrator.vibrate(200);
                // Stopping goes through stopHandler with what 10. It runs the same steps as the
                // "com.record.stop" action, except for stopSelf, and also ends the countdown.
                Message msg = new Message();
                msg.what = 10;
                stopHandler.sendMessage(msg);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * 启动监听传感器
     */
    private void registerShakeListener(){
       // sensorRegistered keeps a repeated start with vibrate_on from adding the listener twice.
       // onDestroy and both stop paths reset it, so a later start can register again.
       if(sensorManager != null && !sensorRegistered){
           sensorRegistered = true;
           sensorManager.registerListener(shakeListener,
                   sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                   SensorManager.SENSOR_DELAY_NORMAL);
       }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both are fetched once here and shared by the shake listener and the stop paths;
        // recording setup itself waits for onStartCommand.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    public void onDestroy() {
        if(sensorManager != null){
            // Unregisters the shake listener even when the service is destroyed without a stop
            // action.
            sensorManager.unregisterListener(shakeListener);
            sensorRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Stop request from the notification tap: it ends the recorder, drops the
                // foreground notification, tells listeners by broadcast and shuts the service
                // down. It returns early, so the start path below is skipped.
                if (action.equals("com.record.stop")) {
                    recorder.quit();
                    stopForeground(true);
                    Intent stopIntent = new Intent();
                    stopIntent.setAction("com.record.complete");
                    sendBroadcast(stopIntent);
                    if(sensorManager != null){
                        sensorManager.unregisterListener(shakeListener);
                        sensorRegistered = false;
                    }
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
        }

        if(intent != null){
            // An absent result reads as -1, Activity.RESULT_OK, the code the capture consent screen
            // returns on approval.
            int result = intent.getIntExtra("com.record.result", -1);
            Intent data= intent.getParcelableExtra("com.record.data.intent");
            if (result == Activity.RESULT_OK) {
                // data is the consent Intent returned together with result, and the two yield the
                // projection the recorder captures from.
                MediaProjection mp = ((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).getMediaProjection(result, data);
                ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
                int screenWidth = intent.getIntExtra("key_screen_width",0);
                int screenHeight = intent.getIntExtra("key_screen_height",0);
                boolean needAudio = intent.getBooleanExtra("key_need_audio",false);
                boolean orientation = intent.getBooleanExtra("key_screen_orientation",false);
                // Bit rate in bits per second; the default 1500000 is 1.5 Mbit/s.
                int bitRate = intent.getIntExtra("key_video_quality",1500000);
                final int notifyIcon = intent.getIntExtra("key_notify_icon",RecordResources.DrawableResources.ic_launcher);
                final boolean vibrateOn = intent.getBooleanExtra("vibrate_on",false);
                String saveDir = intent.getStringExtra("key_video_dir");
                if(TextUtils.isEmpty(saveDir)){
                    // A relative folder name is used when the caller gives none.
                    saveDir = "screenrecorder";
                }
                // A new start ends the recording or countdown of the previous one.
                if (recorder != null) {
                    recorder.quit();
                    countDown.cancel();
                }
                recorder = new ScreenRecorder(screenWidth, screenHeight, metrics, mp, saveDir, needAudio, orientation, bitRate);
                recording = true;
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                // The timer runs six seconds with one-second ticks. Each onTick shows whole
                // seconds left, e.g. 4980 ms remaining shows 4, and onFinish then starts the
                // recorder.
                countDown = new CountDownTimer(6 * 1000, 1000) {
                    @Override
                    public void onFinish() {
                        // Recording begins only here, so a shake stop during the countdown, which
                        // cancels the timer, keeps the recorder from ever starting.
                        recorder.start();
                        Intent stopIntent = new Intent(getBaseContext(), RecordService.class);
                        stopIntent.setAction("com.record.stop");
                        // Tapping the notification delivers the "com.record.stop" action to this
                        // service's onStartCommand.
                        PendingIntent pi = PendingIntent.getService(getBaseContext(), 0, stopIntent, 0);
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), notifyIcon);
                        Notification.Builder builder;
                        // From Android O a notification must name a channel; this one uses the id
                        // "record".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder = new Notification.Builder(RecordService.this, "record");
                        } else {
                            builder = new Notification.Builder(RecordService.this);
                        }

                        builder.setContentIntent(pi)
                                .setSmallIcon(notifyIcon)
                                .setLargeIcon(bitmap)
                                .setTicker(getString(RecordResources.StringResources.action_about))
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(true)
                                .setContentTitle(getString(RecordResources.StringResources.n_title))
                                .setContentText(getString(RecordResources.StringResources.n_btn));

                        Notification notification = builder.build();

                        // The service becomes foreground only once capture runs;
                        // stopForeground(true) in the stop paths removes this notification.
                        startForeground(10001, notification);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // start_tips is a format string that takes the seconds left, a long.
                        toast.setText(String.format(getResources().getString(RecordResources.StringResources.start_tips), millisUntilFinished / 1000));
                        toast.show();
                    }
                }.start();

                // Shake-to-stop is opt-in through the vibrate_on extra.
                if(vibrateOn){
                    registerShakeListener();
                }
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * 停止录制
     */
    Handler stopHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Cancelling before quit matters when the shake comes during the countdown: it
                // keeps onFinish from starting the recorder afterwards.
                case 10:
                    countDown.cancel();
                    recorder.quit();
                    stopForeground(true);
                    Intent stopIntent = new Intent();
                    stopIntent.setAction("com.record.complete");
                    sendBroadcast(stopIntent);
                    if(sensorManager != null){
                        sensorManager.unregisterListener(shakeListener);
                        sensorRegistered = false;
                    }
                    break;
            }
        }
    };
}
