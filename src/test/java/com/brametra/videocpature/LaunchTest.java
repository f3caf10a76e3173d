/*
 * Checks what the application sets up when it starts, and the two ways out of InitAct, the
 * launcher screen. One test reads the notification channel and the device info JSON without
 * building any activity. The other two run InitAct with permissions granted, which leads to home,
 * and with a permission refused, which leads to a dialog and finishing. In the granted path,
 * InitAct's started intent is passed to a new HomeActivity, and a one-line summary of that screen
 * is printed before its tabs are checked.
 */
package com.brametra.videocpature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The application starts, and the launcher opens home once permissions are granted. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartSetsUpChannelAndDeviceInfo() throws Exception {
        // No activity has been built here, so the "record" channel must come from application
        // start alone.
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("record"));
        JSONObject info = new JSONObject(RecordApp.getDeviceInfoJson(app));
        // Only the presence of the "mac" key is checked, not its value.
        assertTrue(info.has("mac"));
        assertFalse(info.getString("device_id").isEmpty());
    }

    /** The start: InitAct as Android launches it, permissions granted, reaching home. */
    @Test
    public void grantedPermissionsOpenHome() {
        // All three permissions are granted beforehand, so InitAct has nothing to request and
        // moves straight on.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The package manager's launch intent starts InitAct the way the launcher does.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        InitAct init = Robolectric.buildActivity(InitAct.class, launch).setup().get();
        // Home is started from posted work, so the main looper's clock is advanced one second
        // before the started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(init.isFinishing());

        // HomeActivity is built from the exact intent InitAct started.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TabLayout tabs = home.findViewById(com.talmetro.screenrecord.R.id.tabs);
        // The summary is only printed for someone reading the test output; the assertions below
        // check the tabs.
        StringBuilder shown = new StringBuilder("Home screen \"" + home.getTitle() + "\", tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            shown.append(' ').append(tabs.getTabAt(i).getText());
        }
        shown.append("; controls: ")
                .append(((Button) home.findViewById(com.talmetro.screenrecord.R.id.record)).getText()).append(", ")
                .append(((Button) home.findViewById(com.talmetro.screenrecord.R.id.screenshot)).getText());
        System.out.println(shown);
        assertEquals(3, tabs.getTabCount());
        // The expected tab text is compared literally against the string resource's value.
        assertEquals("录屏视频", tabs.getTabAt(0).getText());
    }

    @Test
    public void refusedPermissionShowsDialogAndFinishes() {
        ActivityController<InitAct> controller = Robolectric.buildActivity(InitAct.class).setup();
        InitAct init = controller.get();
        // With nothing granted, InitAct requests permissions with request code 1001.
        assertEquals(1001, shadowOf(init).getLastRequestedPermission().requestCode);
        // Sends the result of a refused RECORD_AUDIO request, as the system would after a denial.
        init.onRequestPermissionsResult(1001, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(com.talmetro.screenrecord.R.string.audio_per),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(init.isFinishing());
        // The only started activity is the earlier permission request, and the null that follows
        // shows that a refusal never starts home.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(init).getNextStartedActivity().getAction());
        assertNull(shadowOf(init).getNextStartedActivity());
    }
}
