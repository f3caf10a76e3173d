/*
 * Exercises home's record and screenshot controls end to end: consent taps a control, answers the
 * consent request with RESULT_OK and returns the service intent home then starts, which each test
 * feeds to a built RecordService or ScreenShotService. Shakes are faked accelerometer events, and
 * time moves only through the main looper, so each assertion follows the delays the services
 * schedule. The recording tests read the private recorder by reflection, while the screenshot test
 * relies on the two shadows to produce a frame and save it.
 */
package com.talmetro.recordlibrary.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.widget.ListView;

import com.brametra.videocpature.HomeActivity;
import com.brametra.videocpature.TestProjection;
import com.talmetro.recordlibrary.recorder.ScreenRecorder;
import com.talmetro.screenrecord.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Home's record and screenshot controls, through consent, to their services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DisplayImageShadow.class, MediaStoreFileShadow.class})
public class RecordAndShotTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File saveDir = new File(Environment.getExternalStorageDirectory(), "screenrecorder");
    private HomeActivity home;

    @Before
    public void setUp() {
        // shake looks up the default accelerometer, and the host has none unless one is added
        // before home starts.
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps a control, grants the consent and returns the service intent that home starts. */
    private Intent consent(int control) {
        home.findViewById(control).performClick();
        // Receiving RESULT_OK with the data from TestProjection.consent() for home's own request
        // makes home start the service whose intent is returned.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, TestProjection.consent());
        return shadowOf(app).getNextStartedService();
    }

    private static void shake(float force) {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {force, 0, 9.8f}).build());
        ShadowLooper.idleMainLooper();
    }

    private ShadowMediaRecorder startRecording(RecordService service, Intent start) {
        service.onStartCommand(start, 0, 1);
        // The countdown toast is checked after one second, and five more seconds then pass before
        // the MediaRecorder is read through the private fields recorder and mediaRecorder.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("5秒后开始录制", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ScreenRecorder recorder = ReflectionHelpers.getField(service, "recorder");
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "mediaRecorder"));
    }

    @Test
    public void recordFollowsSettingsAndNotificationStopRefreshesList() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_video_dimension", "540 x 960")
                .putString("key_video_quality", app.getString(R.string.quality_high))
                .putBoolean("key_record_audio", true).putBoolean("key_record_mode", true).commit();
        Intent start = consent(R.id.record);
        RecordService service = Robolectric.buildService(RecordService.class, start).create().get();
        ShadowMediaRecorder recorder = startRecording(service, start);

        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The "540 x 960" setting with record mode on yields width 960 and height 540, and high
        // quality yields 3,000,000 bits per second.
        assertEquals(960, recorder.getVideoWidth());
        assertEquals(540, recorder.getVideoHeight());
        assertEquals(3000000, recorder.getVideoEncodingBitRate());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // The name is record- followed by a four-digit field and five fields of one or two digits,
        // inside the save folder.
        assertTrue(recorder.getOutputPath(), recorder.getOutputPath().matches(saveDir + "/record-\\d{4}(-\\d{1,2}){5}\\.mp4"));
        new File(recorder.getOutputPath()).createNewFile(); // the encoder's output, which the host does not write

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Replayed as start id 2, the notification's content intent is the stop command: it must
        // release the recorder, stop the service and refresh home's list.
        service.onStartCommand(shadowOf(notification.contentIntent).getSavedIntent(), 0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        ListView list = home.findViewById(R.id.video_list);
        // The adapter is expected to count two rows beyond the single recording created above.
        assertEquals(1, list.getAdapter().getCount() - 2);
    }

    @Test
    public void shakeStopsRecordingOnlyWhenVibrateIsOn() {
        Intent start = consent(R.id.record);
        // A default of true could only be returned if the extra were absent, so false proves the
        // intent carries vibrate_on as false before key_vibrate is set.
        assertFalse(start.getBooleanExtra("vibrate_on", true));
        RecordService quiet = Robolectric.buildService(RecordService.class, start).create().get();
        ShadowMediaRecorder quietRecorder = startRecording(quiet, start);
        shake(30);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, quietRecorder.getState());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_vibrate", true).commit();
        start = consent(R.id.record);
        RecordService service = Robolectric.buildService(RecordService.class, start).create().get();
        ShadowMediaRecorder recorder = startRecording(service, start);
        // A force of 10 leaves the recording running and -16 stops it, so the stopping point lies
        // between those magnitudes and a negative force still counts.
        shake(10);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        shake(-16);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // The completion broadcast is read at index 0, so it must be the first broadcast this test
        // sends.
        assertEquals("com.record.complete", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // a shake in the countdown ends the recording before it begins, with no notification
        start = consent(R.id.record);
        RecordService early = Robolectric.buildService(RecordService.class, start).create().get();
        early.onStartCommand(start, 0, 1);
        // The shake lands inside the countdown; six seconds later, past the point startRecording
        // waits for, there is neither a MediaRecorder nor a foreground notification.
        shake(-16);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(early, "recorder"), "mediaRecorder"));
        assertNull(shadowOf(early).getLastForegroundNotification());
    }

    /** A frame on the display that the service mirrors into its reader. */
    private static void frame(ScreenShotService service) {
        Surface display = ((ImageReader) ReflectionHelpers.getField(service, "imageReader")).getSurface();
        // Posting an empty canvas on the reader's surface queues a frame whose planes come from
        // DisplayImageShadow.
        display.unlockCanvasAndPost(display.lockCanvas(null));
    }

    /** A shake while no frame is there: mirroring starts, a frame comes, the capture is tried again. */
    private static void shakeAndMirror(ScreenShotService service) {
        shake(25);
        ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        frame(service);
        ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
    }

    @Test
    public void screenshotShakeSavesPngAndNotificationStops() throws Exception {
        Intent start = consent(R.id.screenshot);
        ServiceController<ScreenShotService> controller = Robolectric.buildService(ScreenShotService.class, start).create();
        ScreenShotService service = controller.get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(start, 0, 1));
        // AsyncTasks now run inline on the calling thread, so the file is written before
        // shakeAndMirror returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        shakeAndMirror(service);
        File shotDir = new File(saveDir, "Screenshots");
        File[] shots = shotDir.listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().matches("Screenshot_\\d{4}(-\\d{2}){5}\\.png"));
        assertEquals(app.getString(R.string.save_screen_tip), ShadowToast.getTextOfLatestToast());

        // a save that fails leaves later shakes working; a retry keeps one display mirroring
        shots[0].delete();
        shotDir.delete();
        // Screenshots becomes an empty regular file, so the next save cannot write into it as a
        // folder; a frame is queued first so the next shake captures at once.
        shotDir.createNewFile();
        frame(service);
        Thread.sleep(101);
        shake(25);
        // Removing that file lets the folder be created again, so the retry must produce exactly
        // one new screenshot.
        shotDir.delete();
        Thread.sleep(101);
        shakeAndMirror(service);
        assertEquals(1, shotDir.listFiles().length);
        // Two displays means that the failed save and the retry left only one mirroring display
        // besides the default one.
        assertEquals(2, app.getSystemService(DisplayManager.class).getDisplays().length);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        service.onStartCommand(shadowOf(notification.contentIntent).getSavedIntent(), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The broadcast is searched for rather than read at index 0, since other broadcasts may
        // come before it.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.screen.complete".equals(i.getAction())));
    }
}
