/*
 * Covers two parts: RecordService, which counts down, records and stops, and the Wi-Fi transfer
 * screen WebServiceAct with its HTTPService. The record test starts the service with a consent
 * result from TestProjection and reads the MediaRecorder's settings through ShadowMediaRecorder.
 * The transfer test writes files with known contents, points the Wi-Fi address at loopback, starts
 * the server from the intent the screen sent, and fetches pages over real HTTP until the server is
 * destroyed.
 */
package com.brametra.videocpature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.TextView;

import com.brametra.webserver.HTTPService;
import com.talmetro.recordlibrary.recorder.ScreenRecorder;
import com.talmetro.screenrecord.R;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The older record service and the Wi-Fi transfer screen. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File saveDir = new File(Environment.getExternalStorageDirectory(), "screenrecorder");

    /**
     * Reads a whole response body: the "\\A" delimiter matches only at the start of the input, so
     * next() returns everything. A refused connection throws an IOException, which the last check
     * depends on.
     */
    private static String get(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void olderServiceCountsDownRecordsWithAppSettingsAndStops() {
        // The "result" and "data" extras carry the consent result the service reads before it
        // records.
        Intent start = new Intent(app, RecordService.class).putExtra("result", Activity.RESULT_OK)
                .putExtra("data", TestProjection.consent());
        // The service is only created, and onStartCommand is called by hand so that these exact
        // intents reach it.
        RecordService service = Robolectric.buildService(RecordService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("9秒后开始录制", ShadowToast.getTextOfLatestToast());
        // Nine more seconds of main-looper clock bring the countdown to the start of recording.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        // The MediaRecorder is read by reflection from the private "mediaRecorder" field of the
        // service's recorder.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(service.recorder, "mediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // With no saved settings, these are the defaults: the medium-high quality's 6000000 bit
        // rate and the full 320 width.
        assertEquals(6000000, recorder.getVideoEncodingBitRate());
        assertEquals(320, recorder.getVideoWidth());
        assertTrue(recorder.getOutputPath().startsWith(saveDir + "/record-"));

        // The foreground notification's content intent is a PendingIntent, and its saved intent
        // must carry STOP_ACTION.
        Intent stop = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals("STOP_ACTION", stop.getAction());
        service.onStartCommand(stop, 0, 2);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // Stopping must release the recorder and send the completion broadcast as the first
        // broadcast of the test.
        assertEquals("com.dchen.videocapture.complete", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void wifiTransferServesTheFilesUntilTheScreenCloses() throws Exception {
        new File(saveDir, "Screenshots").mkdirs();
        // Each file gets distinct contents so each GET can be matched to its file.
        Files.write(new File(saveDir, "record-1.mp4").toPath(), "video".getBytes());
        Files.write(new File(saveDir, "Screenshots/shot.png").toPath(), "image".getBytes());
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Sets the Wi-Fi address to loopback so the address the screen shows can be reached from
        // this process.
        shadowOf(wifi.getConnectionInfo()).setInetAddress(InetAddress.getByName("127.0.0.1"));

        ActivityController<WebServiceAct> screen = Robolectric.buildActivity(WebServiceAct.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HTTPService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the service is built from the same intent and
        // started by hand.
        ServiceController<HTTPService> service = Robolectric.buildService(HTTPService.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        String address = ((TextView) screen.get().findViewById(R.id.ip_address)).getText().toString();
        // The shown address is the Wi-Fi address with port 8080.
        assertEquals("http://127.0.0.1:8080", address);

        String page = get(address + "/");
        // The index page links each file by its path relative to the save folder, including the
        // Screenshots subfolder.
        assertTrue(page, page.contains("href=\"/record-1.mp4\"") && page.contains("href=\"/Screenshots/shot.png\""));
        assertEquals("image", get(address + "/Screenshots/shot.png"));
        assertEquals("video", get(address + "/record-1.mp4"));

        // Closing the screen stops the service, but the server only closes once the service is
        // destroyed, after which a request fails.
        screen.destroy();
        assertEquals(HTTPService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertThrows(java.io.IOException.class, () -> get(address + "/"));
    }
}
